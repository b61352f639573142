package be.jalrovan.onvif.models;

/**
 * The kinds of ONVIF request.
 */
public enum OnvifType {
    /**
     * The only value, so getType always returns this.
     */
    GET_DEVICE_INFORMATION
}
