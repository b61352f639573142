/*
 * Encoding settings for three video channels, ch011 to ch013, each a VideoChCfg of ints such as
 * width, height, fps, bps and gop. The constructor creates all three, so none is null afterwards.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class VideoCfg implements Serializable {

    /**
     * Inner, not static, so each channel object is tied to the VideoCfg that created it.
     */
    public class VideoChCfg implements Serializable {
        public int bmainstream;
        public int fixqplevel;
        public int width;
        public int height;
        public int bfield;
        public int brmode;
        public int fps;
        public int bps;
        public int piclevel;
        public int gop;
    }

    public VideoChCfg ch011;
    public VideoChCfg ch012;
    public VideoChCfg ch013;

    public VideoCfg() {
        ch011 = new VideoChCfg();
        ch012 = new VideoChCfg();
        ch013 = new VideoChCfg();
    }
}
