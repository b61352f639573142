package be.jalrovan.onvif.upnp;

import be.jalrovan.onvif.models.UPnPDevice;

/**
 * Acts as its own response listener for the executor, so executor callbacks land in onError and
 * onResponse below; onError forwards to responseListener, onResponse currently drops them.
 */
public class UPnPManager implements UPnPResponseListener {

    public static final String TAG = UPnPManager.class.getSimpleName();

    private UPnPResponseListener responseListener;
    private UPnPExecutor executor;

    public UPnPManager() {
        this(null);
    }

    /**
     * The executor is built with this manager, not with responseListener, so setting a listener
     * later does not change where the executor reports.
     */
    private UPnPManager(UPnPResponseListener responseListener) {
        this.responseListener = responseListener;
        this.executor = new UPnPExecutor(this);
    }

    /**
     * Errors are forwarded to responseListener when one is set.
     */
    @Override
    public void onError(final UPnPDevice device, final int errorCode, final String errorMessage) {
        if (responseListener != null) {
            responseListener.onError(device, errorCode, errorMessage);
        }
    }

    public void getDeviceInformation(UPnPDevice device, UPnPDeviceInformationListener listener) {
        executor.getDeviceInformation(device, listener);
    }

    /**
     * Responses are swallowed here; they are not forwarded to responseListener.
     */
    @Override
    public void onResponse(final UPnPDevice device) {
    }


    public void setResponseListener(UPnPResponseListener listener) {
        this.responseListener = listener;
    }

}
