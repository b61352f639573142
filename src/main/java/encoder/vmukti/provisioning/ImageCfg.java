/*
 * Image settings as ints: chn, wdr, mirror, flip and devno, defaulting to zero.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class ImageCfg implements Serializable {
    public int chn;
    public int wdr;
    public int mirror;
    public int flip;
    public int devno;
}
