/*
 * Reads one bonus element into a title and a value, each null when missing; other child elements
 * are ignored because of strict=false.
 */
package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One bonus balance of the profile.
 */
@Root(name = "bonus", strict = false)
public class BonusesModel {
    @Element(required = false)
    private String title;
    @Element(required = false)
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
