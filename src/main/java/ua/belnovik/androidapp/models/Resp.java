/*
 * Resp holds one XML message under the root element responc and is read and written with the
 * Simple XML framework. Every member is optional, so any subset of the scalar strings, nested
 * objects and wrapped lists may be present, and absent elements leave fields null, except lang,
 * which starts as rus. Because the root is non-strict, elements with no matching field are skipped
 * when reading. Fields are reached only through plain getters and setters, and toString turns the
 * whole object back into XML through the serializer held by ServiceFacade, giving an empty string
 * if writing fails.
 */
package ua.belnovik.androidapp.models;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import ua.belnovik.androidapp.server.ServiceFacade;

/**
 * Model of server response
 */
@Root(name = "responc", strict = false)
public class Resp {
    @Element(required = false)
    private String code;
    @Element(required = false)
    private String shortdescr;
    @Element(required = false)
    private String fulldescr;
    @Element(required = false)
    private String tariffname;
    /**
     * Read from an <items> wrapper whose children are <item> elements, the root name of
     * ServiceModelItem; if the wrapper is absent the list stays null rather than empty, so callers
     * must check for null.
     */
    @ElementList(name = "items", required = false)
    private ArrayList<ServiceModelItem> serviceModelItems;
    /**
     * Same pattern with a <slides> wrapper holding <slide> entries, the root name of SlideModel.
     */
    @ElementList(name = "slides", required = false)
    private ArrayList<SlideModel> slides;
    /**
     * Mapped from the <task> wrapper; the XML name is fixed here, so renaming the field keeps the
     * format, while changing name does not.
     */
    @ElementList(name = "task", required = false)
    private ArrayList<ArchiveHistoryModel> archiveHistoryModels;

    /**
     * Mapped from <accrual>, again independent of the field name.
     */
    @ElementList(name = "accrual", required = false)
    private ArrayList<BalanceHistoryModel> balanceHistoryModels;
    /**
     * Mapped from <founds_flow>; although the field name is singular, it holds a list.
     */
    @ElementList(name = "founds_flow", required = false)
    private ArrayList<BalanceModel> balanceModel;
    @ElementList(name = "tariffs", required = false)
    private ArrayList<TariffModel> tariffs;
    /**
     * Underscored names such as curator_status are the element names themselves, so renaming such
     * a field would also rename its XML element.
     */
    @Element(required = false)
    private String curator_status;
    @Element(required = false)
    private String error_code;
    @Element(required = false)
    private String url;
    @Element(required = false)
    private String nomer;
    @Element(required = false)
    private String summa;
    @Element(required = false)
    private String blockid;
    @Element(required = false)
    private String rate;
    @Element(required = false)
    private String tariffid;
    @Element(required = false)
    private String payme;
    @Element(required = false)
    private String payfriend;
    @Element(required = false)
    private String price;
    @Element(required = false)
    private String currency;
    @Element(required = false)
    private String interval;

    @Element(required = false)
    private String largepicture;
    @Element(required = false)
    private String real_ip;
    @Element(required = false)
    private String ip;
    @Element(required = false)
    private String phone;
    @Element(required = false)
    private String phone_num;
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String text;
    @Element(required = false)
    private String auth_type;
    @Element(required = false)
    private String status;
    @Element(required = false)
    private String packet_id;
    @Element(required = false)
    private String date;

    @Element(required = false)
    private String tariff;

    @Element(required = false)
    private String phone2v;
    @Element(required = false)
    private String saldo;
    @Element(required = false)
    private String username;
    @Element(required = false)
    private String pass;
    @Element(required = false)
    private String valuta;
    @Element(required = false)
    private String action;
    @Element(required = false)
    private String token;
    /**
     * Nested objects are mapped through their own annotated fields, while the tag comes from the
     * name given here, <screen>.
     */
    @Element(name = "screen" , required = false)
    private Screen screen;
    /**
     * Read from <phone_num_data>, a name unlike the field name.
     */
    @Element(name = "phone_num_data" , required = false)
    private PhoneNumDataModel phoneNumDataModel;
    @Element(required = false)
    private String comments;
    @Element(required = false)
    private String serviceId;
    /**
     * Initialised to rus, so a parsed message without a <lang> element still reports rus, and a
     * new Resp written by toString carries <lang>rus</lang> unless setLang changes it.
     */
    @Element(required = false)
    private String lang = "rus";
    @Element(name = "service" , required = false)
    private ServiceActionModelItem serviceActionModelItem;
    /**
     * No name is set, so the element is <aOperations>, the field name with its leading lower-case
     * a; the getter and setter keep the same a prefix.
     */
    @Element(required = false)
    private Operations aOperations;

    /**
     * Like the other getters, returns null when the element was absent from the parsed XML.
     */
    public String getCode() {
        return code;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getPhone() {
        return phone;
    }

    public String getIp() {
        return ip;
    }

    public String getReal_ip() {
        return real_ip;
    }

    public String getPass() {
        return pass;
    }

    /**
     * Returns rus rather than null when no <lang> was read or set.
     */
    public String getLang() {
        return lang;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSaldo() {
        return saldo;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getAuth_type() {
        return auth_type;
    }

    public String getStatus() {
        return status;
    }

    public String getCurator_status() {
        return curator_status;
    }

    public String getError_code() {
        return error_code;
    }

    public String getAction() {
        return action;
    }

    public String getPhone2v() {
        return phone2v;
    }

    public String getValuta() {
        return valuta;
    }

    public Screen getScreen() {
        return screen;
    }

    public Operations getaOperations() {
        return aOperations;
    }

    public String getUsername() {
        return username;
    }

    public String getComments() {
        return comments;
    }

    public String getUrl() {
        return url;
    }

    public String getNomer() {
        return nomer;
    }

    public String getSumma() {
        return summa;
    }

    public String getBlockid() {
        return blockid;
    }

    public String getTariff() {
        return tariff;
    }

    public String getRate() {
        return rate;
    }

    public String getTariffid() {
        return tariffid;
    }

    public String getTariffname() {
        return tariffname;
    }

    public String getShortdescr() {
        return shortdescr;
    }

    public String getFulldescr() {
        return fulldescr;
    }

    public String getPayme() {
        return payme;
    }

    public String getPayfriend() {
        return payfriend;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getInterval() {
        return interval;
    }

    /**
     * Returns the field's own list, so adding to or clearing it changes what toString later
     * writes.
     */
    public ArrayList<ServiceModelItem> getServiceModelItems() {
        return serviceModelItems;
    }

    public ArrayList<SlideModel> getSlides() {
        return slides;
    }

    public PhoneNumDataModel getPhoneNumDataModel() {
        return phoneNumDataModel;
    }

    public ArrayList<ArchiveHistoryModel> getArchiveHistoryModels() {
        return archiveHistoryModels;
    }

    public ArrayList<BalanceHistoryModel> getBalanceHistoryModels() {
        return balanceHistoryModels;
    }

    public ArrayList<BalanceModel> getBalanceModel() {
        return balanceModel;
    }

    public ArrayList<TariffModel> getTariffs() {
        return tariffs;
    }

    public String getDate() {
        return date;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public String getLargepicture() {
        return largepicture;
    }

    public String getToken() {
        return token;
    }

    public ServiceActionModelItem getServiceActionItem() {
        return serviceActionModelItem;
    }

    /**
     * Setters store the given value as is; a value set to null is left out of the XML that
     * toString writes, since every member is optional.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone2v(String phone2v) {
        this.phone2v = phone2v;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setReal_ip(String real_ip) {
        this.real_ip = real_ip;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * Passing null removes the rus default, after which no <lang> element is written.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCurator_status(String curator_status) {
        this.curator_status = curator_status;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setaOperations(Operations operations) {
        this.aOperations = operations;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNomer(String nomer) {
        this.nomer = nomer;
    }

    public void setSumma(String summa) {
        this.summa = summa;
    }

    public void setBlockid(String blockid) {
        this.blockid = blockid;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setTariffid(String tariffid) {
        this.tariffid = tariffid;
    }

    public void setTariffname(String tariffname) {
        this.tariffname = tariffname;
    }

    public void setShortdescr(String shortdescr) {
        this.shortdescr = shortdescr;
    }

    public void setFulldescr(String fulldescr) {
        this.fulldescr = fulldescr;
    }

    public void setPayme(String payme) {
        this.payme = payme;
    }

    public void setPayfriend(String payfriend) {
        this.payfriend = payfriend;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up in this object.
     */
    public void setServiceModelItems(ArrayList<ServiceModelItem> serviceModelItems) {
        this.serviceModelItems = serviceModelItems;
    }

    public void setSlides(ArrayList<SlideModel> slides) {
        this.slides = slides;
    }

    public void setPhoneNumDataModel(PhoneNumDataModel phoneNumDataModel) {
        this.phoneNumDataModel = phoneNumDataModel;
    }

    public void setArchiveHistoryModels(ArrayList<ArchiveHistoryModel> archiveHistoryModels) {
        this.archiveHistoryModels = archiveHistoryModels;
    }

    public void setBalanceHistoryModels(ArrayList<BalanceHistoryModel> balanceHistoryModels) {
        this.balanceHistoryModels = balanceHistoryModels;
    }

    public void setBalanceModel(ArrayList<BalanceModel> balanceModel) {
        this.balanceModel = balanceModel;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTariffs(ArrayList<TariffModel> tariffs) {
        this.tariffs = tariffs;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public void setLargepicture(String largepicture) {
        this.largepicture = largepicture;
    }

    public void setServiceActionItem(ServiceActionModelItem serviceActionModelItem)
    {this.serviceActionModelItem = serviceActionModelItem;}

    @Override
    public String toString() {
        // A StringWriter collects the XML in memory so it can be returned as a String.
        Writer writer = new StringWriter();
        String result;
        try {
            // ensures the facade, and with it the shared serializer, is initialized
            ServiceFacade.getInstance();
            // Writes this object with <responc> as root, skipping null members; for example, with
            // only code set to 0 and lang left at rus, the output holds just a <code> and a <lang>
            // child.
            ServiceFacade.serializer.write(this, writer);
            result = writer.toString();
        } catch (Exception e) {
            // Any failure, from facade setup or from writing, is only printed, so toString never
            // throws.
            e.printStackTrace();
            // Callers get an empty string on failure instead of any partial XML already in the
            // writer.
            result = "";
        }
        return result;
    }
}
