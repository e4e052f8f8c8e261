/*
 * Carries a width and a height that Simple XML writes as two elements; both stay zero until set.
 */
package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;

/**
 * The screen size the slider's pictures are asked for.
 */
public class Screen {
    @Element(required = false)
    private int width;
    @Element(required = false)
    private int height;

    /**
     * The no-argument constructor lets the XML persister create an instance when reading.
     */
    public Screen() {
    }

    public Screen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
