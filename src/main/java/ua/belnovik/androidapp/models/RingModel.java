/*
 * Holds one ring parsed from XML with its id, name, artist, picture, link and price; being
 * Serializable, it can travel in a Bundle or an Intent extra.
 */
package ua.belnovik.androidapp.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One ring of the mobile hit catalogue.
 */
@Root(name = "ring", strict = false)
public class RingModel implements Serializable {
    /**
     * Stays 0 when the element is absent, while the string fields below stay null.
     */
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String artist;
    @Element(required = false)
    private String picture;
    @Element(required = false)
    private String link;
    @Element(required = false)
    private String price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public String getPrice() {
        return price;
    }
}
