package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A 3G tariff plan; active is "1" for the account's current plan.
 */
@Root(name = "tariff", strict = false)
public class TariffModel {
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String active;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getActive() {
        return active;
    }
}
