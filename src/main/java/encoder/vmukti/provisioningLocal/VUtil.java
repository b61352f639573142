/*
 * Serializes an AppSettings object into newline-separated tag text, parses such text back, and
 * derives a numeric id from a stream name. encode writes one line per scalar setting in a fixed
 * order. It then writes each string list as an opening line carrying its length, one line per
 * element and a closing line, and appends a NUL character. decode ignores tag names and reads
 * lines by position in exactly that order, so any field added, removed or reordered in one method
 * must be changed the same way in the other.
 */
package encoder.vmukti.provisioningLocal;

public class VUtil {

	/**
	 * Sums the UTF-16 char values of the name, so "ab" gives 97 + 98 = 195 and an empty name gives
	 * 0; names with the same characters in another order, such as "ba", get the same id.
	 */
	public static int getStreamId(String stream_name) {
		int stream_id = 0;
		for (int i = 0; i < stream_name.length(); i++) {
			stream_id += stream_name.charAt(i);
		}
		return stream_id;
	}

	/**
	 * Every boolean is written as 1 or 0 and no value is escaped, so a string value must not
	 * contain a newline or the characters " /> that decode uses to find the end of a value. A null
	 * list field throws NullPointerException when its length is read.
	 */
	public static byte[] encode(AppSettings temp) {
		String tempStr = "";

		if (temp.use_gps) {
			tempStr += addTag("use_gps", 1);
		} else {
			tempStr += addTag("use_gps", 0);
		}

		if (temp.use_gprs) {
			tempStr += addTag("use_gprs", 1);
		} else {
			tempStr += addTag("use_gprs", 0);
		}

		if (temp.use_abr) {
			tempStr += addTag("use_abr", 1);
		} else {
			tempStr += addTag("use_abr", 0);
		}

		tempStr += addTag("server_ip", temp.server_ip);
		tempStr += addTag("server_port", temp.server_port);
		tempStr += addTag("stream_name", temp.stream_name);

		tempStr += addTag("fps_record", temp.fps_record);
		tempStr += addTag("bitrate_record", temp.bitrate_record);
		tempStr += addTag("record_resolution", temp.record_resolution);
		tempStr += addTag("fps_publish", temp.fps_publish);
		tempStr += addTag("bitrate_publish", temp.bitrate_publish);
		tempStr += addTag("publish_resolution", temp.publish_resolution);
		tempStr += addTag("h264_preset", temp.h264_preset);
		tempStr += addTag("h264_rate_control", temp.h264_rate_control);

		tempStr += addTag("camera_id", temp.camera_id);
		tempStr += addTag("camera_zoom", temp.camera_zoom);
		tempStr += addTag("camera_expo", temp.camera_expo);

		if (temp.power_save) {
			tempStr += addTag("power_save", 1);
		} else {
			tempStr += addTag("power_save", 0);
		}

		// Each list header looks like <array name="camera_res_list" value="3">, where value is the
		// element count decode uses to size the array.
		int len = 0;
		len = temp.camera_res_list.length;
		tempStr += "<" + "array" + " " + "name" + "=\"" + "camera_res_list"
				+ "\" " + "value" + "=\"" + len + "\">" + "\n";
		for (int i = 0; i < len; i++) {
			tempStr += addArrayTag("camera_res_list", i,
					temp.camera_res_list[i]);
		}
		tempStr += "</" + "array" + ">\n";

		len = temp.publish_res_list.length;
		tempStr += "<" + "array" + " " + "name" + "=\"" + "publish_res_list"
				+ "\" " + "value" + "=\"" + len + "\">" + "\n";
		for (int i = 0; i < len; i++) {
			tempStr += addArrayTag("publish_res_list", i,
					temp.publish_res_list[i]);
		}
		tempStr += "</" + "array" + ">\n";

		len = temp.h264_preset_list.length;
		tempStr += "<" + "array" + " " + "name" + "=\"" + "h264_preset_list"
				+ "\" " + "value" + "=\"" + len + "\">" + "\n";
		for (int i = 0; i < len; i++) {
			tempStr += addArrayTag("h264_preset_list", i,
					temp.h264_preset_list[i]);
		}
		tempStr += "</" + "array" + ">\n";

		len = temp.h264_rc_list.length;
		tempStr += "<" + "array" + " " + "name" + "=\"" + "h264_rc_list"
				+ "\" " + "value" + "=\"" + len + "\">" + "\n";
		for (int i = 0; i < len; i++) {
			tempStr += addArrayTag("h264_rc_list", i, temp.h264_rc_list[i]);
		}
		tempStr += "</" + "array" + ">\n";

		len = temp.camera_id_list.length;
		tempStr += "<" + "array" + " " + "name" + "=\"" + "camera_id_list"
				+ "\" " + "value" + "=\"" + len + "\">" + "\n";
		for (int i = 0; i < len; i++) {
			tempStr += addArrayTag("camera_id_list", i, temp.camera_id_list[i]);
		}
		tempStr += "</" + "array" + ">\n";

		// The NUL lands after the last newline, in a piece decode never reads; getBytes uses the
		// platform default charset, the same one new String(buffer) uses in decode.
		tempStr += '\0';
		return tempStr.getBytes();
	}

	/**
	 * A missing line throws ArrayIndexOutOfBoundsException, and a non-numeric value where a number
	 * is expected throws NumberFormatException.
	 */
	public static AppSettings decode(byte[] buffer) {

		AppSettings response = new AppSettings();
		String tempStr = new String(buffer);
		String[] splitStr = tempStr.split("\n");
		int index = 0;
		int len = 0;
		KeyValue keyVal;

		keyVal = parseFieldLine(splitStr[index++]);
		// Only the value 1 gives true; 0 or any other integer gives false.
		if (1 == Integer.parseInt(keyVal.value)) {
			response.use_gps = true;
		} else {
			response.use_gps = false;
		}

		keyVal = parseFieldLine(splitStr[index++]);
		if (1 == Integer.parseInt(keyVal.value)) {
			response.use_gprs = true;
		} else {
			response.use_gprs = false;
		}

		keyVal = parseFieldLine(splitStr[index++]);
		if (1 == Integer.parseInt(keyVal.value)) {
			response.use_abr = true;
		} else {
			response.use_abr = false;
		}

		keyVal = parseFieldLine(splitStr[index++]);
		response.server_ip = keyVal.value;

		keyVal = parseFieldLine(splitStr[index++]);
		response.server_port = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.stream_name = keyVal.value;

		keyVal = parseFieldLine(splitStr[index++]);
		response.fps_record = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.bitrate_record = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.record_resolution = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.fps_publish = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.bitrate_publish = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.publish_resolution = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.h264_preset = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.h264_rate_control = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.camera_id = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.camera_zoom = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		response.camera_expo = Integer.parseInt(keyVal.value);

		keyVal = parseFieldLine(splitStr[index++]);
		if (1 == Integer.parseInt(keyVal.value)) {
			response.power_save = true;
		} else {
			response.power_save = false;
		}

		// After the header and that many element lines, the index++ below skips the </array> line
		// so the next header is read next.
		keyVal = parseArrayLine(splitStr[index++]);
		len = Integer.parseInt(keyVal.value);
		response.camera_res_list = new String[len];
		for (int i = 0; i < len; i++) {
			keyVal = parseFieldLine(splitStr[index++]);
			response.camera_res_list[i] = keyVal.value;
		}
		index++;

		keyVal = parseArrayLine(splitStr[index++]);
		len = Integer.parseInt(keyVal.value);
		response.publish_res_list = new String[len];
		for (int i = 0; i < len; i++) {
			keyVal = parseFieldLine(splitStr[index++]);
			response.publish_res_list[i] = keyVal.value;
		}
		index++;

		keyVal = parseArrayLine(splitStr[index++]);
		len = Integer.parseInt(keyVal.value);
		response.h264_preset_list = new String[len];
		for (int i = 0; i < len; i++) {
			keyVal = parseFieldLine(splitStr[index++]);
			response.h264_preset_list[i] = keyVal.value;
		}
		index++;

		keyVal = parseArrayLine(splitStr[index++]);
		len = Integer.parseInt(keyVal.value);
		response.h264_rc_list = new String[len];
		for (int i = 0; i < len; i++) {
			keyVal = parseFieldLine(splitStr[index++]);
			response.h264_rc_list[i] = keyVal.value;
		}
		index++;

		keyVal = parseArrayLine(splitStr[index++]);
		len = Integer.parseInt(keyVal.value);
		response.camera_id_list = new String[len];
		for (int i = 0; i < len; i++) {
			keyVal = parseFieldLine(splitStr[index++]);
			response.camera_id_list[i] = keyVal.value;
		}

		// The last list's closing line and the trailing NUL are left unread.
		return response;
	}

	/**
	 * Non-static inner class, so the static parsers below create a throwaway VUtil instance to
	 * construct one.
	 */
	private class KeyValue {
		public String name;
		public String value;
	}

	/**
	 * addTag("use_gps", 1) returns <field name="use_gps" value="1" /> followed by a newline.
	 */
	private static String addTag(String name, int value) {
		String result = "<" + "field" + " " + "name" + "=\"" + name + "\" "
				+ "value" + "=\"" + value + "\" />\n";
		return result;
	}

	private static String addTag(String name, String value) {
		String result = "<" + "field" + " " + "name" + "=\"" + name + "\" "
				+ "value" + "=\"" + value + "\" />\n";
		return result;
	}

	/**
	 * Element lines put an index attribute between name and value; decode ignores the index and
	 * relies on line order.
	 */
	private static String addArrayTag(String name, int index, String value) {
		String result = "<" + "field" + " " + "name" + "=\"" + name + "\" "
				+ "index" + "=\"" + index + "\" " + "value" + "=\"" + value
				+ "\" />\n";
		return result;
	}

	/**
	 * The name is the text between the first name=" and the first " value=, and the value is the
	 * text between the first value=" and the first " />. For <field name="server_port"
	 * value="8080" /> that yields server_port and 8080. On an element line the name slice also
	 * takes in the index attribute, which does not matter because only the value is used. A line
	 * lacking either marker makes substring throw.
	 */
	private static KeyValue parseFieldLine(String inStr) {
		VUtil tempVUtil = new VUtil();
		KeyValue keyVal = tempVUtil.new KeyValue();
		String stToken = "name=\"";
		String eToken = "\" value=";
		int start = inStr.indexOf(stToken) + stToken.length();
		int end = inStr.indexOf(eToken);
		String name = inStr.substring(start, end);

		stToken = "value=\"";
		eToken = "\" />";
		start = inStr.indexOf(stToken) + stToken.length();
		end = inStr.indexOf(eToken);
		String value = inStr.substring(start, end);

		keyVal.name = name;
		keyVal.value = value;
		return keyVal;
	}

	/**
	 * Same slicing as parseFieldLine, but the value ends at the first quote followed by >, so
	 * <array name="h264_rc_list" value="2"> yields the count 2.
	 */
	private static KeyValue parseArrayLine(String inStr) {
		VUtil tempVUtil = new VUtil();
		KeyValue keyVal = tempVUtil.new KeyValue();
		String stToken = "name=\"";
		String eToken = "\" value=";
		int start = inStr.indexOf(stToken) + stToken.length();
		int end = inStr.indexOf(eToken);
		String name = inStr.substring(start, end);

		stToken = "value=\"";
		eToken = "\">";
		start = inStr.indexOf(stToken) + stToken.length();
		end = inStr.indexOf(eToken);
		String value = inStr.substring(start, end);

		keyVal.name = name;
		keyVal.value = value;
		return keyVal;
	}

}
