/*
 * Describes one service entry, read by Simple XML from an <item> element such as the children of
 * the <items> list in Resp, and exposed through plain getters and setters. It is Serializable, so
 * items can also be passed through Java serialization.
 */
package ua.belnovik.androidapp.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model of own service object
 */
@Root(name = "item")
public class ServiceModelItem implements Serializable{

    /**
     * Every child is optional and takes its field name as its tag, so a missing <serviceId> leaves
     * the field null.
     */
    @Element(required = false)
    private String serviceId;

    @Element(required = false)
    private String title;

    /**
     * Kept as text, so any status value is stored without conversion, and absence gives null
     * rather than 0.
     */
    @Element(required = false)
    private String status;

    @Element(required = false)
    private String picture;

    @Element(required = false)
    private String largepicture;

    @Element(required = false)
    private String prescription;
    @Element(required = false)
    private String descr;
    @Element(required = false)
    private String fulldescr;
    @Element(required = false)
    private String sms;
    /**
     * Java serialization of an item also writes this Fee object, so Fee has to be Serializable
     * too, or writing fails with NotSerializableException.
     */
    @Element(required = false)
    private Fee fee;
    @Element(required = false)
    private String phone;

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getPicture() {
        return picture;
    }

    public String getLargepicture() {
        return largepicture;
    }

    public String getPrescription() {
        return prescription;
    }

    public String getDescr() {
        return descr;
    }

    public String getFulldescr() {
        return fulldescr;
    }

    public String getSms() {
        return sms;
    }

    /**
     * Returns the held Fee instance itself, not a copy.
     */
    public Fee getFee() {
        return fee;
    }

    public String getPhone() {
        return phone;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setLargepicture(String largepicture) {
        this.largepicture = largepicture;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setFulldescr(String fulldescr) {
        this.fulldescr = fulldescr;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setFee(Fee fee) {
        this.fee = fee;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
