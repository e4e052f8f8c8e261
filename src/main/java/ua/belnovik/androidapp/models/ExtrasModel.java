package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One extra balance of the profile; type "internet" marks the 3G ones.
 */
@Root(name = "extra", strict = false)
public class ExtrasModel {
    @Element(required = false)
    private String title;
    @Element(required = false)
    private String value;
    @Element(required = false)
    private String type;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
