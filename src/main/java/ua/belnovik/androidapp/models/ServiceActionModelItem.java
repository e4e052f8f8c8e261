/*
 * Holds one service action entry read by Simple XML from a <service> element, with plain getters
 * and setters over its seven optional children.
 */
package ua.belnovik.androidapp.models;

import org.simpleframework.xml.Element;

/**
 * Model of own service action object
 */
public class ServiceActionModelItem {
    @Element(name = "serviceId" , required = false)
    private String serviceId;
    @Element(name = "title" , required = false)
    private String title;
    @Element(name = "picture" , required = false)
    private String picture;
    @Element(name = "descr" , required = false)
    private String descr;
    @Element(name = "phone" , required = false)
    private String phone;
    /**
     * Fee is a nested object parsed by its own annotations from a <fee> child.
     */
    @Element(name = "fee" , required = false)
    private Fee fee;
    /**
     * An int, so the <status> text must parse as an integer; when the element is absent the field
     * stays 0, which callers cannot tell apart from an explicit 0.
     */
    @Element(name = "status" , required = false)
    private int status;

    public void setServiceId(String serviceId){this.serviceId = serviceId;}

    public void setTitle(String title){this.title = title;}

    public void setPicture(String picture){this.picture = picture;}

    public void setDescr(String descr){this.descr = descr;}

    public void setPhone(String phone){this.phone = phone;}

    public void setFee(Fee fee){this.fee = fee;}

    public void setStatus(int status){this.status = status;}

    public String getServiceId() {return serviceId;}

    public String getTitle() {return title;}

    public String getPicture() {return picture;}

    public String getDescr() {return descr;}

    public String getPhone() {return phone;}

    public Fee getFee() {return fee;}

    public int getStatus(){return status;}

}
