/*
 * Network settings as strings: networktype, IP, MAC address, netmask, gateway, fdnsip and sdnsip.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class NetworkInfo implements Serializable {
    public String networktype;
    public String ip;
    public String macaddress;
    public String netmask;
    public String gateway;
    public String fdnsip;
    public String sdnsip;
}
