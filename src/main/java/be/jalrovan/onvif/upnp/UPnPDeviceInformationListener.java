package be.jalrovan.onvif.upnp;

import be.jalrovan.onvif.models.UPnPDevice;

/**
 * Receives the device once its description has been read, or the failure.
 */
public interface UPnPDeviceInformationListener {

    void onDeviceInformationReceived(UPnPDevice device);

    /**
     * errorCode is the HTTP status, or -1 when no response was read.
     */
    void onError(UPnPDevice device, int errorCode, String errorMessage);
}
