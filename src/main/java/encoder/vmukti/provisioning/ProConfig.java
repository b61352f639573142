/*
 * Fixed constants: a connection timeout, MQTT broker address, QoS, database and table names, MQTT
 * timeout and keep-alive, talkback sizes, audio sampling rate, and auth support off.
 */
package encoder.vmukti.provisioning;

@SuppressWarnings("SpellCheckingInspection")
public class ProConfig {
    private static final String TAG = "ProConfig";

    public static final int CONNECTION_TIMEOUT = 20;

    public static final String MQTT_ADDR = "tcp://broker.example:1885";
    public static  final int MQTT_QOS = 0; //0 Fire_and_Forget, 1 Atleast Once, 2 Only Once
    public static final String MQTT_DB = "vmukti";
    public static final String MQTT_TB = "VCam1_1";
    public static final int MQTT_TIMEOUT = 30;
    public static final int MQTT_KEEP_ALIVE_TIME = 30;

    /**
     * 4160 is exactly 13 talkback frames of TALKBACK_FRAME_SIZE (13 × 320).
     */
    public static final int TALKBACK_SND_SIZE = 4160;
    public static final int TALKBACK_FRAME_SIZE = 320;

    public static final int AUDIO_SAMPLING_RATE = 8000;

    public static final boolean AUTH_SUPPORTED = false;
}
