// Stand-in launcher for the MQTT broker that the app's provisioning client (VMqttClient) reaches through
// the login's mqttUrl and the per-camera redirect URL: runs Debian's mosquitto on a free port on 127.0.0.1
// with a generated config, plain tcp, anonymous. Tests: `val broker = Broker.start()`, `broker.url`, `broker.stop()`.
package standin

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class Broker private constructor(val port: Int, private val dir: File, private val process: Process) {

    /** The address VMqttClient takes (tcp:// means no TLS there). */
    val url: String get() = "tcp://127.0.0.1:$port"

    fun stop() {
        running.remove(this)
        process.destroy()
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor()
        }
        dir.deleteRecursively()
    }

    companion object {
        var mosquitto = "/usr/sbin/mosquitto"
        private val running = CopyOnWriteArrayList<Broker>()

        init {
            Runtime.getRuntime().addShutdownHook(Thread { running.forEach { it.stop() } })
        }

        /** Starts mosquitto on port (a free one by default) and returns once it accepts connections. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = freePort()): Broker {
            val dir = Files.createTempDirectory("standin-mosquitto").toFile()
            val conf = File(dir, "mosquitto.conf")
            // "user" matters only when run as root: mosquitto then stays this user instead of switching.
            conf.writeText("listener $port 127.0.0.1\nallow_anonymous true\npersistence false\n" +
                    "user ${System.getProperty("user.name")}\n")
            val log = File(dir, "mosquitto.log")
            val process = ProcessBuilder(mosquitto, "-c", conf.path)
                .redirectErrorStream(true).redirectOutput(log).start()
            val broker = Broker(port, dir, process)
            running.add(broker)
            val deadline = System.currentTimeMillis() + 10000
            while (true) {
                try {
                    Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) }
                    return broker
                } catch (e: IOException) {
                    if (!process.isAlive || System.currentTimeMillis() > deadline) {
                        val out = if (log.exists()) log.readText() else ""
                        broker.stop()
                        throw IllegalStateException("mosquitto did not start on port $port: $out", e)
                    }
                    Thread.sleep(50)
                }
            }
        }

        fun freePort(): Int = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

        /** Runs a broker on its own: args [port]; prints its URL and runs until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val broker = start(args.firstOrNull()?.toInt() ?: freePort())
            println("MQTT broker: " + broker.url)
            broker.process.waitFor()
        }
    }
}
