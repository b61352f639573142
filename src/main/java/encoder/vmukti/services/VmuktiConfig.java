package encoder.vmukti.services;

/**
 * Compile-time switches, defaults, service addresses and settings keys shared by the encoder code.
 */
public class VmuktiConfig
{
	private static final String TAG = "VmuktiConfig";

	/**
	 * <b>GPS_TRACKING_UPDATE_TIMEOUT</b> publishes the gps co ordinates to a webservice
	 */
	public static final int GPS_TRACKING_UPDATE_TIMEOUT = 10;

	/**
	 * <b>GPS_TRACKING_URL</b> Webservice URL to which the gps co ordinates are published
	 */
	public static final String GPS_TRACKING_URL = "http://203.0.113.10/gpstracker/UpdateLocation.aspx";

	/**
	 * <b>ENABLE_GPS</b> Enables and Disables the GPS
	 */
	public static final boolean ENABLE_GPS = false;

	/**
	 * <b>GPS_TRACKING_ENABLED</b> This flag enables or disables gps tracking for a particular stream
	 */
	public static final boolean GPS_TRACKING_ENABLED = false;

	/**
	 * <b>USE_HW_ENCODER</b> This falg enables or disables HARD_WARE_ENCODER
	 */
	public static final boolean USE_HW_ENCODER = false;

	/**
	 * <b>USE_VENCODER</b> use V_encoder or ffmpeg encoder
	 */
	public static final boolean USE_VENCODER = true;

	/**
	 * <b>USE_RTMP_URL</b> Use a complete RTMP URL ex: rtmp://a.rtmp.youtube.com//live2/some-rand-streamName
	 */
	public static final boolean USE_RTMP_URL = false;

	/**
	 * <b>RTMP_URL</b> RTMP URL
	 */
	public static String RTMP_URL = "rtmp://media3.streaming.example:80/live-record/";

	/**
	 * <b>USE_GPRS</b> This flag enables or disable the GPRS settings for the encoder
	 */
	public static final boolean USE_GPRS = false;

	/**
	 * <b>ENABLE_PROVISIONING</b> This flag enables or disables the provisioning for the encoders
	 */
	public static final boolean ENABLE_PROVISIONING = false;

	/**
	 * <b>ENABLE_WEB_PROVISIONING</b> This flag enables or disables the web based provisioning
	 */
	public static final boolean ENABLE_WEB_PROVISIONING = false;

	/**
	 * <b>ENABLE_MQTT_PROVISIONING</b> This flag enables or disables the MQTT based provisioning
	 */
	public static final boolean ENABLE_MQTT_PROVISIONING = false;

	/**
	 * <b>PUBLISH_WITH_ABR</b> ABR based publishing
	 */
	public static final boolean PUBLISH_WITH_ABR = false;

	/**
	 * <b>ALARM_ENABLED</b> this flag enables or disables the alarm. If enabled all the consistent issues will be sent to DB when the
	 * streaming is ON else it will display a dialog
	 */
	public static final boolean ALARM_ENABLED = false;

	/**
	 * <b>POWER_SAVE</b> Enables or disables AUTO power off the encoders while no clients are accesing them.
	 */
	public static final boolean POWER_SAVE = true;

	/**
	 * The const <b>GET_JAVA_FD</b> defines integer variable used to get socket connection form java to C++
	 */
	public static volatile int GET_JAVA_FD;

	/**
	 * <b>DEFAULT_CAM_*</b> Camera Details which are getting publish at the app start up
	 */
	public static final int DEFAULT_WIDTH = 320;
	/**
	 * Together with DEFAULT_WIDTH, this matches the 320x240 preview that getSize prefers.
	 */
	public static final int DEFAULT_HEIGHT = 240;

	/**
	 * 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT, the same value getCameraId picks on
	 * devices with two or more cameras.
	 */
	public static final int DEFAULT_CAM_ID = 1;
	public static final int DEFAULT_CAM_ROTA = 0;
	public static final int DEFAULT_CAM_EXPO = 70;
	public static final int DEFAULT_CAM_ZOOM = 0;

	/**
	 * <b>DEFAULT_FPS</b> default FPS
	 */
	public static final int DEFAULT_FPS = 7;

	/**
	 * <b>DEFAULT_V_BITRATE</b> Default video bit rate
	 */
	public static final int DEFAULT_V_BITRATE = 70;

	/**
	 * <b>DEFAULT_H264_RC</b> H264 RC Default value
	 */
	public static final int DEFAULT_H264_RC = 0;

	/**
	 * <b>H264_RC_*</b> RC types
	 */
	public static final int H264_RC_ADAPTIVE = 0;
	/**
	 * These values index StreamingUtility.H264_RC: 0 is "ADAPTIVE" and 1 is "FIXED".
	 */
	public static final int H264_RC_FIXED = 1;

	/**
	 * <b>PUBLISH_RES_*</b> Default publish resolution
	 */
	public static final int PUBLISH_RES_INDEX = 1;
	public static final int PUBLISH_FPS = 6;
	public static final int PUBLISH_V_BITRATE = 70;

	/**
	 * <b>AUDIO_*</b> Audio sampling and bitrate don't change these values without proper reasoning
	 */
	public static final int AUDIO_SAMPLING_RATE = 8000;
	/**
	 * Both values are 8000. Any new values must still be accepted by the audio encoder on the
	 * native side.
	 */
	public static final int AUDIO_BITRATE = 8000;

	/**
	 * <b>P_URL</b>> URL related to publishing a particular stream
	 */
	public static final String P_URL = "http://media2.streaming.example:8080/cgi-bin/GET.html?streamName=";

	/**
	 * <b>P_WEB_URL</b> Web URL to getting Stream name
	 */
	public static final String P_WEB_URL = "http://203.0.113.20/test";

	/**
	 * <b>P_WEB_VALUE_TAG</b> tag which holds the stream name
	 */
	public static final String P_WEB_VALUE_TAG = "<span id=\"lblDisplay\">";

	/**
	 * <b>ALARM_URL</b> alarm Web service URL
	 */
	public static final String ALARM_URL = "http://live.streaming.example/alarmapi/AlarmAPI.asmx/SendAlarm?stream=";

	/**
	 * <b>SERVER_URL</b> Webservice url to register a user
	 */
	public static final String SERVER_URL = "https://home.camera-app.example/mobileapp/GCMWebservice.asmx?WSDL";

	/**
	 * <b>SENDER_ID</b> GCM Sender IDD
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * <b>STORAGE_PATH</b> path in the internal memory to save the temprory files
	 */
	public static volatile String STORAGE_PATH = "/mnt";

	/**
	 * <b>MQTT_ADDR</b> IP address of the broker to connect to
	 */
	public static final String MQTT_ADDR = "tcp://media2.streaming.example:1883";

	/**
	 * <b>MQTT_DB</b> Database name to connect to.
	 */
	public static final String MQTT_DB = "vmukti";

	/**
	 * <b>MQTT_TB</b> Table name which is used for provisioning
	 */
	public static final String MQTT_TB = "VEncoder1_0";

	/**
	 * <b>MQTT_QOS</b> Quality of integrity while publishing to the broker
	 */
	public static final int MQTT_QOS = 0;

	/**
	 * <b>MQTT_TIMEOUT</b> Connection timeout duration
	 */
	public static final int MQTT_TIMEOUT = 30;

	/**
	 * <b>MQTT_KEEP_ALIVE_TIME</b> Keep alive ping duration to MQTT broker
	 */
	public static final int MQTT_KEEP_ALIVE_TIME = 30;

	/**
	 * <b>PING_URL</b> URL which is used for testing the internet connectivity
	 */
	public static final String PING_URL = "www.google.com";

	/**
	 * <b>GPRS_*</b> GPRS settings
	 */
	public static final int GPRS_BITRATE = 15;
	public static final int GPRS_FPS = 2;
	public static final int GPRS_WIDTH = 320;
	public static final int GPRS_HEIGHT = 240;

	/**
	 * <b>PUBLISH_RES</b> BY default publish resolution
	 */
	public static final String PUBLISH_RES[] =
	{ "160x140", "320x240", "640x480", "1280x720", "640x360", "320x180", "480x270" };

	/**
	 * <b>BAT_*</b> Battery levels
	 */
	public static final int BAT_LOW_PERCENT = 30;
	/**
	 * The low and high levels form a gap of 10 percent, so a state change does not flip back and
	 * forth at a single level.
	 */
	public static final int BAT_HIGH_PERCENT = 40;

	/**
	 * <b>BRING_SCREEN_TO_FRONT</b> Brings the camera recorder screen to front after streaming reaches the minimum level
	 */
	public static final int BRING_SCREEN_TO_FRONT = 1;

	/**
	 * <b>SCREEN_TIMEOUT_MS</b> Screen off timeout
	 */
	public static final int SCREEN_TIMEOUT_MS = 30000;

	/**
	 * TAGS for saving the settings
	 */
	public static final String TAG_PRESET = "Preset";
	/**
	 * Keys for the stored settings. Renaming a key drops the value already stored under the old
	 * name.
	 */
	public static final String TAG_CAMERA_ID = "CameraId";

	public static final String TAG_PUBLISH_FPS = "PublishFps";
	public static final String TAG_PUBLISH_RES = "PublishRes";
	public static final String TAG_PUBLISH_BITRATE = "PublishBitrate";
	public static final String TAG_RATE_CONTROL = "RateControl";


	public static final String TAG_RECORD_FPS = "RecordFps";
	public static final String TAG_RECORD_RES = "RecordRes";
	public static final String TAG_RECORD_BITRATE = "RecordBitrate";

	public static final String TAG_GPS_ENABLE = "GpsEnable";
	public static final String TAG_GPRS_ENABLE = "GprsEnable";

	public static final String TAG_PWRON_ENABLE = "PowerOnEnable";
	public static final String TAG_PWROFF_ENABLE = "PowerOffEnable";
	public static final String TAG_RESTART = "Restart";

	public static final String TAG_PWRON_DAYS = "PowerOnDays";
	public static final String TAG_PWRON_HOUR = "PowerOnHour";
	public static final String TAG_PWRON_MINUTE = "PowerOnMinute";

	public static final String TAG_PWROFF_DAYS = "PowerOffDays";
	public static final String TAG_PWROFF_HOUR = "PowerOffHour";
	public static final String TAG_PWROFF_MINUTE = "PowerOffMinute";

	public static final String TAG_USE_ABR = "UseAbr";

	public static final String TAG_POWER_SAVE = "PowerSave";

	/**
	 * <b>ALARM_TAG</b> Tag for the alarm
	 */
	public static final String ALARM_TAG = "<boolean xmlns=\"http://tempuri.org/\">";
}
