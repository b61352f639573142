// Stand-in for the cloud camera that the app's VMqttClient (encoder.vmukti.provisioning) talks to through
// the MQTT broker. It subscribes to vmukti/VCam1_1/tx/+ and answers the VMsg requests that name its
// device id on vmukti/VCam1_1/rx/<client> (srcId 0, dstId = the request's srcId), from what it keeps:
// its AppSettings (bodies encoded and decoded with the app's own VUtil), a folder as its SD card, the
// talkback audio it was sent, reboots and factory defaults, and a broker it redirects clients to.
// Tests: CameraDevice(broker.url, "DEVICEID").also { it.settings = ...; it.sdCard = dir }.start(), then stop().
package standin

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.VMsg
import encoder.vmukti.provisioning.VUtil
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class CameraDevice(val brokerUrl: String, val deviceId: String) {

    /** What a get answers and a set replaces (PTZ positions included); its uuid is the device id. Until a test
     *  gives its own, a new camera's values in the ranges the app reads: its id as its name, IR-cut mode 1 (Auto). */
    @Volatile
    var settings: AppSettings = AppSettings(deviceId).apply { osdCfg.cont_1 = deviceId; displayCfg.ircutmode = 1 }
        set(value) {
            if (value.uuid.isNullOrEmpty()) value.uuid = deviceId
            field = value
        }

    /** What a factory default restores: a copy of settings taken at start() unless given before. */
    var factorySettings: AppSettings? = null

    /** The folder standing for the SD card; null is a camera without a card (empty listings). */
    var sdCard: File? = null
    var packetSize = 32 * 1024
    /** Pause before each file packet, so that a test can cancel a download midway. */
    var packetDelayMs = 0L
    /** False: the camera is unplugged; it answers nothing and shows down in group stats. */
    @Volatile
    var online = true

    /** The broker this camera now lives on when redirected; requests on its other brokers get type 12. */
    @Volatile
    var redirectUrl: String? = null
        private set
    @Volatile
    var reboots = 0
        private set
    @Volatile
    var factoryResets = 0
        private set
    /** Message type of each request that named this camera, in order. */
    val requests: MutableList<Int> = CopyOnWriteArrayList()
    /** SD-card paths (relative to sdCard) sent to the end, and those stopped by a cancel or a lost client. */
    val sentFiles: MutableList<String> = CopyOnWriteArrayList()
    val cancelledFiles: MutableList<String> = CopyOnWriteArrayList()
    @Volatile
    var talkbackPackets = 0
        private set
    private val audio = ByteArrayOutputStream()
    /** The talkback audio received: the bytes after each packet's uuid header (A-law, or "AAC@VMKT" and AAC). */
    val talkbackAudio: ByteArray get() = synchronized(audio) { audio.toByteArray() }

    private val links = CopyOnWriteArrayList<Link>()
    @Volatile
    private var worker: ExecutorService? = null
    /** Folder each client (by its id) listed last; a file request names a file in it. */
    private val cwd = ConcurrentHashMap<Int, String>()
    /** Last download of each client (by its id). */
    private val streams = ConcurrentHashMap<Int, Stream>()

    fun start(): CameraDevice {
        if (factorySettings == null) factorySettings = copy(settings)
        worker = Executors.newSingleThreadExecutor { Thread(it, "standin-camera-$deviceId").apply { isDaemon = true } }
        links.add(Link(brokerUrl).open())
        redirectUrl?.let { if (it != brokerUrl) links.add(Link(it).open()) }
        running.add(this)
        return this
    }

    /** From now on requests reaching it through another broker are answered with a redirect to url (null: back home). */
    fun redirectTo(url: String?): CameraDevice {
        redirectUrl = url
        if (url != null && worker != null && links.none { it.url == url }) links.add(Link(url).open())
        return this
    }

    fun stop() {
        running.remove(this)
        streams.values.forEach { it.cancelled = true }
        links.forEach { it.close() }
        links.clear()
        worker?.shutdownNow()
        worker = null
    }

    private fun handle(link: Link, topic: String, payload: ByteArray) {
        if (!online || !topic.startsWith(TX)) return
        val rx = RX + topic.substring(TX.length)
        // The will of a client dropped mid-download: "BYE:<client>:<device uuid>:<client id>".
        if (String(payload, Charsets.ISO_8859_1).startsWith("BYE:")) {
            val bye = String(payload, Charsets.UTF_8).split(":")
            if (bye.size >= 4 && bye[2] == deviceId) bye[3].toIntOrNull()?.let { streams[it]?.cancelled = true }
            return
        }
        if (payload.size < 16) return
        val m = try { VMsg.decode(payload) } catch (e: RuntimeException) { return }
        if (m.dstId != VMsg.ADDR_ID_CONF_SERVER) return
        val body = m.msg ?: ByteArray(0)
        val reply = { type: Int, data: ByteArray -> link.send(rx, m.srcId, type, data) }
        if (m.msgType == VMsg.MSG_TYPE_GET_GRP_STATS) {
            val group = nameOf(body)?.first ?: return
            val members = running.filter { it.settings.grUuid == group && (it.redirectUrl ?: it.brokerUrl) == link.url }
            if (members.firstOrNull { it.online } === this) {
                reply(m.msgType, (members.joinToString("") { statLine(it.deviceId, it.online) } + "\u0000").toByteArray())
            }
            return
        }
        val set = if (m.msgType == VMsg.MSG_TYPE_SET_CONFIG) VUtil.decode(body) ?: return else null
        val name = nameOf(body)
        if ((set?.uuid ?: name?.first) != deviceId) return
        requests.add(m.msgType)
        val home = redirectUrl ?: brokerUrl
        if (link.url != home && m.msgType != VMsg.MSG_TYPE_AUDIO && m.msgType != VMsg.MSG_TYPE_CANCEL_VIDEO_FILE) {
            reply(VMsg.MSG_TYPE_REDIRECT, "<mqttUrl name=$home />\u0000".toByteArray())
            return
        }
        val arg = name?.second ?: ""
        when (m.msgType) {
            VMsg.MSG_TYPE_GET_CONFIG -> reply(m.msgType, VUtil.encode(settings))
            VMsg.MSG_TYPE_SET_CONFIG -> settings = set!!
            VMsg.MSG_TYPE_GET_CLI_STATS -> reply(m.msgType, (statLine(deviceId, true) + "\u0000").toByteArray())
            VMsg.MSG_TYPE_FACTORY_DFLT -> {
                settings = copy(factorySettings ?: AppSettings(deviceId))
                factoryResets++
            }
            // A reboot here only ends downloads and counts; unlike a real camera restarting, it
            // keeps its broker connections and its settings.
            VMsg.MSG_TYPE_REBOOT -> {
                streams.values.forEach { it.cancelled = true }
                reboots++
            }
            VMsg.MSG_TYPE_AUDIO -> {
                val header = body.indexOf(0.toByte())
                synchronized(audio) { audio.write(body, header + 1, body.size - header - 1) }
                talkbackPackets++
            }
            VMsg.MSG_TYPE_GET_LIST -> {
                cwd[m.srcId] = arg
                // No trailing NUL: the app splits the text as it is. An empty folder gives an empty body,
                // which the app takes as a step back up.
                reply(m.msgType, listing(arg).toByteArray())
            }
            VMsg.MSG_TYPE_GET_VIDEO_FILE -> sendFile(link, rx, m.srcId, (cwd[m.srcId] ?: "") + arg)
            VMsg.MSG_TYPE_CANCEL_VIDEO_FILE -> {
                // The app's cancel reconnects under the same client id, so the download may already have
                // stopped on its will; it succeeds while the client's last download is unfinished.
                val stream = streams[m.srcId]?.takeIf { !it.done }
                stream?.cancelled = true
                reply(m.msgType, (if (stream != null) "cancel succeed" else "nothing to cancel").toByteArray())
            }
        }
    }

    /** "name:size," per entry of the folder, a folder with size 0 (the app shows one-character sizes as folders). */
    private fun listing(dir: String): String {
        val files = sdFile(dir)?.listFiles() ?: return ""
        return files.sortedBy { it.name }.joinToString("") { "${it.name}:${if (it.isDirectory) 0 else it.length()}," }
    }

    /**
     * A first type-53 packet holding the packet count (itself included) in decimal, then the file in
     * packets of packetSize; the app writes the file once it has counted them all.
     */
    private fun sendFile(link: Link, rx: String, client: Int, path: String) {
        val file = sdFile(path)?.takeIf { it.isFile } ?: return
        val stream = Stream(path)
        streams.put(client, stream)?.cancelled = true
        thread(isDaemon = true, name = "standin-camera-file-$deviceId") {
            try {
                var left = file.length()
                link.send(rx, client, VMsg.MSG_TYPE_GET_VIDEO_FILE, ((left + packetSize - 1) / packetSize + 1).toString().toByteArray())
                DataInputStream(file.inputStream()).use { ins ->
                    while (left > 0) {
                        if (stream.cancelled || !online) {
                            cancelledFiles.add(path)
                            return@thread
                        }
                        if (packetDelayMs > 0) Thread.sleep(packetDelayMs)
                        val packet = ByteArray(minOf(left, packetSize.toLong()).toInt())
                        ins.readFully(packet)
                        link.send(rx, client, VMsg.MSG_TYPE_GET_VIDEO_FILE, packet)
                        left -= packet.size
                    }
                }
                stream.done = true
                sentFiles.add(path)
            } catch (e: Exception) {
                cancelledFiles.add(path)
            }
        }
    }

    /** The file or folder at a path on the card, or null outside it or with no card. */
    private fun sdFile(path: String): File? {
        val root = sdCard?.canonicalFile ?: return null
        val file = File(root, path).canonicalFile
        return if (file == root || file.path.startsWith(root.path + File.separator)) file else null
    }

    private class Stream(val path: String) {
        @Volatile
        var cancelled = false
        @Volatile
        var done = false
    }

    /** One broker connection; requests are handled one at a time off paho's callback thread. */
    private inner class Link(val url: String) : MqttCallback {
        private val client = MqttClient(url, "standin-camera-$deviceId-" + seq.incrementAndGet(), MemoryPersistence())

        fun open(): Link {
            client.setCallback(this)
            client.connect(MqttConnectOptions().apply { isCleanSession = true; keepAliveInterval = 20 })
            client.subscribe(TX + "+", 2)
            return this
        }

        fun send(topic: String, dstId: Int, type: Int, body: ByteArray) {
            val m = VMsg()
            m.srcId = VMsg.ADDR_ID_CONF_SERVER
            m.dstId = dstId
            m.msgType = type
            m.msgLen = body.size
            m.msg = body
            client.publish(topic, VMsg.encode(m), 1, false)
        }

        fun close() {
            try {
                if (client.isConnected) client.disconnect()
                client.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            val payload = message.payload
            try {
                worker?.execute {
                    try {
                        handle(this, topic, payload)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // stopped meanwhile
            }
        }

        override fun connectionLost(cause: Throwable?) {}

        override fun deliveryComplete(token: IMqttDeliveryToken?) {}
    }

    companion object {
        const val TX = "vmukti/VCam1_1/tx/"
        const val RX = "vmukti/VCam1_1/rx/"
        private val seq = AtomicInteger()
        private val running = CopyOnWriteArrayList<CameraDevice>()

        /** A settings object of its own, through the app's encoding. */
        fun copy(settings: AppSettings): AppSettings = VUtil.decode(VUtil.encode(settings))!!

        private fun statLine(uuid: String, up: Boolean) = "<field name=\"$uuid\" value=\"${if (up) 1 else 0}\" />\n"

        /** The name and the text after its first comma in "<uuid name=X >", "<uuid name=X />" or "<uuid name=X,arg>". */
        private fun nameOf(body: ByteArray): Pair<String, String>? {
            val text = String(body, Charsets.UTF_8).substringBefore('\u0000')
            val start = text.indexOf("name=")
            val end = text.lastIndexOf('>')
            if (start < 0 || end < start) return null
            val name = text.substring(start + 5, end).removeSuffix(" /").removeSuffix(" ")
            return name.substringBefore(',') to name.substringAfter(',', "")
        }

        /** Runs a camera on its own: args <broker url> <device id> [sd-card folder]; runs until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val cam = CameraDevice(args[0], args[1]).also { if (args.size > 2) it.sdCard = File(args[2]) }.start()
            println("Camera ${cam.deviceId} on ${cam.brokerUrl}")
            Thread.currentThread().join()
        }
    }
}
