package encoder.vmukti.provisioning;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Helpers of the MQTT provisioning clients: ids, checks, the settings body of the get/set config
 * messages, the client stats lines and the talkback A-law.
 *
 * The settings body is text in the form of provisioningLocal.VUtil, one tag a line, ending in a NUL:
 * <pre>
 * &lt;field name="Uuid" value="cam1" /&gt;
 * &lt;field name="GrUuid" value="" /&gt;
 * &lt;StreamCfg&gt;
 * &lt;field name="isHd" value="1" /&gt;
 * ...
 * &lt;/StreamCfg&gt;
 * &lt;VideoCfg&gt;
 * &lt;VideoCh011&gt;
 * ...
 * &lt;/VideoCh011&gt;
 * ...
 * &lt;/VideoCfg&gt;
 * &lt;MdCfg&gt;
 * &lt;array name="MdRegion" value="32"&gt;
 * &lt;field name="MdRegion" index="0" value="0" /&gt;
 * ...
 * &lt;/array&gt;
 * ...
 * &lt;/MdCfg&gt;
 * </pre>
 * Sections are named by the TAG_* names of AppSettings, fields by the member names of the Cfg
 * classes. A two-level array (the record schedules) gives one line a row, its values joined by
 * commas. A null string is left out. In values, &amp; " &lt; &gt; and line ends are written as
 * entities. A reply holding a "message" field (the camera's error text) decodes to null.
 */
public class VUtil {

    private static final String TAG = "Vmukti_VUtil";

    /** Section tag to member name, per class holding the sections. */
    private static final String[][] APP_TAGS = {
            {AppSettings.TAG_UUID, "uuid"},
            {AppSettings.TAG_GR_UUID, "grUuid"},
            {AppSettings.TAG_STREAM_CFG, "streamCfg"},
            {AppSettings.TAG_TIME_CFG, "timeCfg"},
            {AppSettings.TAG_EMAIL_CFG, "emailCfg"},
            {AppSettings.TAG_VIDEO_CFG, "videoCfg"},
            {AppSettings.TAG_DISPLAY_CFG, "displayCfg"},
            {AppSettings.TAG_OSD_CFG, "osdCfg"},
            {AppSettings.TAG_RECORD_CFG, "recordCfg"},
            {AppSettings.TAG_IMAGE_CFG, "imageCfg"},
            {AppSettings.TAG_PTZ_CFG, "ptzCfg"},
            {AppSettings.TAG_MD_CFG, "mdCfg"},
            {AppSettings.TAG_DEV_INFO, "devInfo"},
            {AppSettings.TAG_NET_INFO, "nwInfo"},
    };
    private static final String[][] VIDEO_TAGS = {
            {AppSettings.TAG_VIDEO_CH011, "ch011"},
            {AppSettings.TAG_VIDEO_CH012, "ch012"},
            {AppSettings.TAG_VIDEO_CH013, "ch013"},
    };
    private static final String[][] RECORD_TAGS = {
            {AppSettings.TAG_RECORD_CH011, "ch1"},
            {AppSettings.TAG_RECORD_CH012, "ch2"},
            {AppSettings.TAG_RECORD_SCH, "sch"},
    };

    /**
     * The unsigned CRC is cut to an int, so a value above 0x7FFFFFFF comes out negative:
     * 0xFFFFFFFF gives -1.
     */
    public static int crc32(String str) {
        CRC32 crc = new CRC32();
        crc.update(str.getBytes(StandardCharsets.UTF_8));
        return (int) crc.getValue();
    }

    /**
     * The uuid goes into "&lt;uuid name=UUID &gt;" and is followed by ",file" in the file requests:
     * 0 if it is usable, -1 if empty, -2 if it holds a blank, a comma, a quote, '&lt;', '&gt;' or NUL.
     */
    public static int isUuidValid(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < uuid.length(); i++) {
            char c = uuid.charAt(i);
            // NUL would end the body early, since text() cuts at the first NUL.
            if (Character.isWhitespace(c) || c == ',' || c == '"' || c == '<' || c == '>' || c == 0) {
                return -2;
            }
        }
        return 0;
    }

    /** 0 if the settings can be sent, -1 if missing, -2 for a bad uuid, -3 if a part is missing. */
    public static int validateConfig(AppSettings settings) {
        if (settings == null) {
            return -1;
        }
        // Any negative result of the uuid check, null or empty included, is reported as -2.
        if (isUuidValid(settings.uuid) < 0) {
            return -2;
        }
        if (settings.streamCfg == null || settings.timeCfg == null || settings.emailCfg == null
                || settings.videoCfg == null || settings.displayCfg == null || settings.osdCfg == null
                || settings.recordCfg == null || settings.imageCfg == null || settings.ptzCfg == null
                || settings.mdCfg == null || settings.devInfo == null || settings.nwInfo == null) {
            return -3;
        }
        return 0;
    }

    /**
     * A tag naming no public member throws IllegalStateException; a null settings throws
     * NullPointerException.
     */
    public static byte[] encode(AppSettings settings) {
        StringBuilder sb = new StringBuilder();
        try {
            encodeObject(sb, settings, APP_TAGS);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Trailing NUL, as in the other messages; decode stops at it.
        sb.append('\0');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Returns null for an empty or unreadable body, or for a reply carrying a "message". */
    public static AppSettings decode(byte[] buffer) {
        String text = text(buffer);
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        AppSettings settings = new AppSettings(null);
        // Cleared so that it stays null unless the body carries a GrUuid line.
        settings.grUuid = null;
        // The innermost open section is on top. Sections are the member objects already in
        // settings, and their fields are set in place.
        List<Object> stack = new ArrayList<>();
        stack.add(settings);
        try {
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                Object cur = stack.get(stack.size() - 1);
                if (line.isEmpty()) {
                    continue;
                } else if (line.startsWith("<field ")) {
                    String name = attr(line, "name");
                    if (AppSettings.TAG_MESSAGE.equals(name)) {
                        Log.e(TAG, "Reply message : " + attr(line, "value"));
                        return null;
                    }
                    Field f = member(cur, name);
                    // Int members are parsed and others take the text. A missing value gives null
                    // for a String and fails the decode for an int.
                    f.set(cur, f.getType() == int.class ? (Object) Integer.parseInt(attr(line, "value"))
                            : attr(line, "value"));
                } else if (line.startsWith("<array ")) {
                    Field f = member(cur, attr(line, "name"));
                    int len = Integer.parseInt(attr(line, "value"));
                    // The row shape comes from the member's type, not from the body.
                    boolean twoLevel = f.getType() == int[][].class;
                    Object arr = twoLevel ? new int[len][] : new int[len];
                    for (int k = 0; k < len; k++) {
                        // The next len lines are the elements, in any index order. An index
                        // outside 0..len-1, or too few lines, throws. An index no line names keeps
                        // 0, or a null row.
                        String el = lines[++i].trim();
                        int idx = Integer.parseInt(attr(el, "index"));
                        if (twoLevel) {
                            String v = attr(el, "value");
                            // An empty value is an empty row, as the encoder writes one; "1,0,1"
                            // gives {1, 0, 1}.
                            String[] parts = v.isEmpty() ? new String[0] : v.split(",");
                            int[] row = new int[parts.length];
                            for (int j = 0; j < parts.length; j++) {
                                row[j] = Integer.parseInt(parts[j]);
                            }
                            ((int[][]) arr)[idx] = row;
                        } else {
                            ((int[]) arr)[idx] = Integer.parseInt(attr(el, "value"));
                        }
                    }
                    if (!"</array>".equals(lines[++i].trim())) {
                        return null;
                    }
                    f.set(cur, arr);
                } else if (line.startsWith("</")) {
                    // Any closing tag ends the innermost section; its name is not checked.
                    stack.remove(stack.size() - 1);
                } else if (line.startsWith("<") && line.endsWith(">")) {
                    Field f = member(cur, line.substring(1, line.length() - 1));
                    // If that member is null, a field or section inside it throws and the decode
                    // returns null.
                    stack.add(f.get(cur));
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to decode settings : " + e);
            return null;
        }
        return settings;
    }

    /**
     * Copies every member of src into dst; the parts are shared, since src is replaced and not
     * changed afterwards.
     */
    public static void copySettings(AppSettings dst, AppSettings src) {
        dst.uuid = src.uuid;
        dst.grUuid = src.grUuid;
        dst.streamCfg = src.streamCfg;
        dst.timeCfg = src.timeCfg;
        dst.emailCfg = src.emailCfg;
        dst.videoCfg = src.videoCfg;
        dst.displayCfg = src.displayCfg;
        dst.osdCfg = src.osdCfg;
        dst.recordCfg = src.recordCfg;
        dst.imageCfg = src.imageCfg;
        dst.ptzCfg = src.ptzCfg;
        dst.mdCfg = src.mdCfg;
        dst.devInfo = src.devInfo;
        dst.nwInfo = src.nwInfo;
        dst.useMQTT = src.useMQTT;
        dst.registeredAppID = src.registeredAppID;
    }

    /**
     * Client stats: one line a client, &lt;field name="UUID" value="1" /&gt;, value 1 when the client
     * is up, 0 when down. Returns null when a line can't be read or holds a "message".
     */
    public static List<ClientStat> decodeStatLine(byte[] buffer) {
        String text = text(buffer);
        // An empty body gives an empty list, not null.
        if (text == null) {
            return null;
        }
        List<ClientStat> stats = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String name = attr(line, "name");
            String value = attr(line, "value");
            // One unreadable line or a "message" reply voids the whole list; any value but "1"
            // means down.
            if (name == null || value == null || AppSettings.TAG_MESSAGE.equals(name)) {
                return null;
            }
            ClientStat stat = new ClientStat();
            stat.uuid = name;
            stat.isUp = "1".equals(value);
            stats.add(stat);
        }
        return stats;
    }

    public static void printConfig(AppSettings settings) {
        Log.e(TAG, "*********** printConfig ***********");
        for (String line : new String(encode(settings), StandardCharsets.UTF_8).split("\n")) {
            // The mail password stays out of the log.
            Log.e(TAG, line.startsWith("<field name=\"emailpassword\"") ? "<field name=\"emailpassword\" value=\"***\" />" : line);
        }
    }

    /** G.711 A-law of count samples of linear, written to alaw from offset on. */
    public static void getLinear2Alaw(short[] linear, byte[] alaw, int offset, int count) {
        // alaw needs room for offset + count bytes; linear is read from index 0.
        for (int i = 0; i < count; i++) {
            alaw[offset + i] = linear2alaw(linear[i]);
        }
    }

    private static byte linear2alaw(short sample) {
        // The arithmetic shift keeps the sign: 32767 gives 4095, -32768 gives -4096.
        int pcm = sample >> 3; // 13 bit
        int mask;
        if (pcm >= 0) {
            // XOR with 0x55 inverts the even bits as G.711 A-law does; 0xD5 also sets the sign bit
            // for non-negative samples.
            mask = 0xD5;
        } else {
            mask = 0x55;
            // Maps -1..-4096 onto 0..4095, so the magnitude never overflows.
            pcm = -pcm - 1;
        }
        int seg = 0;
        int top = 0x1F;
        // seg counts the doublings of the 0x1F bound: pcm 100 passes 31 and 63 and stops at 127,
        // giving seg 2.
        while (seg < 8 && pcm > top) {
            seg++;
            top = (top << 1) | 1;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        // Segments 0 and 1 both keep bits 1 to 4; higher segments drop seg low bits. For pcm 100:
        // 0x20 | 9 = 0x29, sent as 0xFC.
        aval |= (seg < 2) ? ((pcm >> 1) & 0x0F) : ((pcm >> seg) & 0x0F);
        return (byte) (aval ^ mask);
    }

    public static String getMd5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String convertToHex(String str) {
        return toHex(str.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isStringSame(String str1, String str2) {
        return (str1 == null ? "" : str1).equals(str2 == null ? "" : str2);
    }

    /** Packs the 20x12 motion region cells into MdRegion. */
    public static void encodeMdRgn(int[] rgnArray, int[] mdRegion) {
        com.belremex.utils.VmuktiConfig.INSTANCE.encodeMdRgn20x12(rgnArray, mdRegion);
    }

    /** Unpacks MdRegion into the 20x12 motion region cells. */
    public static void decodeMdRgn(int[] mdRegion, int[] rgnArray) {
        com.belremex.utils.VmuktiConfig.INSTANCE.decodeMdRgn20x12(mdRegion, rgnArray);
    }

    /** The text of a message body up to its NUL, or null without a body. */
    private static String text(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        String text = new String(buffer, StandardCharsets.UTF_8);
        int nul = text.indexOf('\0');
        return nul >= 0 ? text.substring(0, nul) : text;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masked so a negative byte still gives two digits: -1 gives "ff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static void encodeObject(StringBuilder sb, Object obj, String[][] tags) throws IllegalAccessException {
        // Tagged classes write their tagged members first. AppSettings writes only those, so
        // useMQTT and registeredAppID never go into the body.
        if (tags != null) {
            for (String[] tag : tags) {
                Field f = field(obj.getClass(), tag[1]);
                Object value = f.get(obj);
                // String members become field lines under the tag name; a null member matches
                // neither branch and is left out.
                if (value instanceof String) {
                    sb.append(fieldLine(tag[0], null, (String) value));
                } else if (value != null) {
                    sb.append('<').append(tag[0]).append(">\n");
                    encodeObject(sb, value, value instanceof VideoCfg ? VIDEO_TAGS
                            : value instanceof RecordCfg ? RECORD_TAGS : null);
                    sb.append("</").append(tag[0]).append(">\n");
                }
            }
            if (obj instanceof AppSettings) {
                return;
            }
        }
        // getDeclaredFields returns no inherited fields and no particular order, so the line order
        // may vary; decode doesn't rely on it.
        for (Field f : obj.getClass().getDeclaredFields()) {
            int mod = f.getModifiers();
            // Only public fields are written, as decode reaches members through getField.
            if (Modifier.isStatic(mod) || f.isSynthetic() || !Modifier.isPublic(mod)) {
                continue;
            }
            Object value = f.get(obj);
            // Ints are always written, zero included; null strings and arrays are left out.
            if (f.getType() == int.class) {
                sb.append(fieldLine(f.getName(), null, String.valueOf(value)));
            } else if (f.getType() == String.class && value != null) {
                sb.append(fieldLine(f.getName(), null, (String) value));
            } else if (f.getType() == int[].class && value != null) {
                int[] arr = (int[]) value;
                sb.append("<array name=\"").append(f.getName()).append("\" value=\"").append(arr.length).append("\">\n");
                for (int i = 0; i < arr.length; i++) {
                    sb.append(fieldLine(f.getName(), i, String.valueOf(arr[i])));
                }
                sb.append("</array>\n");
            } else if (f.getType() == int[][].class && value != null) {
                int[][] arr = (int[][]) value;
                sb.append("<array name=\"").append(f.getName()).append("\" value=\"").append(arr.length).append("\">\n");
                for (int i = 0; i < arr.length; i++) {
                    StringBuilder row = new StringBuilder();
                    for (int j = 0; j < arr[i].length; j++) {
                        row.append(j == 0 ? "" : ",").append(arr[i][j]);
                    }
                    // Row values are joined by commas: {1, 0, 1} is written as "1,0,1", an empty
                    // row as "".
                    sb.append(fieldLine(f.getName(), i, row.toString()));
                }
                sb.append("</array>\n");
            }
        }
    }

    private static String fieldLine(String name, Integer index, String value) {
        return "<field name=\"" + name + "\" " + (index == null ? "" : "index=\"" + index + "\" ")
                + "value=\"" + escape(value) + "\" />\n";
    }

    /** The member of obj that a field or section name stands for. */
    private static Field member(Object obj, String name) {
        // Section tags map through the tables; any other name must be the member's own name.
        String[][] tags = obj instanceof AppSettings ? APP_TAGS
                : obj instanceof VideoCfg ? VIDEO_TAGS : obj instanceof RecordCfg ? RECORD_TAGS : null;
        if (tags != null) {
            for (String[] tag : tags) {
                if (tag[0].equals(name)) {
                    return field(obj.getClass(), tag[1]);
                }
            }
        }
        return field(obj.getClass(), name);
    }

    private static Field field(Class<?> cls, String name) {
        try {
            return cls.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("No member " + name + " in " + cls.getSimpleName());
        }
    }

    /** The value of attribute name in a tag line, or null if it has none. */
    private static String attr(String line, String name) {
        // The leading blank keeps "value" from matching inside a longer attribute name. Escaped
        // values hold no raw quote, so the next quote ends the value.
        String token = " " + name + "=\"";
        int start = line.indexOf(token);
        if (start < 0) {
            return null;
        }
        start += token.length();
        int end = line.indexOf('"', start);
        return end < 0 ? null : unescape(line.substring(start, end));
    }

    private static String escape(String s) {
        // & is escaped first so the entities added after it aren't escaped again.
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\n", "&#10;").replace("\r", "&#13;");
    }

    private static String unescape(String s) {
        // &amp; is undone last, so "&amp;lt;" comes back as "&lt;" rather than "<".
        return s.replace("&#13;", "\r").replace("&#10;", "\n").replace("&gt;", ">")
                .replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
