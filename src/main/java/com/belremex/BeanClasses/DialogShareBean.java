/*
 * Serializable record of a camera offered for sharing: name, id, sharing id, URL, stream list and
 * device id, all set together by the constructor. The accessors carry a Share prefix, for example
 * getShareCameraID reads cameraid, while the public fields can also be read directly.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;
import java.util.ArrayList;

public class DialogShareBean implements Serializable {

    public String cameraname = "";
    public String cameraid = "";
    public String sharingID = "";
    public String cameraurl = "";
    public ArrayList<String> listStream = new ArrayList<>();
    public String deviceid = "";

    public DialogShareBean(String cameraname, String cameraid, String sharingID,
                           String cameraurl,ArrayList<String> listStream,String deviceid) {
        this.cameraname = cameraname;
        this.cameraid = cameraid;
        this.sharingID = sharingID;
        this.cameraurl = cameraurl;
        // The caller's list is kept by reference; getShareListStream returns it and
        // setShareListStream swaps it for another.
        this.listStream = listStream;
        this.deviceid = deviceid;

    }

    public void setShareCameraName(String cameraname) {
        this.cameraname = cameraname;

    }

    public String  getShareCameraName() {
        return cameraname;

    }

    public void setShareSharingID(String sharingID) {
        this.sharingID = sharingID;

    }

    public String  getShareSharingID() {
        return sharingID;

    }

    public void setShareCameraID(String cameraid) {
        this.cameraid = cameraid;

    }

    public String getShareCameraID() {
        return cameraid;

    }

    public void setShareCameraUrl(String cameraurl) {
        this.cameraurl = cameraurl;
    }

    public String  getShareCameraUrl() {
        return cameraurl;
    }


    public ArrayList<String> getShareListStream() {
        return listStream;
    }

    /**
     * The parameter Stream becomes the new listStream reference; passing null makes
     * getShareListStream return null.
     */
    public void setShareListStream(ArrayList<String>Stream) {
        this.listStream = Stream;
    }

    public void setShareDeviceId(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getShareDeviceId() {
        return deviceid;
    }

}
