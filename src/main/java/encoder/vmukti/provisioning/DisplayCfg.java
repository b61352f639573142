/*
 * Picture settings as ints: brightness, contrast, saturation, hue and ircutmode, all defaulting to
 * zero.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class DisplayCfg implements Serializable {
    public int brightness;
    public int contrast;
    public int saturation;
    public int hue;
    public int ircutmode;
}
