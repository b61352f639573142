package encoder.vmukti.provisioning;

import java.util.List;

// Java, so that the implementations may take the stats as List<*> or MutableList<*>.
public interface OnAppSettingsListener {

    AppSettings onGetSettings();
    void onSetSettings(AppSettings settings);
    /**
     * Left raw: a type argument here would fix the element type an override must declare.
     */
    void onGroupStats(List stats);
    void onServerRestart();
    void onDisconnect();
    void onRedirect(String mqttUrl);
    void onAlarm(String uuid);
}
