/*
 * Serializable holder for a camera's id, stream name and URL, all filled by the constructor and
 * then read or changed field by field through plain getters and setters.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;

public class AddCamBean implements Serializable{

    public String cameraid ="";
    public String streamname = "";
    public String cameraurl = "";

    /**
     * Each argument replaces its empty-string default as given, so a null passed here stays null.
     */
    public AddCamBean(String cameraid, String streamname, String cameraurl) {
        this.cameraid = cameraid;
        this.streamname = streamname;
        this.cameraurl = cameraurl;
    }
    public String getCameraurl() {
        return cameraurl;
    }

    public void setCameraurl(String cameraurl) {
        this.cameraurl = cameraurl;
    }

    public String getCameraid() {
        return cameraid;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    public String getStreamname() {
        return streamname;
    }

    public void setStreamname(String streamname) {
        this.streamname = streamname;
    }
}
