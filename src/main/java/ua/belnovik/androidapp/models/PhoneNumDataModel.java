/*
 * Maps a subscriber profile from XML: identity and contact strings, tariff, contract, activity
 * dates, the balance with its id, plus bonus and extra lists. Every element is optional, so absent
 * strings and lists stay null rather than empty. ThreeGNetworkFragment reads the extras list
 * through BaseActivity.profile and shows each entry of type "internet" as a balance row, which
 * means that list must be present whenever the management screen opens. The class holds no logic
 * beyond plain getters and setters, and it does not set a root element name of its own.
 */
package ua.belnovik.androidapp.models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class PhoneNumDataModel {
    @Element(required = false)
    private String abonent;
    @Element(required = false)
    private String phone_num;
    @Element(required = false)
    private String phone_num_converted;
    @Element(required = false)
    private String state;
    @Element(required = false)
    private String tariff;
    @Element(required = false)
    private String contract;
    @Element(required = false)
    private String date_connect;
    @Element(required = false)
    private String abonent_age;
    @Element(required = false)
    private String loyal_age;
    @Element(required = false)
    private String date_last_activity;
    @Element(required = false)
    private String contact_num;
    @Element(required = false)
    private String e_mail;
    /**
     * The balance is kept as the text received, with its id in saldo_id; nothing here parses
     * either value as a number.
     */
    @Element(required = false)
    private String saldo;
    @Element(required = false)
    private String saldo_id;
    /**
     * Filled from the child items inside a "bonuses" element; null when that element is missing.
     */
    @ElementList(name = "bonuses", required = false)
    private List<BonusesModel> bonuses;
    /**
     * The XML element is named "extra" while the field and getter say extras; each ExtrasModel
     * item supplies the type, title and value read by the fragment.
     */
    @ElementList(name = "extra", required = false)
    private List<ExtrasModel> extras;

    public String getSaldo_id() {
        return saldo_id;
    }

    public String getAbonent() {
        return abonent;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getPhone_num_converted() {
        return phone_num_converted;
    }

    public String getState() {
        return state;
    }

    public String getTariff() {
        return tariff;
    }

    public String getContract() {
        return contract;
    }

    public String getDate_connect() {
        return date_connect;
    }

    public String getAbonent_age() {
        return abonent_age;
    }

    public String getLoyal_age() {
        return loyal_age;
    }

    public String getDate_last_activity() {
        return date_last_activity;
    }

    public String getContact_num() {
        return contact_num;
    }

    public String getE_mail() {
        return e_mail;
    }

    public String getSaldo() {
        return saldo;
    }

    public List<BonusesModel> getBonuses() {
        return bonuses;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the profile too.
     */
    public List<ExtrasModel> getExtras() {
        return extras;
    }

    public void setSaldo_id(String saldo_id) {
        this.saldo_id = saldo_id;
    }

    public void setAbonent(String abonent) {
        this.abonent = abonent;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setPhone_num_converted(String phone_num_converted) {
        this.phone_num_converted = phone_num_converted;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setDate_connect(String date_connect) {
        this.date_connect = date_connect;
    }

    public void setAbonent_age(String abonent_age) {
        this.abonent_age = abonent_age;
    }

    public void setLoyal_age(String loyal_age) {
        this.loyal_age = loyal_age;
    }

    public void setDate_last_activity(String date_last_activity) {
        this.date_last_activity = date_last_activity;
    }

    public void setContact_num(String contact_num) {
        this.contact_num = contact_num;
    }

    public void setE_mail(String e_mail) {
        this.e_mail = e_mail;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public void setBonuses(List<BonusesModel> bonuses) {
        this.bonuses = bonuses;
    }

    public void setExtras(List<ExtrasModel> extras) {
        this.extras = extras;
    }

}
