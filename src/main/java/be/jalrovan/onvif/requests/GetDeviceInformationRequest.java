/*
 * Builds the ONVIF device-service GetDeviceInformation request. getType tags it as
 * GET_DEVICE_INFORMATION, and getXml supplies a fixed, empty body element in the device WSDL
 * namespace. The listener given at construction is kept for whatever handles the reply.
 */
package be.jalrovan.onvif.requests;

import be.jalrovan.onvif.listeners.OnvifDeviceInformationListener;
import be.jalrovan.onvif.models.OnvifType;

public class GetDeviceInformationRequest implements OnvifRequest {

    public static final String TAG = GetDeviceInformationRequest.class.getSimpleName();

    private final OnvifDeviceInformationListener listener;

    public GetDeviceInformationRequest(OnvifDeviceInformationListener listener) {
        this.listener = listener;
    }

    public OnvifDeviceInformationListener getListener() {
        return listener;
    }

    @Override
    public OnvifType getType() {
        return OnvifType.GET_DEVICE_INFORMATION;
    }

    @Override
    public String getXml() {
        return "<GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"></GetDeviceInformation>";
    }

}
