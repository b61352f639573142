package be.jalrovan.onvif.listeners;

import java.util.List;

import be.jalrovan.onvif.models.Device;

/**
 * Told by DiscoveryManager when a discovery starts and, once its timeout ends, of the devices that
 * answered.
 */
public interface DiscoveryListener {

    void onDiscoveryStarted();

    /**
     * Called once per discovery, after the timeout; the list may be empty.
     */
    void onDevicesFound(List<Device> devices);
}
