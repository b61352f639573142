// Stand-in for an IP camera on the local network, as the app talks to it directly (not through the cloud):
// - its Wi-Fi setup pages on its own hotspot (ActivityWifiInstruction, ActivitySettings, SmartCamConfig):
//   /cgi-bin/getdeviceinfo.cgi (opType=get, JSON), /cgi-bin/netinfo.cgi (opType=setnewwifi, JSON) and
//   /cgi-bin/setwifi.cgi (Constants.setWifiCGIURL: authtype, ssid, key);
// - its hi3510-style CGI pages (com.alnoVo): /web/cgi-bin/hi3510/param.cgi (cmd=... each followed by its
//   -params; uuid, overlay name, net attributes, server info, video mode, SD info, server time),
//   getosdattr.cgi, setservertime.cgi, /cgi-bin/p2p.cgi, /cgi-bin/setosd.cgi (opType=get) and /sd;
// - the UDP probe on port 24218 (CameraListingActivity.getProCameraList) answered from its state (CameraLocalUdp.kt).
// Everything answers from the state below, which the set pages change. Login admin/admin: a wrong login gets
// 401 everywhere; a request without one may read but not change (setwifi.cgi, the hotspot page, is open).
// "/cgi-bin/..." and "/web/cgi-bin/..." are the same pages; a path with anything after the page (such as
// " HTTP/1.1") is not found, as on the camera.
// Tests: val cam = CameraLocal.start(uuid = "ABCD-123456-FGHIJ"), read/set its fields, cam.stop().
package standin

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

class CameraLocal(
    /** Device id: the p2p uid every uuid page reports, and the tail of its hotspot's name. */
    @Volatile var uuid: String = "BELR-000123-ABCDE",
    /** HTTP port of the pages (the app names none: 80) and UDP port of the probe. */
    val port: Int = 80,
    val udpPort: Int = 24218
) {
    @Volatile var user = "admin"
    @Volatile var password = "admin"

    // Device info
    /** V-series firmware: the uid is under xqp2p (getxqp2pattr) and hip2p_uid is empty. */
    @Volatile var vSeries = false
    @Volatile var mac = "00:E0:4C:36:2A:17"
    @Volatile var model = "IPC-HI3510"
    @Volatile var firmware = "V5.2.1.28"
    /** The overlay text of region 1 (name_1, cont_1, text_1): the stream name the app reads. */
    @Volatile var overlayName = uuid
    /** Name of the camera's own access point, which the phone joins to set it up. */
    @Volatile var hotspotSsid = "IPC_BELREMEX_" + uuid.takeLast(5)

    // Net attributes (getnetattr), as the camera knows them
    @Volatile var ip = HttpHost.address
    @Volatile var netmask = "255.0.0.0"
    @Volatile var gateway = HttpHost.address
    @Volatile var dhcp = true
    @Volatile var fdnsip = HttpHost.address
    @Volatile var sdnsip = "8.8.8.8"

    // The Wi-Fi network it was told to join (null until told)
    @Volatile var wifiSsid: String? = null
    @Volatile var wifiKey: String? = null
    /** authtype of setwifi.cgi (1 open, 2 WEP, 3 WPA as the app sends them) or Security_mode of netinfo.cgi. */
    @Volatile var wifiAuthType: String? = null
    @Volatile var wifiChannel: String? = null
    /** The macaddr field netinfo.cgi was sent along with the network. */
    @Volatile var wifiMacAddr: String? = null

    // Video and clock
    /** -videomode of setvideoattr; the app's HD toggle sets 41. */
    @Volatile var videoMode = "31"
    /** Time last set by setservertime (null: never set); the clock runs on from it. */
    @Volatile var time: LocalDateTime? = null
        set(value) {
            field = value
            timeSetAt = System.nanoTime()
        }
    @Volatile private var timeSetAt = System.nanoTime()

    // SD card
    @Volatile var sdMounted = true
    @Volatile var sdTotalKb = 30_436_352L
    @Volatile var sdFreeKb = 29_001_728L
    /** What /sd lists; names ending with "/" are folders. */
    val sdFiles: MutableList<String> = CopyOnWriteArrayList(listOf("record/", "snapshot/"))

    /** Every request, "METHOD uri" as it arrived, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private var udp: CameraLocalUdp? = null

    /** The camera's clock now. */
    fun clock(): LocalDateTime =
        time?.plus(Duration.ofNanos(System.nanoTime() - timeSetAt)) ?: LocalDateTime.now()

    fun start(): CameraLocal {
        for (path in PATHS) HttpHost.serve(port, path) { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                HttpHost.reply(ex, 500, "[Error] " + e)
            }
        }
        udp = CameraLocalUdp(this, udpPort).also { it.start() }
        return this
    }

    fun stop() {
        for (path in PATHS) HttpHost.remove(port, path)
        udp?.stop()
        udp = null
    }

    private fun handle(ex: HttpExchange) {
        requests.add(ex.requestMethod + " " + ex.requestURI.rawPath + (ex.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val auth = ex.requestHeaders.getFirst("Authorization")
        if (auth != null && auth != basic(user, password)) return unauthorized(ex)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = pairs(ex.requestURI.rawQuery) + pairs(body)
        val path = URLDecoder.decode(ex.requestURI.rawPath, "UTF-8").removePrefix("/web")
        val page = path.substringAfterLast('/')
        when {
            path == "/sd" || path.startsWith("/sd/") -> sdListing(ex)
            page == "param.cgi" -> {
                val cmds = commands(params)
                if (auth == null && cmds.any { it.first.startsWith("set", true) }) return unauthorized(ex)
                HttpHost.reply(ex, 200, cmds.joinToString("") { (cmd, args) -> param(cmd, args) })
            }
            page == "getosdattr.cgi" -> HttpHost.reply(ex, 200, vars("cont_0" to "", "cont_1" to overlayName))
            page == "setservertime.cgi" -> {
                if (auth == null) return unauthorized(ex)
                HttpHost.reply(ex, 200, setTime(params.value("time")))
            }
            page == "p2p.cgi" -> HttpHost.reply(ex, 200, vars("p2p_enable" to "1") + "var p2p_id =\"$uuid\";\r\n")
            page == "getdeviceinfo.cgi" -> HttpHost.reply(ex, 200, deviceInfo(), JSON)
            page == "setosd.cgi" -> HttpHost.reply(ex, 200, osd(), JSON)
            page == "netinfo.cgi" -> {
                if (auth == null) return unauthorized(ex)
                HttpHost.reply(ex, 200, netinfo(params), JSON)
            }
            page == "setwifi.cgi" -> setWifi(ex, params)
            else -> HttpHost.reply(ex, 404, "404 Not Found")
        }
    }

    /** One param.cgi command's reply. */
    private fun param(cmd: String, args: List<Pair<String, String>>): String = when (cmd.lowercase()) {
        "getlanguage" -> vars("lancode" to "0")
        "gethip2pattr" -> vars("hip2p_enable" to "1", "hip2p_uid" to if (vSeries) "" else uuid)
        "getxqp2pattr" -> vars("xqp2p_enable" to "1", "xqp2p_uid" to if (vSeries) uuid else "")
        // gateway first: LocalSettingActivity matches "var gateway" only at the head of the reply
        "getnetattr" -> vars("gateway" to gateway, "dhcpflag" to if (dhcp) "on" else "off", "ip" to ip,
            "netmask" to netmask, "fdnsip" to fdnsip, "sdnsip" to sdnsip, "macaddress" to mac, "networktype" to "LAN")
        "getserverinfo" -> vars("model" to model, "softVersion" to firmware, "name" to overlayName,
            "startdate" to clock().format(TIME), "sdstatus" to sdStatus(), "sdfreespace" to "$sdFreeKb",
            "sdtotalspace" to "$sdTotalKb")
        "getvideoattr" -> vars("videomode" to videoMode)
        "setvideoattr" -> {
            args.value("videomode")?.let { videoMode = it }
            OK
        }
        "getoverlayattr" -> {
            val r = args.value("region") ?: "0"
            vars("show_$r" to "1", "place_$r" to r, "name_$r" to if (r == "1") overlayName else "")
        }
        // the third entry is the status, "0 " for no card, as SdCardStatusListener reads it
        "getsdcareinfo", "getsdcardinfo" ->
            vars("sdfreespace" to "$sdFreeKb", "sdtotalspace" to "$sdTotalKb", "sdstatus" to (if (sdMounted) "1 " else "0 "))
        "getservertime" -> vars("time" to clock().format(TIME))
        "setservertime" -> setTime(args.value("time"))
        else -> "[Error] unknown cmd: $cmd\r\n"
    }

    private fun setTime(value: String?): String {
        time = try {
            LocalDateTime.parse(value ?: return "[Error] -time missing\r\n", TIME)
        } catch (e: Exception) {
            return "[Error] -time $value\r\n"
        }
        return OK
    }

    private fun sdStatus() = if (sdMounted) "Ready" else "out"

    /** Flat JSON whose fields the app reads by position: sdstatus at 7, macaddress at 14. */
    private fun deviceInfo() = json("opType" to "get", "ret_code" to "1", "deviceid" to uuid, "model" to model,
        "firmware" to firmware, "hardware" to "V1.0", "sdtotal" to "$sdTotalKb", "sdstatus" to if (sdMounted) "1" else "0",
        "sdfree" to "$sdFreeKb", "ip" to ip, "netmask" to netmask, "gateway" to gateway, "wifi_enable" to "1",
        "chn" to (wifiChannel ?: "1"), "macaddress" to mac, "ssid" to (wifiSsid ?: ""), "devicename" to overlayName)

    /** Flat JSON of the overlay: text_1 (the stream name) at field 12. */
    private fun osd() = json("opType" to "get", "ret_code" to "1", "chn" to "0", "time_show" to "1", "time_pos" to "0",
        "time_format" to "0", "week_show" to "0", "text_show_0" to "0", "text_pos_0" to "1", "text_0" to "",
        "text_show_1" to "1", "text_pos_1" to "2", "text_1" to overlayName)

    /** netinfo.cgi: opType=setnewwifi keeps the network; ret_code (field 1) is "1" when kept. */
    private fun netinfo(params: List<Pair<String, String>>): String {
        val op = params.value("opType") ?: ""
        val ssid = params.value("ssid_input")
        if (op != "setnewwifi" || ssid.isNullOrEmpty()) return json("opType" to op, "ret_code" to "0")
        wifiSsid = ssid
        wifiKey = params.value("key_wpa_input")?.takeIf { it.isNotEmpty() } ?: params.value("key_input") ?: ""
        wifiAuthType = params.value("Security_mode")
        wifiChannel = params.value("chn")
        wifiMacAddr = params.value("macaddr")
        return json("opType" to op, "ret_code" to "1", "ssid" to ssid)
    }

    /** setwifi.cgi: authtype=..&ssid=..&key=.. (ssid and key URI-encoded). */
    private fun setWifi(ex: HttpExchange, params: List<Pair<String, String>>) {
        val ssid = params.value("ssid")
        if (ex.requestMethod != "POST" || ssid.isNullOrEmpty()) return HttpHost.reply(ex, 400, "[Error] ssid missing\r\n")
        wifiSsid = ssid
        wifiKey = params.value("key") ?: ""
        wifiAuthType = params.value("authtype")
        HttpHost.reply(ex, 200, OK)
    }

    /** The card's root as an HTML listing: "[DIRECTORY]" before each folder; no card, no entries. */
    private fun sdListing(ex: HttpExchange) {
        val rows = if (!sdMounted) "<p>No SD card</p>" else sdFiles.joinToString("") {
            if (it.endsWith("/")) "<a href=\"/sd/$it\">[DIRECTORY] $it</a><br>\n" else "<a href=\"/sd/$it\">$it</a><br>\n"
        }
        HttpHost.reply(ex, 200, "<html><head><title>Index of /sd/</title></head><body>\n$rows</body></html>", "text/html")
    }

    private fun unauthorized(ex: HttpExchange) {
        ex.responseHeaders.set("WWW-Authenticate", "Basic realm=\"index.html\"")
        HttpHost.reply(ex, 401, "401 Unauthorized")
    }

    companion object {
        private val PATHS = listOf("/cgi-bin/", "/web/cgi-bin/", "/sd")
        private const val JSON = "application/json"
        private const val OK = "[Succeed]set ok.\r\n"
        private val TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd.HH.mm.ss")

        /** Starts a camera serving on 127.0.0.1 (HTTP port 80, UDP 24218). */
        fun start(uuid: String = "BELR-000123-ABCDE", port: Int = 80, udpPort: Int = 24218): CameraLocal =
            CameraLocal(uuid, port, udpPort).start()

        fun basic(user: String, password: String): String =
            "Basic " + java.util.Base64.getEncoder().encodeToString("$user:$password".toByteArray(Charsets.UTF_8))

        /** Form pairs of a query or body, decoded once, in order. */
        private fun pairs(raw: String?): List<Pair<String, String>> =
            if (raw.isNullOrBlank()) emptyList() else raw.split('&').filter { it.isNotEmpty() }.map {
                val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                val v = if ('=' in it) URLDecoder.decode(it.substringAfter('=').replace("+", "%2B"), "UTF-8") else ""
                k to v
            }

        /** param.cgi's commands: each cmd with the -params after it (dash dropped). */
        private fun commands(params: List<Pair<String, String>>): List<Pair<String, List<Pair<String, String>>>> {
            val out = ArrayList<Pair<String, MutableList<Pair<String, String>>>>()
            for ((k, v) in params) {
                if (k == "cmd") out.add(v to ArrayList()) else out.lastOrNull()?.second?.add(k.removePrefix("-") to v)
            }
            return out
        }

        private fun List<Pair<String, String>>.value(name: String): String? =
            lastOrNull { it.first.removePrefix("-") == name }?.second

        /** hi3510 form: var name="value"; one a line. */
        private fun vars(vararg kv: Pair<String, String>) = kv.joinToString("") { (k, v) -> "var $k=\"$v\";\r\n" }

        private fun json(vararg kv: Pair<String, String>) = kv.joinToString(",", "{", "}") { (k, v) ->
            "\"$k\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val cam = start(args.firstOrNull() ?: "BELR-000123-ABCDE")
            println("Local camera ${cam.uuid} on http://${HttpHost.address}:${cam.port} (hotspot ${cam.hotspotSsid}), " +
                    "UDP probe on ${cam.udpPort}")
            Thread.currentThread().join()
        }
    }
}
