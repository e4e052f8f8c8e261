/*
 * Maps one request element of the server XML to text, date and status strings; strict=false lets
 * unknown child elements pass, and a field stays null when its element is absent.
 */
package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One of the user's requests; date is ddMMyyyyHHmm.
 */
@Root(name = "request", strict = false)
public class ArchiveHistoryModel {
    @Element(required = false)
    private String text;
    @Element(required = false)
    private String date;
    @Element(required = false)
    private String status;

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
