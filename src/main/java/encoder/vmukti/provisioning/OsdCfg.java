/*
 * OSD settings for two regions, suffixes _0 and _1, each with a show flag, x, y, w, h and cont
 * text, plus fontsize and rgncnt.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class OsdCfg implements Serializable {
    public int show_0;
    public int show_1;
    public int x_0;
    public int x_1;
    public int y_0;
    public int y_1;
    public int w_0;
    public int w_1;
    public int h_0;
    public int h_1;
    public int fontsize;
    public int rgncnt;
    public String cont_0;
    public String cont_1;
}
