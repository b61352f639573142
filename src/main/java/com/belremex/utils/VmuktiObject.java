/*
 * Keeps one shared object through which screens hand over the current camera, share data, child
 * feed and app settings. getInstance builds it on the first call with that activity and returns
 * the same object after that, ignoring the activities of later calls; setModalCameraData is the
 * one setter that also replaces the stored activity.
 */
package com.belremex.utils;

import android.app.Activity;

import com.belremex.BeanClasses.CameraBean;
import com.belremex.BeanClasses.ChildData;
import com.belremex.BeanClasses.DialogShareBean;

import encoder.vmukti.provisioning.AppSettings;

public class VmuktiObject {

    /** Extras of the intent that opens a camera's stream: its URL and its name. */
    public static final String KEY_PLAYBACKURL = "playbackUrl";
    public static final String KEY_CAMERA_NAME = "cameraName";

    Activity activity;
    CameraBean beanCamera;
    DialogShareBean shareBeanCamera;
    public ChildData chilFeed;
    public AppSettings appSetting;
    /**
     * Static and public, so every caller of getInstance sees the same stored values until this
     * field is set to another object.
     */
    public static  VmuktiObject boj;

    /**
     * Calling this constructor directly makes a separate object that getInstance never returns.
     */
    public VmuktiObject(Activity activity) {
        this.activity=activity;
    }

    public static VmuktiObject getInstance(Activity activity){
        if (boj==null)
            boj=new VmuktiObject(activity);
        return boj;
    }

    /** Makes camera the one the next screen shows. */
    public void setModalCameraData(CameraBean camera, Activity activity) {
        this.activity = activity;
        this.beanCamera = camera;
    }

    public CameraBean getBeanCamera() {
        return beanCamera;
    }

    public void setBeanCamera(CameraBean beanCamera) {
        this.beanCamera =beanCamera;
    }

    public DialogShareBean getShareBeanCamera() {
        return shareBeanCamera;
    }

    public void setShareBeanCamera(DialogShareBean shareBeanCamera) {
        this.shareBeanCamera =shareBeanCamera;
    }


    public ChildData getChilFeed() {
        return chilFeed;
    }

    public void setChilFeed(ChildData chilFeed) {
        this.chilFeed = chilFeed;
    }

    public AppSettings getAppSetting() {
        return appSetting;
    }

    public void setAppSetting(AppSettings appSetting) {
        this.appSetting = appSetting;
    }
}
