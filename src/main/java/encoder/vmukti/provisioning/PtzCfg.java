/*
 * Serializable holder of nine public int position values, with no logic, defaults of zero and no
 * range checks.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java derives one from the class structure, so changing
 * fields changes it.
 */
public class PtzCfg implements Serializable {
    public int leftPos;
    public int rightPos;
    public int upPos;
    public int downPos;
    public int farPos;
    public int nearPos;
    public int currZoomPos;
    public int currPanPos;
    public int currTiltPos;
}
