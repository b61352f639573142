/*
 * Plain settings record for a camera encoder. Its public fields cover H.264 rate control and
 * preset, camera choice, zoom and exposure, on/off switches, the server address and stream name,
 * and the resolution, bitrate and frame rate for recording and for publishing. String arrays hold
 * option lists, and some int fields pick an entry from them by index. Each key constant equals the
 * name of one field, and h264_rc_list has no key.
 */
package encoder.vmukti.provisioningLocal;

public class AppSettings
{
	public String [] h264_rc_list;
	public int h264_rate_control;
	public String [] camera_id_list;
    public int camera_id;
    public int camera_zoom;
    public int camera_expo;

    public boolean use_gps;
    public boolean use_abr; // Adaptive Bit Rate
    public boolean use_gprs;
    public boolean power_save;

    public String server_ip;
    public int server_port;
    public String stream_name;
    public int h264_preset; // index into h264_preset_list
	public String [] h264_preset_list;

	/**
	 * Recording and publishing each keep their own resolution list, chosen index, bitrate and
	 * frame rate.
	 */
	public String [] camera_res_list;
	public int record_resolution; // index into camera_res_list

	public int bitrate_record;
    public int fps_record;

	public String [] publish_res_list;
	public int publish_resolution; // index into publish_res_list

	public int bitrate_publish;
    public int fps_publish;

	/**
	 * Each key is the field name written out, so a field and its key differ only in case; a list
	 * field and its index field get separate keys.
	 */
	public static final String H264_RATE_CONTROL 	= "h264_rate_control";

	public static final String CAMERA_ID_LIST 	= "camera_id_list";
	public static final String CAMERA_ID	 	= "camera_id";

	public static final String CAMERA_ZOOM	 	= "camera_zoom";
    
	public static final String CAMERA_EXPO	 	= "camera_expo";

	public static final String USE_GPS	 		= "use_gps";

	public static final String USE_ABR				= "use_abr";	// Adaptive Bit Rate
	public static final String USE_GPRS	 			= "use_gprs";
	public static final String POWER_SAVE			= "power_save";
	
	public static final String SERVER_IP	 		= "server_ip";
	public static final String SERVER_PORT			= "server_port";

	public static final String STREAM_NAME			= "stream_name";

	public static final String H264_PRESET 	    	= "h264_preset";
	public static final String H264_PRESET_LIST  	= "h264_preset_list";

	public static final String CAMERA_RES_LIST		 = "camera_res_list";
	public static final String RECORD_RESOLUTION 	 = "record_resolution";

	public static final String BITRATE_RECORD 		= "bitrate_record";
    public static final String FPS_RECORD	 		= "fps_record";

    public static final String PUBLISH_RES_LIST		 = "publish_res_list";
	public static final String PUBLISH_RESOLUTION 	 = "publish_resolution";

	public static final String BITRATE_PUBLISH 		= "bitrate_publish";
    public static final String FPS_PUBLISH	 		= "fps_publish";
}
