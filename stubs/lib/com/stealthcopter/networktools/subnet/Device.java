// Part of the network-tools stand-in (com.stealthcopter.networktools.subnet.Device): a host found by
// SubnetDevices: its address, its name (the address as text, no reverse lookup) and its MAC address when
// the ARP table holds it (else null).
package com.stealthcopter.networktools.subnet;

public class Device {
    public String ip;
    public String hostname;
    public String mac;

    public Device(String ip, String hostname, String mac) {
        this.ip = ip;
        this.hostname = hostname;
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "Device{ip='" + ip + "', hostname='" + hostname + "', mac='" + mac + "'}";
    }
}
