/*
 * MQTT, telnet and publish URLs, a fwUpdtTo string, and int flags for isHd, audio, telnet and
 * enabled.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class StreamCfg implements Serializable {
    public String mqttUrl;
    public String telnetUrl;
    public String publishUrl;
    public String fwUpdtTo;
    public int isHd;
    public int enableAudio;
    public int enableTelnet;
    public int enabled;
}
