/*
 * Time settings: auto update flags, tz and timeZone strings, NTP server, interval and enable flag,
 * a time string and dstmode.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class TimeCfg implements Serializable {

    public int autoupdate;
    public String tz;
    public int autoupdatetzonvif;
    public String ntpserver;
    public int ntpinterval;
    public String time;
    public int ntpenable;
    public int dstmode;
    public String timeZone;
}
