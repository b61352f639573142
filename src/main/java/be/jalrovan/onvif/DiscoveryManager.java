/*
 * Finds ONVIF video devices on the local network with one WS-Discovery probe. discover starts a
 * worker thread that calls onDiscoveryStarted and then probe. probe sends the message built by
 * probeMessage and reads replies until discoveryTimeout has passed, and hostNames turns each reply
 * into host names. A map keyed by those names keeps one Device per host, and the resulting list
 * goes to onDevicesFound on the same worker thread. discoveryTimeout is the only state kept
 * between calls; probe reads it when it starts its clock.
 */
package be.jalrovan.onvif;

import android.util.Log;

import com.belremex.activities.utils.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import be.jalrovan.onvif.listeners.DiscoveryListener;
import be.jalrovan.onvif.models.Device;

/**
 * ONVIF WS-Discovery: multicasts a Probe for network video transmitters and collects the
 * ProbeMatches that come back within the timeout. Runs on its own thread; the listener is called
 * from there, with each device once.
 */
public class DiscoveryManager {

    public static final String TAG = DiscoveryManager.class.getSimpleName();

    /**
     * This is the WS-Discovery multicast group and port. Constants.atHost may replace the host
     * with the belremex.host property but keeps port 3702, and the probe then goes to that one
     * machine.
     */
    private static final String MULTICAST_ADDRESS = "soap.udp://239.255.255.250:3702";
    private static final Pattern XADDRS = Pattern.compile("<(?:[\\w-]+:)?XAddrs>([^<]*)</(?:[\\w-]+:)?XAddrs>");

    /**
     * Milliseconds to wait for replies. A value of zero or less makes probe stop right after
     * sending and return an empty list.
     */
    private int discoveryTimeout = 10000;

    public void setDiscoveryTimeout(int timeoutMs) {
        this.discoveryTimeout = timeoutMs;
    }

    public void discover(final DiscoveryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDiscoveryStarted();
                listener.onDevicesFound(probe());
            }
        }, TAG).start();
    }

    private List<Device> probe() {
        Map<String, Device> devices = new LinkedHashMap<>();
        DatagramSocket socket = null;
        try {
            URI to = URI.create(Constants.atHost(MULTICAST_ADDRESS));
            byte[] probe = probeMessage().getBytes(StandardCharsets.UTF_8);
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(to.getHost()), to.getPort()));

            long deadline = System.currentTimeMillis() + discoveryTimeout;
            // 65535 bytes fits any UDP datagram. The buffer is reused, and packet.getLength limits
            // each decode, so bytes left from a longer earlier reply are ignored.
            byte[] buffer = new byte[65535];
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                // The left <= 0 check above keeps this value above zero, because a socket timeout
                // of 0 would let receive block with no limit.
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String reply = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                for (String hostName : hostNames(reply)) {
                    if (!devices.containsKey(hostName)) {
                        devices.put(hostName, new Device(hostName));
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // A failure ends collection early, but the devices gathered so far are still returned.
            Log.e(TAG, "Discovery failed : " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return new ArrayList<>(devices.values());
    }

    /** "http://host" of every service address in a ProbeMatches reply. */
    private static List<String> hostNames(String reply) {
        List<String> names = new ArrayList<>();
        // A reply that lacks the text ProbeMatch adds nothing, even if it carries XAddrs.
        if (!reply.contains("ProbeMatch")) {
            return names;
        }
        Matcher matcher = XADDRS.matcher(reply);
        while (matcher.find()) {
            for (String xAddr : matcher.group(1).trim().split("\\s+")) {
                try {
                    String host = URI.create(xAddr).getHost();
                    if (host != null) {
                        names.add("http://" + host);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Bad XAddr : " + xAddr);
                }
            }
        }
        return names;
    }

    private static String probeMessage() {
        // Each call gets a fresh random MessageID, and Types asks only for devices of type
        // dn:NetworkVideoTransmitter.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<s:Header>"
                + "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID>"
                + "<a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>"
                + "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>"
                + "</s:Header>"
                + "<s:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></s:Body>"
                + "</s:Envelope>";
    }
}
