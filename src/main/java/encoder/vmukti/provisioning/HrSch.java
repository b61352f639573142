/*
 * Three time periods, tp1 to tp3, each with start and end hour and minute as separate ints.
 */
package encoder.vmukti.provisioning;

public class HrSch {
    public int tp1StartHr;
    public int tp1StartMin;
    public int tp1EndHr;
    public int tp1EndMin;
    public int tp2StartHr;
    public int tp2StartMin;
    public int tp2EndHr;
    public int tp2EndMin;
    public int tp3StartHr;
    public int tp3StartMin;
    public int tp3EndHr;
    public int tp3EndMin;
}
