// Stand-in for the network-tools subnet scanner (com.stealthcopter.networktools.SubnetDevices): tries every
// address of the /24 around this device's IPv4 address (or around the host named by the setting
// belremex.host, when set) with InetAddress.isReachable, and reports each host that answers, then the
// whole list, on the main thread.
package com.stealthcopter.networktools;

import android.os.Handler;
import android.os.Looper;

import com.stealthcopter.networktools.subnet.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SubnetDevices {

    private static final int TIMEOUT_MS = 1000;
    private static final int THREADS = 32;

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    /** The first three bytes of the scanned /24, or null when no address is known. */
    private final byte[] prefix;

    private SubnetDevices(byte[] prefix) {
        this.prefix = prefix;
    }

    /**
     * When no IPv4 address is found, this stub still returns a scanner whose scan reports an empty
     * list, while the library's fromLocalAddress throws.
     */
    public static SubnetDevices fromLocalAddress() {
        byte[] address = null;
        String host = System.getProperty("belremex.host");
        try {
            if (host != null && !host.isEmpty()) {
                address = InetAddress.getByName(host).getAddress();
            } else {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback()) continue;
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        if (a instanceof Inet4Address && a.isSiteLocalAddress()) {
                            address = a.getAddress();
                            break;
                        }
                    }
                    if (address != null) break;
                }
            }
        } catch (Exception e) {
            address = null;
        }
        return new SubnetDevices(address == null || address.length != 4 ? null : new byte[]{address[0], address[1], address[2]});
    }

    public SubnetDevices findDevices(final OnSubnetDeviceFound listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final ArrayList<Device> found = new ArrayList<>();
            if (prefix != null) {
                ExecutorService pool = Executors.newFixedThreadPool(THREADS);
                for (int i = 1; i < 255; i++) {
                    final byte[] ip = {prefix[0], prefix[1], prefix[2], (byte) i};
                    pool.execute(() -> {
                        try {
                            InetAddress a = InetAddress.getByAddress(ip);
                            if (!a.isReachable(TIMEOUT_MS)) return;
                            // The address text also serves as the host name, where the library's
                            // Device looks the name up.
                            final Device device = new Device(a.getHostAddress(), a.getHostAddress(), macOf(a.getHostAddress()));
                            synchronized (found) {
                                found.add(device);
                            }
                            // Callbacks are posted to the main thread here, while the library
                            // calls its listener from its scanning threads.
                            main.post(() -> listener.onDeviceFound(device));
                        } catch (Exception ignored) {
                            // not reachable
                        }
                    });
                }
                pool.shutdown();
                try {
                    pool.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            final ArrayList<Device> all;
            synchronized (found) {
                all = new ArrayList<>(found);
            }
            main.post(() -> listener.onFinished(all));
        }, "SubnetDevices").start();
        return this;
    }

    /** The MAC address the kernel's ARP table holds for ip, or null. */
    private static String macOf(String ip) {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && cols[0].equals(ip) && !cols[3].equals("00:00:00:00:00:00")) return cols[3];
            }
        } catch (Exception ignored) {
            // no ARP table readable here
        }
        return null;
    }
}
