/*
 * Holds one device's description-document URL, fixed at construction, and four information
 * strings. These stay null until UPnPExecutor fills them from the document's friendlyName,
 * manufacturer, modelName and serialNumber elements; an element the document lacks leaves its
 * field null.
 */
package be.jalrovan.onvif.models;

/**
 * A UPnP device, known by the URL of its description document; the information fields are filled
 * from that document.
 */
public class UPnPDevice {

    private final String location;
    /**
     * UPnPExecutor sets these on its worker thread before it calls its listeners with this object.
     */
    private String friendlyName;
    private String manufacturer;
    private String modelName;
    private String serialNumber;

    public UPnPDevice(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
