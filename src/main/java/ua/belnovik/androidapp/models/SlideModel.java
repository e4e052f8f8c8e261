/*
 * Describes one slide, read by Simple XML from a <slide> element inside the <slides> list of Resp,
 * with plain getters and setters; it is Serializable, and since all its fields are Strings, Java
 * serialization of a slide needs nothing else.
 */
package ua.belnovik.androidapp.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model of own service slide object
 */
@Root(name = "slide")
public class SlideModel implements Serializable {
    /**
     * All five children are optional; a slide missing any of them still parses and leaves that
     * field null.
     */
    @Element(required = false)
    private String picture;
    @Element(required = false)
    private String link;
    @Element(required = false)
    private String title;
    @Element(required = false)
    private String descr;
    @Element(required = false)
    private String serviceId;

    public String getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
