package be.jalrovan.onvif.models;

/**
 * A device found by discovery; hostName is "http://" and the host of its service address.
 */
public class Device {

    private final String hostName;

    /**
     * Addresses on the same host give equal host names.
     */
    public Device(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
}
