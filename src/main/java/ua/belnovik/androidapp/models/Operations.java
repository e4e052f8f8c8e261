/*
 * Holds one operation's id, date and quantity as optional XML string elements. Serializable, so it
 * can ride inside an Intent extra with the object that holds it.
 */
package ua.belnovik.androidapp.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Operations implements Serializable {
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String date;
    @Element(required = false)
    private String qty;

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getQty() {
        return qty;
    }

}
