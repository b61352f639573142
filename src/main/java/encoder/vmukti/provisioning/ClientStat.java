/*
 * Holds whether one client is up and its uuid, starting down with none.
 */
package encoder.vmukti.provisioning;

public class ClientStat {
    public boolean isUp;
    public String uuid;

    public ClientStat() {
        isUp = false;
        uuid = null;
    }
}
