package be.jalrovan.onvif.upnp;

import be.jalrovan.onvif.models.UPnPDevice;

/**
 * Told by UPnPExecutor of every request that answered or failed.
 */
public interface UPnPResponseListener {

    void onResponse(UPnPDevice device);

    /**
     * Same codes as the per-request listener: HTTP status or -1.
     */
    void onError(UPnPDevice device, int errorCode, String errorMessage);
}
