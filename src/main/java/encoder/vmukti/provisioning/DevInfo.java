/*
 * Device versions, SD card size, remaining size and status, and serial number; fields start zero
 * or null.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class DevInfo implements Serializable {
    public int swVer;
    public int hwVer;
    public int publisherVer;
    public int provisioningVer;
    public int sdSize;
    public int sdleftSize;
    public String sdStatus;
    public String serialNo;
}
