package com.belremex.activities.utils;

/**
 * App-wide constants: web-service and camera-local addresses, the web-method tags that
 * Utility.fetchDataFromServer hands back to ResponseListner.fetchResponse, broadcast actions,
 * preference names and keys.
 * Every address is read through atHost, so the one setting (system property belremex.host)
 * points them all at another machine.
 */
public class Constants {

    /**
     * Returns url with its host replaced by the system property belremex.host when that is set
     * (https becomes http; an explicit port, user info, path and query stay), else url unchanged.
     */
    public static String atHost(String url) {
        String host = System.getProperty("belremex.host");
        if (host == null || host.isEmpty() || url == null) return url;
        int s = url.indexOf("://");
        // A url without "://" has no host part to replace, so it is returned unchanged.
        if (s < 0) return url;
        String scheme = url.substring(0, s);
        // The authority runs from just after "://" to the first '/', '?' or '#', or to the end of
        // the string.
        int a = s + 3, e = a;
        while (e < url.length() && "/?#".indexOf(url.charAt(e)) < 0) e++;
        String auth = url.substring(a, e);
        // With no '@', at is -1, so the user info is empty and hostPort is the whole authority.
        int at = auth.lastIndexOf('@');
        String hostPort = auth.substring(at + 1);
        // Only the part after the last ':' of hostPort is kept, so the port stays and the old host
        // name is dropped.
        int colon = hostPort.lastIndexOf(':');
        // Only https is changed. Any other scheme is kept as it is.
        if (scheme.equalsIgnoreCase("https")) scheme = "http";
        return scheme + "://" + auth.substring(0, at + 1) + host
                + (colon >= 0 ? hostPort.substring(colon) : "") + url.substring(e);
    }

    // Web services (SOAP 1.2, posted by Utility.fetchDataFromServer)
    /** Default main service (Login, Register, cameras, shares, recordings); GetcliInfo may give another. */
    public static final String BASEURLASMX = atHost("https://home.camera-app.example/mobileapp/MobileWebservice.asmx");
    /** Client-info service: GetcliInfo returns the main URL, the provisioning URL and the header credentials. */
    public static final String GET_URLS_AND_CREDENTIAL = atHost("https://home.camera-app.example/mobileapp/ClientInfo.asmx");
    /** Push-registration service (AndroidRegisterSubscribeId / AndroidUnRegisterSubscribeId). */
    public static final String SERVER_URL = atHost("https://home.camera-app.example/mobileapp/GCMWebservice.asmx?WSDL");
    /** Hotspot camera status service (getstatusVM). */
    public static final String BASEURLASMX_HOSPOT = atHost("https://home.camera-app.example/hotspot/HotspotWebservice.asmx");
    /** Booth operator service (getstate, getoperator). */
    public static final String GET_STATE = atHost("https://home.camera-app.example/election/StateWebservice.asmx");
    /** Booth operator push registration (adduser). */
    public static final String REGISTER_GCM_USER_ELECTION = atHost("https://home.camera-app.example/election/GCMWebservice.asmx");
    /** Booth operator travel reports (UpdateDistance). */
    public static final String SUBMIT_REGISTER_FORM_URL = atHost("https://home.camera-app.example/election/RegisterForm.asmx");

    /** Credentials of the SOAP AuthHeader. */
    public static final String asmxUname = "mobileapp";
    public static final String asmaxUpsw = "Mobile@App";

    // Method tags: the web method's SOAP element name (the reply holds <tag>Response/<tag>Result).
    public static final String GETCLINFO = "GetcliInfo";
    public static final String LOGIN = "Login";
    public static final String REGISTER = "Register";
    public static final String GETONOFF = "GetOnOff";
    public static final String ANDROIDREGISTERSUBID = "AndroidRegisterSubscribeId";
    public static final String ANDROIDUNREGISTER = "AndroidUnRegisterSubscribeId";
    public static final String ADDCAMERA = "AddCamera";
    /** The signed-in customer's own cameras (MainActivity): SUCCESS:<JSON array JasonHandler.getCameraListFormArray reads> or ERROR:<message>. */
    public static final String GETCAMERALIST = "GetCameraList";
    public static final String DELETECAMERA = "Deletecameradetail";
    public static final String DEMOCAMERALIST = "GetDemoCameraList";
    public static final String SHAREDCAMERA = "GetCustomerShareCameraList";
    public static final String GETSHAREDCAMLIST = "Getsharecameralist";
    public static final String ADDSHARINGCAMERA = "AddSharingCamera";
    public static final String DELETESHARECAMERA = "DeleteSharingcameradetail";
    public static final String GETRECORDINGLIST = "GetRecordingList";
    public static final String GETSTATUSVM = "getstatusVM";
    public static final String GETSTATE = "getstate";
    public static final String GETOPERATOR = "getoperator";
    public static final String ADDUSER = "adduser";
    public static final String UPDATEDISTANCE = "UpdateDistance";
    /** Tag of the HTTP GET of a day's recording playlist (.m3u8), not a web method. */
    public static final String STREAMLISTOFDAY = "StreamListOfDay";

    /** Time zone of the recording server's days and times. */
    public static String vodTimeZone = "Asia/Kolkata";

    /**
     * vodTimeZone is not final, so this returns whatever was last assigned to it.
     */
    public static String getVodTimeZone() {
        return vodTimeZone;
    }

    // FTP of the camera's SD card
    public static final int FTP_PORT = 21;
    public static final String FTP_USER = "admin";
    public static final String FTP_PASS = "admin";

    public static int getFTP_PORT() {
        return FTP_PORT;
    }

    public static String getFTP_USER() {
        return FTP_USER;
    }

    public static String getFTP_PASS() {
        return FTP_PASS;
    }

    /** Broadcast action of MQTT setting results (extras msgFlag, flag, isSuccessful). */
    public static final String mqttSettingAction = "com.belremex.MQTT_SETTING_RESULT";
    /** Boolean extra of mqttSettingAction: true when the request succeeded. */
    public static final String isSuccessful = "isSuccessful";

    public static int LAST_LOADED_POSITION = 0;
    public static int add_CAM_CONSTAT = 0;

    // Camera's own Wi-Fi setup page on its hotspot: POST body type, ssid, key.
    public static final String setWifiCGIURL = atHost("http://192.168.88.1/cgi-bin/setwifi.cgi");
    /**
     * Joined in this order, with the values between them, for example "authtype=" + type +
     * "&ssid=" + ssid + "&key=" + key. Only the first part has no leading '&'.
     */
    public static final String setWifiCGIURLParamType = "authtype=";
    public static final String setWifiCGIURLParamSsid = "&ssid=";
    public static final String setWifiCGIURLParamKey = "&key=";

    /**
     * Senders and receivers must use these same action strings for a broadcast to arrive.
     */
    public static final String CUSTOM_INTENT_WIFI_CONFIGURE = "com.belremex.WIFI_CONFIGURE";
    public static final String CUSTOM_INTENT_WIFI_CONFIGURE_CONNECTED = "com.belremex.WIFI_CONFIGURE_CONNECTED";

    // Preferences of a configured camera
    public static final String CAMERA_PREFERENCES = "CameraPreferences";
    /**
     * A second preference file, separate from CAMERA_PREFERENCES.
     */
    public static final String SCAN_QR_PREFERENCES = "ScanQrPreferences";
    /**
     * Keys inside the camera preference file.
     */
    public static final String ISPROCAMFLAG = "isProCam";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String USER = "user";
    public static final String PASS = "pass";

    // Help and contact
    public static final String urlTermsofService = atHost("https://home.camera-app.example/terms-of-service.html");
    public static final String urlPrivacyPolicy = atHost("https://home.camera-app.example/privacy-policy.html");
    public static final String urlFaq = atHost("https://home.camera-app.example/faq.html");
    public static final String emaiContact = "support@camera-app.example";
    public static final String phoneNumber = "+15550100";
}
