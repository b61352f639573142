/*
 * Motion detection settings as public ints: region, sensitivity, enable flag, alarm and per-action
 * switches, two interval fields, a threshold, and workday, weekend and etm values.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class MotionDetect implements Serializable {
    public int[] MdRegion;
    public int MdSensitiValue;
    public int MdbEnable;
    public int defend_alarm;
    public int tc_alarm;
    public int md_alarm;
    public int md_ioalmdo_switch;
    public int md_record_switch;
    public int md_snap_switch;
    public int md_ftpsnap_switch;
    public int md_emailsnap_switch;
    public int md_ftprec_switch;
    public int md_email_switch;
    public int md_interval;
    public int MDThresholdValue;
    public int MdInterval;
    public int workday;
    public int weekend;
    public int etm;

    public MotionDetect() {
        // MdRegion starts as 32 zeros; the field is public, so callers may replace it with an
        // array of another length.
        MdRegion = new int[32];
    }
}
