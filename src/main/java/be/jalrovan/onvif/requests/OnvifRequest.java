package be.jalrovan.onvif.requests;

import be.jalrovan.onvif.models.OnvifType;

/**
 * An ONVIF request: its kind and the SOAP body element it sends.
 */
public interface OnvifRequest {

    OnvifType getType();

    /**
     * Only the body element, as the class comment states.
     */
    String getXml();
}
