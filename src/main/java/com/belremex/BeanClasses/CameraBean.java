/*
 * Serializable record of one camera: name, id, stream list, plan, owner email, URL, device id,
 * status flags, and alert and plan timing. The single constructor fills every field except
 * isThermal, which it forces to false, so that flag can only change later through setIsThermal.
 * Several fields have two accessor pairs under different names that read and write the same field,
 * so either pair may be used.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraBean implements Serializable {

    public String cameraname = "";
    public String cameraid = "";
    /**
     * The constructor replaces this list with the caller's reference, and getListStream returns
     * that same list, so changes made through it are seen by every holder of this bean.
     */
    public ArrayList<String> listStream = new ArrayList<>();
    public String planname = "";
    public String email = "";
    public String cameraurl = "";
    public String deviceid = "";
    /**
     * Both isDeivceStatus/setDeivceStatus and isDeviceStatus/setDeviceStatus read and write this
     * one field.
     */
    public boolean deivceStatus = false;
    public boolean isDemoFrag = false;
    /**
     * Shared by getPTZStatus/setPTZStatus and isPtzStatus/setPtzStatus; the constructor fills it
     * from its isPtz argument.
     */
    public boolean isPtzStatus = false;
    public boolean is360 = false;
    public String alertTime = "";
    public boolean isThermal=false;

    public boolean getIsThermal() {
        return isThermal;
    }

    public void setIsThermal(boolean thermal) {
        isThermal = thermal;
    }

    public String getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }


    public boolean isDeivceStatus() {
        return deivceStatus;
    }

    public void setDeivceStatus(boolean deivceStatus) {
        this.deivceStatus = deivceStatus;
    }

    /**
     * Declared among the methods, but initialised like the other fields before the constructor
     * body runs, which then overwrites the 0.
     */
    public int callflag = 0;

    public int getCallflag() {
        return callflag;
    }

    public void setCallflag(int callflag) {
        this.callflag = callflag;
    }

    public String createdDate = "";
    /**
     * An int count taken as given; nothing here relates it to createdDate, which is kept as an
     * unparsed string.
     */
    public int planDays = 0;

    public int getPlanDays() {
        return planDays;
    }

    public void setPlanDays(int planDays) {
        this.planDays = planDays;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }


    /**
     * Every argument overwrites its field's default as given, with no checks, so a null string
     * argument leaves that field null rather than empty; isPtz fills isPtzStatus, and isThermal
     * has no argument and is reset to false.
     */
    public CameraBean(String cameraname, String cameraid, ArrayList<String> listStream,
                      String planname, String email, String cameraurl, String deviceid,
                      boolean deivceStatus, boolean isDemoFrag, int callflag, String createdDate, int planDays,
                      boolean isPtz, boolean is360, String alertTime) {
        this.cameraname = cameraname;
        this.cameraid = cameraid;
        this.listStream = listStream;
        this.planname = planname;
        this.email = email;
        this.cameraurl = cameraurl;
        this.deviceid = deviceid;
        this.deivceStatus = deivceStatus;
        this.isDemoFrag = isDemoFrag;
        this.callflag = callflag;
        this.createdDate = createdDate;
        this.planDays = planDays;
        this.isPtzStatus=isPtz;
        this.is360=is360;
        this.alertTime=alertTime;
        this.isThermal=false;

    }

    /**
     * isDemoFrag and getDemoFrag return the same flag.
     */
    public boolean isDemoFrag() {
        return isDemoFrag;
    }
    public boolean getDemoFrag() {
        return isDemoFrag;
    }

    public void setDemoFrag(boolean demoFrag) {
        isDemoFrag = demoFrag;
    }

    public boolean getPTZStatus() {
        return isPtzStatus;
    }
    public void setPTZStatus(boolean isPtzStatus) {
        this.isPtzStatus = isPtzStatus;
    }




    public boolean isPtzStatus() {
        return isPtzStatus;
    }

    public void setPtzStatus(boolean ptzStatus) {
        isPtzStatus = ptzStatus;
    }

    public boolean isIs360() {
        return is360;
    }

    public void setIs360(boolean is360) {
        this.is360 = is360;
    }

    public String getCameraname() {
        return cameraname;
    }

    public void setCameraname(String cameraname) {
        this.cameraname = cameraname;
    }

    public String getCameraid() {
        return cameraid;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    public ArrayList<String> getListStream() {
        return listStream;
    }

    public void setListStream(ArrayList<String> listStream) {
        this.listStream = listStream;
    }

    public String getPlanname() {
        return planname;
    }

    public void setPlanname(String planname) {
        this.planname = planname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCameraurl() {
        return cameraurl;
    }

    public void setCameraurl(String cameraurl) {
        this.cameraurl = cameraurl;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public boolean isDeviceStatus() {
        return deivceStatus;
    }

    public void setDeviceStatus(boolean deivceStatus) {
        this.deivceStatus = deivceStatus;
    }
}
