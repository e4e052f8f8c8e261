/*
 * Maps a category element to an id and a name; a missing id element leaves the int at 0, and a
 * missing name leaves null.
 */
package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One category of the mobile hit catalogue.
 */
@Root(name = "category", strict = false)
public class CategoryModel {
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
