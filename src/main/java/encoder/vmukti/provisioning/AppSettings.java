/*
 * Groups one camera's whole settings under its uuid: a group uuid, one object per settings
 * section, device and network info, and two app-side values. The constructor fills every section
 * field, so none of them is null right after construction. The TAG strings are section names kept
 * next to the fields they correspond to.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class AppSettings implements Serializable {

    /**
     * Section names, mostly matching a field, e.g. TAG_MD_CFG "MdCfg" for mdCfg and TAG_NET_INFO
     * "NetworkInfo" for nwInfo; the VideoCh tags pair with VideoCfg ch011 to ch013, RecordCh011
     * and RecordCh012 with RecordCfg ch1 and ch2, and RecordSch with sch.
     */
    public static final String TAG_GR_UUID = "GrUuid";
    public static final String TAG_UUID = "Uuid";
    public static final String TAG_STREAM_CFG = "StreamCfg";
    public static final String TAG_TIME_CFG = "TimeCfg";
    public static final String TAG_EMAIL_CFG = "EmailCfg";
    public static final String TAG_VIDEO_CFG = "VideoCfg";
    public static final String TAG_DISPLAY_CFG = "DisplayCfg";
    public static final String TAG_OSD_CFG = "OsdCfg";
    public static final String TAG_RECORD_CFG = "RecordCfg";
    public static final String TAG_IMAGE_CFG = "ImageCfg";
    public static final String TAG_PTZ_CFG = "PtzCfg";
    public static final String TAG_MD_CFG = "MdCfg";
    public static final String TAG_DEV_INFO = "DevInfo";
    public static final String TAG_NET_INFO = "NetworkInfo";
    public static final String TAG_VIDEO_CH011 = "VideoCh011";
    public static final String TAG_VIDEO_CH012 = "VideoCh012";
    public static final String TAG_VIDEO_CH013 = "VideoCh013";
    public static final String TAG_RECORD_CH011 = "RecordCh011";
    public static final String TAG_RECORD_CH012 = "RecordCh012";
    public static final String TAG_RECORD_SCH = "RecordSch";
    public static final String TAG_MESSAGE = "message";

    public String uuid;
    public String grUuid;
    public StreamCfg streamCfg;
    public TimeCfg timeCfg;
    public EmailCfg emailCfg;
    public VideoCfg videoCfg;
    public DisplayCfg displayCfg;
    public OsdCfg osdCfg;
    public RecordCfg recordCfg;
    public ImageCfg imageCfg;
    public PtzCfg ptzCfg;
    public MotionDetect mdCfg;
    public DevInfo devInfo;
    public NetworkInfo nwInfo;
    // App-side values the live screens read; not part of the camera's settings body.
    public boolean useMQTT;
    public String registeredAppID;

    /**
     * uuid is stored as given, even null; grUuid starts empty rather than null, while useMQTT
     * defaults to false and registeredAppID to null.
     */
    public AppSettings(String uuid) {
        this.uuid = uuid;
        grUuid = "";
        streamCfg = new StreamCfg();
        timeCfg = new TimeCfg();
        emailCfg = new EmailCfg();
        videoCfg = new VideoCfg();
        displayCfg = new DisplayCfg();
        osdCfg = new OsdCfg();
        recordCfg = new RecordCfg();
        imageCfg = new ImageCfg();
        ptzCfg = new PtzCfg();
        mdCfg = new MotionDetect();
        devInfo = new DevInfo();
        nwInfo = new NetworkInfo();
    }
}
