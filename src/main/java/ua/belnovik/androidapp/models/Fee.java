/*
 * Holds a price with its currency, period and interval, each an optional string element left null
 * when absent. Being Serializable lets a containing object that is Serializable be sent through an
 * Intent with it included.
 */
package ua.belnovik.androidapp.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Fee implements Serializable {
    @Element(required = false)
    private String price;
    @Element(required = false)
    private String currency;
    @Element(required = false)
    private String period;
    @Element(required = false)
    private String interval;

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPeriod() {
        return period;
    }

    public String getInterval() {
        return interval;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}
