// Stand-in for the local camera's discovery answer on UDP port 24218 (part of CameraLocal): to the probe
// that CameraListingActivity.getProCameraList broadcasts (16 bytes, a8 01 then zeros) it answers to the
// sender a8 02 and 14 zero bytes, then its state as text: ip=..;netmask=..;gateway=..;mac=..;uuid=..;
// name=..;firmware=..;port=..; (ProCameraListReceiver takes the first 192.x.y.z address in it).
// Binds HttpHost.address, so the app's broadcast address must be that address (Robolectric's DhcpInfo with
// ipAddress 127.0.0.1 and netmask 255.255.255.255).
package standin

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import kotlin.concurrent.thread

class CameraLocalUdp(private val cam: CameraLocal, private val port: Int) {
    private lateinit var socket: DatagramSocket
    /** Probes answered so far. */
    @Volatile var probes = 0
        private set

    fun start() {
        socket = DatagramSocket(InetSocketAddress(HttpHost.address, port))
        thread(isDaemon = true, name = "CameraLocalUdp") {
            val buf = ByteArray(1500)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketException) {
                    break
                }
                if (packet.length < 2 || buf[0] != 0xa8.toByte() || buf[1] != 0x01.toByte()) continue
                probes++
                val text = with(cam) {
                    "ip=$ip;netmask=$netmask;gateway=$gateway;mac=$mac;uuid=$uuid;name=$overlayName;firmware=$firmware;port=${cam.port};"
                }.toByteArray(Charsets.UTF_8)
                val reply = ByteArray(16 + text.size)
                reply[0] = 0xa8.toByte()
                reply[1] = 0x02
                text.copyInto(reply, 16)
                socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }
    }

    fun stop() = socket.close()
}
