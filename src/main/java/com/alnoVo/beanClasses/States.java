/*
 * Holds one state's id, name, support number, location and contact flag as strings, each starting
 * empty, so a getter returns null only after a setter was given null.
 */
package com.alnoVo.beanClasses;

public class States {
    String id="";
    String statename="";
    String supportno="";
    String location="";
    String contactallow="";

    public String getId() {
        return id;
    }

    public String getContactallow() {
        return contactallow;
    }

    public void setContactallow(String contactallow) {
        this.contactallow = contactallow;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * StateSpinnerAdapter shows this value as each row's label.
     */
    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public String getSupportno() {
        return supportno;
    }

    public void setSupportno(String supportno) {
        this.supportno = supportno;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
