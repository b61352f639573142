/*
 * Recording settings: a rectime value, two per-channel configs and one schedule. The constructor
 * builds all three inner objects and gives the workday, weekend and each day grid a 3×2 int array
 * of zeros, so no array in sch is null after construction.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class RecordCfg implements Serializable {
    /**
     * Non-static inner class, so each instance needs an enclosing RecordCfg, which the constructor
     * supplies.
     */
    public class RecordChCfg implements Serializable {
        public int enable;
        public String filepath;
        public int singlefiletime;
        public int startManualRec;
        public int startTimerRec;
    }

    /**
     * Enable flags for workday, weekend and each of seven days, each paired with a grid of the
     * same name.
     */
    public class RecordSchCfg implements Serializable {
        public int etm;
        public int enWorkday;
        public int enWeekend;
        public int[][] workday;
        public int[][] weekend;
        public int enSun;
        public int enMon;
        public int enTue;
        public int enWed;
        public int enThu;
        public int enFri;
        public int enSat;
        public int[][] sun;
        public int[][] mon;
        public int[][] tue;
        public int[][] wed;
        public int[][] thu;
        public int[][] fri;
        public int[][] sat;
    }

    public int rectime;
    public RecordChCfg ch1;
    public RecordChCfg ch2;
    public RecordSchCfg sch;

    public RecordCfg() {
        ch1 = new RecordChCfg();
        ch2 = new RecordChCfg();
        sch = new RecordSchCfg();
        // Every grid is 3 rows of 2 ints; the shape is fixed here, and code that indexes past it
        // throws.
        sch.workday = new int[3][2];
        sch.weekend = new int[3][2];
        sch.sun = new int[3][2];
        sch.mon = new int[3][2];
        sch.tue = new int[3][2];
        sch.wed = new int[3][2];
        sch.thu = new int[3][2];
        sch.fri = new int[3][2];
        sch.sat = new int[3][2];
    }
}
