package be.jalrovan.onvif.listeners;

/**
 * The listener a GetDeviceInformationRequest holds and hands back through getListener. Nothing in
 * the app sends ONVIF requests, so it declares no callback.
 */
public interface OnvifDeviceInformationListener {
}
