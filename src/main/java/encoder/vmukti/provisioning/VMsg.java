/*
 * Frames a message as a 16-byte header of four little-endian ints (srcId, dstId, msgType, msgLen)
 * followed by msgLen payload bytes. encode builds that byte array from a VMsg and decode reads one
 * back, both through the private helpers int2Byte and byte2int, which fix the byte order. When msg
 * holds exactly msgLen bytes, encode then decode gives back the same header fields and payload.
 * The constants give msgType codes, schedule slots and two reserved addresses.
 */
package encoder.vmukti.provisioning;

public class VMsg {
    /**
     * Type codes carried in msgType: general commands 0 to 12, per-section gets from 20, sets from
     * 40, and file requests 53 to 55.
     */
    public static final int MSG_TYPE_KEEP_ALIVE = 0;
    public static final int MSG_TYPE_GET_CONFIG = 1;
    public static final int MSG_TYPE_SET_CONFIG = 2;
    public static final int MSG_TYPE_AUDIO = 3;
    public static final int MSG_TYPE_FILE = 4;
    public static final int MSG_TYPE_DISCONNECT = 5;
    public static final int MSG_TYPE_GET_STATUS = 6;
    public static final int MSG_TYPE_GET_CLI_STATS = 7;
    public static final int MSG_TYPE_GET_GRP_STATS = 8;
    public static final int MSG_TYPE_ALARM = 9;
    public static final int MSG_TYPE_FACTORY_DFLT = 10;
    public static final int MSG_TYPE_REBOOT = 11;
    public static final int MSG_TYPE_REDIRECT = 12;
    public static final int MSG_TYPE_GET_STREAM_CFG = 20;
    public static final int MSG_TYPE_GET_TIME_CFG = 21;
    public static final int MSG_TYPE_GET_EMAIL_CFG = 22;
    public static final int MSG_TYPE_GET_VIDEO_CFG = 23;
    public static final int MSG_TYPE_GET_DISPLAY_CFG = 24;
    public static final int MSG_TYPE_GET_OSD_CFG = 25;
    public static final int MSG_TYPE_GET_RECORD_CFG = 26;
    public static final int MSG_TYPE_GET_IMAGE_CFG = 27;
    public static final int MSG_TYPE_GET_MOTION_CFG = 28;
    public static final int MSG_TYPE_GET_DEV_CFG = 29;
    public static final int MSG_TYPE_GET_NETWORK_CFG = 30;
    public static final int MSG_TYPE_GET_PTZ_CFG = 31;
    /**
     * Each set code is its get code plus 20, e.g. stream 20 to 40 and PTZ 31 to 51.
     */
    public static final int MSG_TYPE_SET_STREAM_CFG = 40;
    public static final int MSG_TYPE_SET_TIME_CFG = 41;
    public static final int MSG_TYPE_SET_EMAIL_CFG = 42;
    public static final int MSG_TYPE_SET_VIDEO_CFG = 43;
    public static final int MSG_TYPE_SET_DISPLAY_CFG = 44;
    public static final int MSG_TYPE_SET_OSD_CFG = 45;
    public static final int MSG_TYPE_SET_RECORD_CFG = 46;
    public static final int MSG_TYPE_SET_IMAGE_CFG = 47;
    public static final int MSG_TYPE_SET_MOTION_CFG = 48;
    public static final int MSG_TYPE_SET_DEV_CFG = 49;
    public static final int MSG_TYPE_SET_NETWORK_CFG = 50;
    public static final int MSG_TYPE_SET_PTZ_CFG = 51;
    public static final int MSG_TYPE_GET_VIDEO_FILE = 53;
    public static final int MSG_TYPE_GET_LIST = 54;
    public static final int MSG_TYPE_CANCEL_VIDEO_FILE = 55;

    /**
     * Schedule slots: seven single-week values 0 to 6, then workday 7 and weekend 8.
     */
    public static final int SCH_WEEK0 = 0;
    public static final int SCH_WEEK1 = 1;
    public static final int SCH_WEEK2 = 2;
    public static final int SCH_WEEK3 = 3;
    public static final int SCH_WEEK4 = 4;
    public static final int SCH_WEEK5 = 5;
    public static final int SCH_WEEK6 = 6;
    public static final int SCH_WORKDAY = 7;
    public static final int SCH_WEEKEND = 8;

    /**
     * ADDR_ID_BROADCAST -1 goes on the wire as bytes FF FF FF FF.
     */
    public static final int ADDR_ID_CONF_SERVER = 0;
    public static final int ADDR_ID_BROADCAST = -1;

    /**
     * msgLen is written as set, not taken from msg, so the two must agree.
     */
    public int srcId;
    public int dstId;
    public int msgType;
    public int msgLen;
    public byte[] msg;

    /**
     * Allocates 16 header bytes plus msgLen; msg must not be longer than msgLen or arraycopy
     * throws, and a shorter msg leaves trailing zeros. Example: srcId 0, dstId -1, msgType 2,
     * msgLen 3 gives 19 bytes: 00 00 00 00, FF FF FF FF, 02 00 00 00, 03 00 00 00, then the
     * payload.
     */
    public static byte[] encode(VMsg obj) {
        byte[] arr = new byte[obj.msgLen + 16];
        byte[] t;

        // convert srcId to byte array and copy it
        t = int2Byte(obj.srcId);
        System.arraycopy(t, 0, arr, 0, 4);

        // convert dstId to byte array and copy it
        t = int2Byte(obj.dstId);
        System.arraycopy(t, 0, arr, 4, 4);

        // convert msgType to byte array and copy it
        t = int2Byte(obj.msgType);
        System.arraycopy(t, 0, arr, 8, 4);

        // convert msgLen to byte array and copy it
        t = int2Byte(obj.msgLen);
        System.arraycopy(t, 0, arr, 12, 4);

        // copy the msg
        if (obj.msgLen > 0) {
            System.arraycopy(obj.msg, 0, arr, 16, obj.msg.length);
        }

        return arr;
    }

    /**
     * arr must hold at least 16 bytes plus the msgLen it declares, or byte2int or arraycopy
     * throws; bytes after the payload are ignored.
     */
    public static VMsg decode(byte[] arr) {

        VMsg obj = new VMsg();

        // get srcId
        int tmp = byte2int(arr, 0);
        obj.srcId = tmp;

        // get dstId
        tmp = byte2int(arr, 4);
        obj.dstId = tmp;

        // get msgType
        tmp = byte2int(arr, 8);
        obj.msgType = tmp;

        // get msgLen
        int len = byte2int(arr, 12);
        obj.msgLen = len;

        // get msg
        if (obj.msgLen > 0) {
            obj.msg = new byte[len];
            System.arraycopy(arr, 16, obj.msg, 0, obj.msgLen);
        }

        return obj;
    }

    /**
     * Reads four bytes least significant first; & 0xFF stops sign extension, so byte 0x80 adds 128
     * instead of making the result negative. Bytes 78 56 34 12 give 0x12345678.
     */
    private static int byte2int(byte[] arr, int offset) {
        int big = 0;
        big |= ((int) arr[offset++] & 0xFF) << (8 * 0);
        big |= ((int) arr[offset++] & 0xFF) << (8 * 1);
        big |= ((int) arr[offset++] & 0xFF) << (8 * 2);
        big |= ((int) arr[offset++] & 0xFF) << (8 * 3);
        return big;
    }

    /**
     * Inverse of byte2int: 0x12345678 becomes 78 56 34 12.
     */
    private static byte[] int2Byte(int val) {
        byte[] ret = new byte[4];
        ret[0] = (byte)(val >> (8 * 0) & 0xFF);
        ret[1] = (byte)(val >> (8 * 1) & 0xFF);
        ret[2] = (byte)(val >> (8 * 2) & 0xFF);
        ret[3] = (byte)(val >> (8 * 3) & 0xFF);
        return ret;
    }
}
