/*
 * Maps one "row" element of a balance history list to ten optional string fields, with an id, a
 * parent_id, text, quantity and its color, row type, uri, date, and the kol and prz values kept as
 * they stand. Any element missing from the XML leaves its field null, and the class adds no logic
 * beyond plain getters and setters.
 */
package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unlike AssaResp, the root does not set strict = false, so the parser's default strictness
 * applies to unknown child elements.
 */
@Root(name = "row")
public class BalanceHistoryModel {
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String parent_id;
    @Element(required = false)
    private String text;
    @Element(required = false)
    private String qty;
    @Element(required = false)
    private String row_type;
    @Element(required = false)
    private String qty_color;
    @Element(required = false)
    private String uri;
    @Element(required = false)
    private String kol;
    @Element(required = false)
    private String prz;
    @Element(required = false)
    private String date;

    public String getId() {
        return id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getText() {
        return text;
    }

    public String getQty() {
        return qty;
    }

    public String getRow_type() {
        return row_type;
    }

    public String getQty_color() {
        return qty_color;
    }

    public String getUri() {
        return uri;
    }

    public String getKol() {
        return kol;
    }

    public String getPrz() {
        return prz;
    }

    public String getDate() {
        return date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setRow_type(String row_type) {
        this.row_type = row_type;
    }

    public void setQty_color(String qty_color) {
        this.qty_color = qty_color;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setKol(String kol) {
        this.kol = kol;
    }

    public void setPrz(String prz) {
        this.prz = prz;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
