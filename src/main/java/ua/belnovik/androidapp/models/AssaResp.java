/*
 * Maps one XML document with the root element "responce", holding action, phone, password,
 * language, token and numeric ids, plus optional ring and category lists. Every element is
 * optional, so reading fills only what is present: strings and lists stay null and ints stay 0.
 * toString turns the object into XML with a UTF-8 declaration, which makes the same class usable
 * as a request body and as a parsed reply. The error getters and setters with and without the
 * _code suffix share one field.
 */
package ua.belnovik.androidapp.models;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * strict = false makes the reader skip elements that have no matching field here instead of
 * failing.
 */
@Root(name = "responce", strict = false)
public class AssaResp {
    @Element(name = "action", required = false)
    private String action;
    @Element(name = "phone", required = false)
    private String phone;
    @Element(name = "password", required = false)
    private String assaPassword;
    @Element(name = "lang", required = false)
    private String lang;
    /**
     * A primitive, so a missing "default" element reads as 0 and is always written on output.
     */
    @Element(name = "default", required = false)
    private int Default;
    @Element(name = "token", required = false)
    private String token;
    @Element(name = "categoryID", required = false)
    private int categoryID;
    @Element(name = "melodyID", required = false)
    private int melodyID;
    @Element(name = "period", required = false)
    private int period;
    @Element(name = "destination", required = false)
    private String destination;
    @Element(name = "giver", required = false)
    private String giver;
    /**
     * Without a name, the element names come from the field names, "text" and "error".
     */
    @Element(required = false)
    private String text;
    @Element(required = false)
    private String error;
    /**
     * Left null, not empty, when the reply has no rings element.
     */
    @ElementList(name = "rings", required = false)
    private ArrayList<RingModel> rings;
    @ElementList(name = "categories", required = false)
    private ArrayList<CategoryModel> categoryModels;

    public String getAction() {
        return action;
    }

    public String getPhone() {
        return phone;
    }

    public String getAssaPassword() {
        return assaPassword;
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads the same field as getError, so both always return the same value.
     */
    public String getError_code() {
        return error;
    }

    public String getText() {
        return text;
    }

    public String getError() {
        return error;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public ArrayList<RingModel> getRings() {
        return rings;
    }

    public ArrayList<CategoryModel> getCategoryModels() {
        return categoryModels;
    }

    public int getMelodyID() {
        return melodyID;
    }

    public int getDefault() {
        return Default;
    }

    public int getPeriod() {
        return period;
    }

    public String getDestination() {
        return destination;
    }

    public String getGiver() {
        return giver;
    }

    public String getLang() {
        return lang;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAssaPassword(String assaPassword) {
        this.assaPassword = assaPassword;
    }

    public void setCategoryModels(ArrayList<CategoryModel> categoryModels) {
        this.categoryModels = categoryModels;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Writes the same field as setError, so whichever setter runs last decides the value.
     */
    public void setError_code(String error_code) {
        this.error = error_code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setRings(ArrayList<RingModel> rings) {
        this.rings = rings;
    }

    public void setMelodyID(int melodyID) {
        this.melodyID = melodyID;
    }

    public void setDefault(int aDefault) {
        Default = aDefault;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setGiver(String giver) {
        this.giver = giver;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * The Format adds the XML declaration before the root element; null optional strings and lists
     * are left out, while int fields are always written.
     */
    @Override
    public String toString() {
        Writer writer = new StringWriter();
        String result = "";
        try {
            Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
            serializer.write(this, writer);
            result = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
