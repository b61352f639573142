// Stand-in for the app's cloud web service: the SOAP 1.2 (ASMX-style) services that
// com.belremex.utils.Utility.fetchDataFromServer posts to, on the paths the Constants URLs name
// (client info, main service, push registration, hotspot status, booth states/operators/users and
// travel reports). Each answers <XResponse><XResult>TEXT</XResult></XResponse>, TEXT being what the
// app's handlers parse, worked out from the accounts, cameras, shares, registrations, recordings and
// booth data it keeps in memory (optionally saved to a file). Tests seed and read it through the
// plain methods and lists below; main() runs it on its own.
package standin

import com.belremex.activities.utils.Constants
import com.sun.net.httpserver.HttpExchange
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory

class WebService(port: Int = 80) {
    data class Account(val email: String, var password: String, val clientId: String) : Serializable
    /** A device id the factory made: AddCamera accepts it once, and the camera gets these values. */
    data class Device(val deviceId: String, val streams: List<String>, val planName: String, val planDays: Int,
                      val ptz: Boolean, val is360: Boolean, var online: Boolean) : Serializable
    data class Camera(val cameraId: String, val deviceId: String, val ownerEmail: String, var name: String,
                      val streams: List<String>, val cameraUrl: String, var planName: String, var planDays: Int,
                      val created: Long, val ptz: Boolean, val is360: Boolean, var online: Boolean,
                      var callFlag: Int = 0) : Serializable
    data class Share(val sharingId: String, val cameraId: String, val receiverEmail: String, val senderEmail: String,
                     val message: String, val created: Long) : Serializable
    /** A phone's push registration (AndroidRegisterSubscribeId), by its secure (Android) id. */
    data class Registration(val secureId: String, val token: String, val email: String, val clientId: String,
                            val alertFlag: String) : Serializable
    /** A recorded span (epoch ms) of a camera's stream. */
    data class Recording(val cameraId: String, val stream: String, val start: Long, val end: Long) : Serializable
    /** A booth state: location turns GPS tracking on; supportNo is a comma list of support numbers. */
    data class State(val id: String, val name: String, val supportNo: String, val location: Boolean,
                     val contactAllow: Boolean) : Serializable
    data class Operator(val mobile: String, val stateId: String, val name: String, val acName: String,
                        val psNumber: String, val district: String, val latitude: String, val longitude: String,
                        val location: String, val streamName: String) : Serializable
    /** A booth user's push registration (adduser). */
    data class User(val username: String, val mobile: String, val gcmId: String) : Serializable
    /** A web-method call received (not saved). */
    data class Call(val path: String, val method: String, val params: Map<String, String>)

    /** Everything the service keeps, saved and loaded as one. */
    class Store : Serializable {
        var nextId = 1000
        val accounts = ArrayList<Account>()
        val devices = ArrayList<Device>()
        val cameras = ArrayList<Camera>()
        val demoCameras = ArrayList<Camera>()
        val shares = ArrayList<Share>()
        val registrations = ArrayList<Registration>()
        val recordings = ArrayList<Recording>()
        val states = ArrayList<State>()
        val operators = ArrayList<Operator>()
        val users = ArrayList<User>()
        val distances = ArrayList<Map<String, String>>()
    }

    var port = port
        private set
    var store = Store()
        private set
    val accounts get() = store.accounts
    val devices get() = store.devices
    val cameras get() = store.cameras
    val demoCameras get() = store.demoCameras
    val shares get() = store.shares
    val registrations get() = store.registrations
    val recordings get() = store.recordings
    val states get() = store.states
    val operators get() = store.operators
    val users get() = store.users
    /** The UpdateDistance reports, each the members of its strdata JSON. */
    val distances get() = store.distances
    val calls = ArrayList<Call>()

    /** Broker URL GetcliInfo hands out as prvsnUrl. */
    var mqttUrl: String? = "tcp://127.0.0.1:1883"
    /** Main-service URL GetcliInfo hands out; null: this service's own. */
    var mainUrl: String? = null
    /** host:port and application of the media server the cameras' cameraurl names. */
    var mediaHost = "127.0.0.1:1935"
    var mediaApp = "live"
    /** Code GetOnOff answers: "0" hides onboarding's skip. */
    var getOnOff = "1"
    /** AuthHeader credentials the service accepts (and GetcliInfo hands out). */
    var authUser: String = Constants.asmxUname
    var authPassword: String = Constants.asmaxUpsw
    /** When set, the state is saved here after every call. */
    var file: File? = null

    /** This service's main URL. */
    val url get() = "http://${HttpHost.address}${if (port == 80) "" else ":$port"}$MAIN"

    companion object {
        private fun path(url: String) = URI(url).path
        val MAIN: String = path(Constants.BASEURLASMX)
        /** Path of each service and the web methods it answers. */
        val SERVICES = mapOf(
            path(Constants.GET_URLS_AND_CREDENTIAL) to setOf("GetcliInfo"),
            MAIN to setOf("Login", "Register", "GetOnOff", "GetCameraList", "AddCamera", "Deletecameradetail",
                "GetDemoCameraList", "GetCustomerShareCameraList", "Getsharecameralist", "AddSharingCamera",
                "DeleteSharingcameradetail", "GetRecordingList"),
            path(Constants.SERVER_URL) to setOf("AndroidRegisterSubscribeId", "AndroidUnRegisterSubscribeId"),
            path(Constants.BASEURLASMX_HOSPOT) to setOf("getstatusVM"),
            path(Constants.GET_STATE) to setOf("getstate", "getoperator"),
            path(Constants.REGISTER_GCM_USER_ELECTION) to setOf("adduser"),
            path(Constants.SUBMIT_REGISTER_FORM_URL) to setOf("UpdateDistance"))
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        /** Starts a service on port (0: a free one) of HttpHost. */
        fun start(port: Int = 80) = WebService(port).start()

        /**
         * Runs the service on its own (java standin.WebService ...):
         * [--port N] [--file STATE] [--mqtt URL] [--media HOST:PORT] [--onoff CODE]
         * [--account EMAIL:PASSWORD]... [--device ID]... [--camera EMAIL:DEVICEID]... [--demo NAME]...
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val opts = args.toList().chunked(2).map { it[0] to it.getOrElse(1) { "" } }.sortedBy { it.first != "--file" }
            val ws = WebService(opts.lastOrNull { it.first == "--port" }?.second?.toInt() ?: 80)
            for ((k, v) in opts) when (k) {
                "--file" -> { ws.file = File(v); if (File(v).exists()) ws.load(File(v)) }
                "--mqtt" -> ws.mqttUrl = v
                "--media" -> ws.mediaHost = v
                "--onoff" -> ws.getOnOff = v
                "--account" -> ws.addAccount(v.substringBefore(':'), v.substringAfter(':'))
                "--device" -> ws.addFactoryDevice(v)
                "--camera" -> ws.addCamera(v.substringBefore(':'), v.substringAfter(':'))
                "--demo" -> ws.addDemoCamera(v)
            }
            ws.start()
            println("web service: ${ws.url} (services: ${SERVICES.keys.joinToString()})")
        }

        /** JSON text of maps, lists, strings, numbers, booleans and null. */
        fun json(v: Any?): String = when (v) {
            null -> "null"
            is Map<*, *> -> v.entries.joinToString(",", "{", "}") { json(it.key.toString()) + ":" + json(it.value) }
            is Iterable<*> -> v.joinToString(",", "[", "]") { json(it) }
            is Number, is Boolean -> v.toString()
            else -> v.toString().map { c ->
                if (c == '"' || c == '\\') "\\$c" else if (c < ' ') "\\u%04x".format(c.code) else "$c"
            }.joinToString("", "\"", "\"")
        }

        /** Members of a flat JSON object as text (nested values are not read); null when it is not one. */
        fun flatJson(s: String): Map<String, String>? {
            val t = s.trim()
            if (!t.startsWith("{") || !t.endsWith("}")) return null
            val str = "\"((?:[^\"\\\\]|\\\\.)*)\""
            fun unescape(x: String) = Regex("\\\\(u[0-9a-fA-F]{4}|.)").replace(x) { m ->
                val e = m.groupValues[1]
                when (e[0]) { 'u' -> e.substring(1).toInt(16).toChar().toString(); 'n' -> "\n"; 't' -> "\t"; 'r' -> "\r"; else -> e }
            }
            return Regex("$str\\s*:\\s*(?:$str|([^,}\\s]+))").findAll(t).associate { m ->
                unescape(m.groupValues[1]) to if (m.groups[2] != null) unescape(m.groupValues[2]) else m.groupValues[3]
            }
        }

        private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        private fun same(a: String, b: String) = a.trim().equals(b.trim(), ignoreCase = true)
        private fun mobile(m: String) = m.filter { it.isDigit() }.takeLast(10)
        private fun envelope(body: String) = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope " +
                "xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>$body</soap:Body></soap:Envelope>"
        private fun fault(code: String, reason: String) = envelope("<soap:Fault><soap:Code><soap:Value>soap:$code" +
                "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">${esc(reason)}</soap:Text></soap:Reason></soap:Fault>")
    }

    /** Registers the services on HttpHost.on(port). */
    fun start(): WebService {
        port = HttpHost.on(port).address.port
        for ((p, methods) in SERVICES) HttpHost.serve(port, p) { ex -> handle(ex, p, methods) }
        return this
    }

    fun stop() = SERVICES.keys.forEach { HttpHost.remove(port, it) }

    @Synchronized fun save(f: File) = ObjectOutputStream(f.outputStream()).use { it.writeObject(store) }
    @Synchronized fun load(f: File) { store = ObjectInputStream(f.inputStream()).use { it.readObject() as Store } }

    // Seeding (tests, main)

    /** Adds the account, or sets the password of the one with that email. */
    @Synchronized fun addAccount(email: String, password: String): Account =
        account(email)?.also { it.password = password } ?: Account(email.trim(), password, id()).also { accounts.add(it) }

    /** Adds (or replaces) a device the factory made, which AddCamera then accepts. */
    @Synchronized fun addFactoryDevice(deviceId: String, streams: List<String> = listOf(deviceId), planName: String = "Basic",
                                       planDays: Int = 7, ptz: Boolean = false, is360: Boolean = false, online: Boolean = true): Device {
        devices.removeAll { same(it.deviceId, deviceId) }
        return Device(deviceId, streams, planName, planDays, ptz, is360, online).also { devices.add(it) }
    }

    /** Adds the device (the factory one, a default one when unknown) to ownerEmail's cameras, as AddCamera does. */
    @Synchronized fun addCamera(ownerEmail: String, deviceId: String, name: String = deviceId,
                                created: Long = System.currentTimeMillis()): Camera =
        cameras.find { same(it.deviceId, deviceId) }
            ?: newCamera(ownerEmail.trim(), devices.find { same(it.deviceId, deviceId) } ?: addFactoryDevice(deviceId), name, created)

    @Synchronized fun addDemoCamera(name: String, deviceId: String = name, stream: String = deviceId, planName: String = "Demo",
                                    planDays: Int = 1, ptz: Boolean = false, is360: Boolean = false): Camera =
        Camera(id(), deviceId, "", name, listOf(stream), cameraUrl(), planName, planDays, System.currentTimeMillis(),
            ptz, is360, true).also { demoCameras.add(it) }

    @Synchronized fun addShare(cameraId: String, receiverEmail: String, message: String = ""): Share =
        Share(id(), cameraId, receiverEmail.trim(), camera(cameraId)?.ownerEmail ?: "", message, System.currentTimeMillis())
            .also { shares.add(it) }

    @Synchronized fun addState(id: String, name: String, supportNo: String = "", location: Boolean = false,
                               contactAllow: Boolean = false): State =
        State(id, name, supportNo, location, contactAllow).also { states.add(it) }

    @Synchronized fun addOperator(mobile: String, stateId: String, name: String, acName: String = "", psNumber: String = "",
                                  district: String = "", latitude: String = "", longitude: String = "", location: String = "",
                                  streamName: String = ""): Operator =
        Operator(mobile, stateId, name, acName, psNumber, district, latitude, longitude, location, streamName).also { operators.add(it) }

    private fun id() = (store.nextId++).toString()
    private fun cameraUrl() = "$mediaHost/$mediaApp/"
    private fun account(email: String) = accounts.find { same(it.email, email) }
    private fun camera(cameraId: String) = cameras.find { it.cameraId == cameraId.trim() }
    private fun newCamera(owner: String, d: Device, name: String, created: Long) =
        Camera(id(), d.deviceId, owner, name, d.streams, cameraUrl(), d.planName, d.planDays, created, d.ptz, d.is360, d.online)
            .also { cameras.add(it) }

    // The SOAP exchange

    private fun handle(ex: HttpExchange, path: String, methods: Set<String>) {
        val (status, text) = try {
            if (ex.requestMethod != "POST") 405 to fault("Sender", "Post a SOAP 1.2 request")
            else synchronized(this) { answer(path, methods, ex.requestBody.readBytes()) }
        } catch (e: Exception) {
            500 to fault("Receiver", e.toString())
        }
        HttpHost.reply(ex, status, text, "application/soap+xml; charset=utf-8")
    }

    private fun children(e: Element) = (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<Element>()

    private fun answer(path: String, methods: Set<String>, request: ByteArray): Pair<Int, String> {
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
            .parse(ByteArrayInputStream(request))
        val auth = doc.getElementsByTagNameNS("*", "AuthHeader").item(0) as Element?
        fun header(name: String) = auth?.getElementsByTagNameNS("*", name)?.item(0)?.textContent
        if (header("UserName") != authUser || header("Password") != authPassword)
            return 500 to fault("Sender", "Authentication failed: invalid UserName or Password in AuthHeader")
        val call = (doc.getElementsByTagNameNS("*", "Body").item(0) as Element?)?.let { children(it).firstOrNull() }
        val method = call?.localName ?: ""
        if (method !in methods) return 500 to fault("Sender", "Server did not recognize the web method '$method'")
        val params = children(call!!).associate { it.localName to it.textContent }
        calls.add(Call(path, method, params))
        val result = invoke(method) { params[it]?.trim() ?: "" }
        file?.let { save(it) }
        return 200 to envelope("<${method}Response xmlns=\"http://tempuri.org/\"><${method}Result>${esc(result)}" +
                "</${method}Result></${method}Response>")
    }

    private fun camJson(c: Camera) = mapOf("cameraname" to c.name, "cameraid" to c.cameraId, "streamname" to c.streams,
        "planname" to c.planName, "email" to c.ownerEmail, "cameraurl" to c.cameraUrl, "deviceid" to c.deviceId,
        "islive" to c.online, "callflag" to c.callFlag, "plandays" to c.planDays, "createdDate" to "/Date(${c.created})/",
        "isptz" to c.ptz, "is360" to c.is360)

    // The demo list's date goes to the screens as it is, and they read yyyy-MM-dd; its cameraurl holds the stream.
    private fun demoJson(c: Camera) = mapOf("cameraname" to c.name, "id" to c.cameraId, "planname" to c.planName,
        "email" to c.ownerEmail, "cameraurl" to c.cameraUrl + c.streams.first(), "device_id" to c.deviceId,
        "callflag" to c.callFlag, "createdDate" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(c.created)),
        "plandays" to c.planDays, "isptz" to c.ptz, "is360" to c.is360)

    /** The result text of method for the request params p. */
    private fun invoke(method: String, p: (String) -> String): String = when (method) {
        "GetcliInfo" -> if (account(p("email")) == null) "ERROR:Invalid email or Password"
            else json(mapOf("mainUrl" to (mainUrl ?: url), "prvsnUrl" to (mqttUrl ?: ""), "uname" to authUser, "apikey" to authPassword))
        "Login" -> account(p("email"))?.takeIf { it.password == p("password") }?.let { "SUCCESS:" + it.clientId }
            ?: "ERROR:Invalid email or password"
        "Register" -> when {
            !EMAIL.matches(p("email")) -> "ERROR:Please enter a valid email address"
            p("password").length < 6 -> "ERROR:Password must be at least 6 characters"
            account(p("email")) != null -> "ERROR:This email address is already registered"
            else -> "SUCCESS:" + addAccount(p("email"), p("password")).clientId
        }
        "GetOnOff" -> "SUCCESS:$getOnOff"
        "AndroidRegisterSubscribeId" -> (account(p("emailid"))?.let { a ->
            registrations.removeAll { it.secureId == p("secureid") }
            registrations.add(Registration(p("secureid"), p("subid"), a.email, a.clientId, p("alertflag")))
        } ?: false).toString()
        "AndroidUnRegisterSubscribeId" -> registrations.removeAll { it.secureId == p("secureid") }.toString()
        "GetCameraList" -> accounts.find { it.clientId == p("customerid") }
            ?.let { a -> "SUCCESS:" + json(cameras.filter { same(it.ownerEmail, a.email) }.map(::camJson)) }
            ?: "ERROR:Invalid customer id"
        "AddCamera" -> addCameraCall(p("customerid"), p("cameraname"), p("deviceid"))
        "Deletecameradetail" -> (camera(p("cameraid"))?.let { c ->
            shares.removeAll { it.cameraId == c.cameraId }
            cameras.remove(c)
        } ?: false).toString()
        "GetDemoCameraList" -> "SUCCESS:" + json(demoCameras.map(::demoJson))
        "GetCustomerShareCameraList" -> "SUCCESS:" + json(shares.filter { same(it.receiverEmail, p("userEmail")) }.mapNotNull { s ->
            camera(s.cameraId)?.let { c -> mapOf("cameraname" to c.name, "cameraid" to c.cameraId, "streamname" to c.streams,
                "sharingID" to s.sharingId, "cameraurl" to c.cameraUrl, "deviceid" to c.deviceId) }
        })
        "Getsharecameralist" -> camera(p("camID"))?.takeIf { same(it.ownerEmail, p("Uname")) }?.let { c ->
            "SUCCESS:" + json(shares.filter { it.cameraId == c.cameraId }
                .map { mapOf("receiver_emailID" to it.receiverEmail, "sharingID" to it.sharingId) })
        } ?: "ERROR:Camera not found"
        "AddSharingCamera" -> {
            val c = camera(p("cameraid"))
            val to = p("rec_email")
            when {
                c == null -> "ERROR:Camera not found"
                !EMAIL.matches(to) -> "ERROR:Please enter a valid email address"
                same(to, c.ownerEmail) -> "ERROR:You cannot share a camera with yourself"
                shares.any { it.cameraId == c.cameraId && same(it.receiverEmail, to) } -> "ERROR:This camera is already shared with $to"
                else -> {
                    shares.add(Share(id(), c.cameraId, to, p("senderemail"), p("txtmsg"), System.currentTimeMillis()))
                    "SUCCESS:Camera shared with $to"
                }
            }
        }
        "DeleteSharingcameradetail" -> shares.removeAll { it.sharingId == p("shareID") }.toString()
        "GetRecordingList" -> (camera(p("cameraid"))
            ?.takeIf { c ->
                same(c.ownerEmail, p("email")) || shares.any { it.cameraId == c.cameraId && same(it.receiverEmail, p("email")) }
            } ?: demoCameras.find { it.cameraId == p("cameraid").trim() })
            ?.let { c -> "SUCCESS:" + json(recordings.filter { it.cameraId == c.cameraId }.sortedBy { it.start }
                .map { mapOf("starting_time" to it.start, "ending_time" to it.end, "streamname" to it.stream) }) }
            ?: "ERROR:Camera not found"
        "getstatusVM" -> (cameras + demoCameras).any { p("streamname") in it.streams && it.online }.toString()
        "getstate" -> json(states.map { mapOf("id" to it.id, "statename" to it.name, "supportno" to it.supportNo,
            "location" to it.location.toString(), "contactallow" to it.contactAllow.toString()) })
        "getoperator" -> {
            val o = operators.find { mobile(it.mobile) == mobile(p("opcontact")) }
            json(when {
                o == null -> mapOf("status" to "ERROR", "statuscode" to "101", "msg" to "No operator is registered with this mobile number")
                o.stateId != p("stateid") ->
                    mapOf("status" to "ERROR", "statuscode" to "102", "msg" to "This mobile number is registered in another state")
                else -> mapOf("status" to "SUCCESS", "operatorname" to o.name, "acname" to o.acName, "psnumber" to o.psNumber,
                    "district" to o.district, "latitude" to o.latitude, "longitude" to o.longitude, "location" to o.location,
                    "streamname" to o.streamName)
            })
        }
        "adduser" -> {
            users.removeAll { mobile(it.mobile) == mobile(p("mobile")) }
            users.add(User(p("username"), p("mobile"), p("gcmid"))).toString()
        }
        "UpdateDistance" -> json(flatJson(p("strdata"))
            ?.let { distances.add(it); mapOf("status" to "SUCCESS", "msg" to "Distance updated") }
            ?: mapOf("status" to "ERROR", "msg" to "Invalid data"))
        else -> throw IllegalStateException(method)
    }

    private fun addCameraCall(customerId: String, name: String, deviceId: String): String {
        val a = accounts.find { it.clientId == customerId } ?: return "ERROR:Invalid customer id"
        val d = devices.find { same(it.deviceId, deviceId) } ?: return "ERROR:Invalid camera id"
        cameras.find { same(it.deviceId, deviceId) }?.let {
            return if (same(it.ownerEmail, a.email)) "ERROR:This camera is already added to your account"
            else "ERROR:This camera is already registered with another account"
        }
        val c = newCamera(a.email, d, name.ifEmpty { d.deviceId }, System.currentTimeMillis())
        return "SUCCESS:" + json(mapOf("cameraid" to c.cameraId, "streamname" to c.streams.firstOrNull().orEmpty(),
            "cameraurl" to c.cameraUrl))
    }
}
