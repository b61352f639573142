/*
 * Wraps one private SharedPreferences file holding account details, alert schedule, server
 * addresses and per-camera settings. Each property or get/set pair maps to one key, and getters
 * fall back to a fixed default when the key is absent. Every write goes through apply(), which
 * updates the in-memory map at once and saves to disk in the background. Per-device entries build
 * their keys from a UUID or a counter, and the companion hands out one cached instance.
 */
package com.belremex.utils

import android.content.Context
import android.content.SharedPreferences
import com.belremex.activities.utils.Constants

class SharedPrefObject(context: Context) {

    /**
     * The file name comes from the companion's APP_SHARED_PREF, so every instance reads and writes
     * the same store.
     */
    private val pref: SharedPreferences = context.getSharedPreferences(APP_SHARED_PREF, Context.MODE_PRIVATE)

    val clientId: String
        get() = pref.getString("clientID", "")!!

    fun SetClientId(strClientId: String) {
        pref.edit().putString("clientID", strClientId).apply()

    }

    fun removeAllPref() {
        pref.edit().clear().apply()
    }

    fun setP2PMode(islow: Boolean, uuid: String) {
        // Each UUID gets its own key, for example uuid "A1" gives "p2pA1". An unknown UUID reads
        // back as false.
        val key = "p2p$uuid"
        // The remove and the put are two separate edits applied in order, so the key ends up
        // holding islow.
        pref.edit().remove(key).apply()
        pref.edit().putBoolean(key, islow).apply()

    }

    fun getP2PMode(uuid: String): Boolean {
        val key = "p2p$uuid"
        return pref.getBoolean(key, false)
    }

    fun removeP2PMode(uuid: String) {
        val key = "p2p$uuid"
        pref.edit().remove(key).apply()
    }

    fun setSWVerProvisioning(p2p: Int, uuid: String) {
        // For uuid "A1" the key is "SwVerA1". getSWVerProvisioning returns 0 until a value has
        // been stored.
        val key = "SwVer$uuid"
        pref.edit().remove(key).apply()
        pref.edit().putInt(key, p2p).apply()
    }

    fun getSWVerProvisioning(uuid: String): Int {
        val key = "SwVer$uuid"
        return pref.getInt(key, 0)
    }

    fun removeSWVerProvisioning(uuid: String) {
        val key = "SwVer$uuid"
        pref.edit().remove(key).apply()
    }

    fun setCamraDevId(camraDeviceId: String, cnt: Int) {
        // The counter picks the slot, so cnt 2 writes "camDevId_2". Reading an unused slot gives
        // "".
        pref.edit().putString("camDevId_$cnt", camraDeviceId).apply()
    }

    fun getCamraDevId(cnt: Int): String? {
        return pref.getString("camDevId_$cnt", "")
    }

    fun setRedirectMqttUrlUUIDWise(uuid: String, mqttRedirectUrl: String) {
        // The UUID comes first here, so "A1" gives "A1ReMQTTURL".
        val key = "${uuid}ReMQTTURL"
        pref.edit().putString(key, mqttRedirectUrl).apply()
    }

    fun getRedirectMqttUrlUUIDWise(uuid: String): String {
        val key = "${uuid}ReMQTTURL"
        // When no redirect was stored for this UUID, the address built by Constants.atHost from
        // the configured MQTT address is returned instead.
        return pref.getString(key, Constants.atHost(VmuktiConfig.MQTT_ADDR))!!
    }

    fun _removeCamId(uuid: String) {
        // Removes the entry stored under the bare UUID, which is the same entry as
        // setAddCameraView and removeAddCameraView.
        pref.edit().remove(uuid).apply()
    }

    fun setAddCameraView(uuid: String) {
        pref.edit().putString(uuid, "set").apply()
    }

    fun getAddCameraView(uuid: String): String? {
        // Returns "set" once setAddCameraView has run for this UUID, and null otherwise.
        return pref.getString(uuid, null)
    }

    fun removeAddCameraView(uuid: String) {
        pref.edit().remove(uuid).apply()
    }

    fun setRegID(regId: String?) {
        pref.edit().putString("regId", regId).apply()
    }

    fun RegID(): String? {
        return pref.getString("regId", "")
    }

    var email: String?
        get() = pref.getString("email", "")
        set(email) {
            pref.edit().putString("email", email).apply()
        }

    var password: String?
        get() = pref.getString("password", "")
        set(password) {
            pref.edit().putString("password", password).apply()
        }

    var streamServer: String?
        get() = pref.getString("streamserver", "")
        set(streamServer) {
            pref.edit().putString("streamserver", streamServer).apply()
        }

    var planName: String?
        get() = pref.getString("plan_name", "")
        set(planName) {
            pref.edit().putString("plan_name", planName).apply()
        }

    var accountAlert: Boolean
        get() = pref.getBoolean("Acc_alert", false)
        set(alert_types) {
            pref.edit().remove("Acc_alert").apply()
            pref.edit().putBoolean("Acc_alert", alert_types).apply()
        }

    var selectedDays: String?
        get() = pref.getString("Sel_Days", "")
        set(alert_types) {
            pref.edit().remove("Sel_Days").apply()
            pref.edit().putString("Sel_Days", alert_types).apply()
        }

    var starttime: String?
        get() = pref.getString("Start_Time", "12:00 AM")
        set(alert_types) {
            pref.edit().remove("Start_Time").apply()
            pref.edit().putString("Start_Time", alert_types).apply()
        }

    var endtime: String?
        get() = pref.getString("End_Time", "11:59 PM")
        set(alert_types) {
            pref.edit().remove("End_Time").apply()
            pref.edit().putString("End_Time", alert_types).apply()
        }


    fun clearPreference() {
        // Does the same as removeAllPref: every key is wiped, including credentials and all
        // per-UUID entries.
        pref.edit().clear().apply()

    }

    var camCount: Int
        get() = pref.getInt("CamCount", 0)
        set(count) {
            pref.edit().putInt("CamCount", count).apply()
        }

    var mqttUrl: String?
        get() = pref.getString("MQTTURL", "")
        set(count) {
            pref.edit().putString("MQTTURL", count).apply()
        }

    var headerUserName: String?
        get() = pref.getString("header_username", "")
        set(headerusername) {
            pref.edit().putString("header_username", headerusername).apply()
        }

    var headerPassword: String?
        get() = pref.getString("header_password", "")
        set(headerPassword) {
            pref.edit().putString("header_password", headerPassword).apply()
        }

    var mainUrl: String?
        get() = pref.getString("main_url", Constants.BASEURLASMX)
        set(headerurl) {
            pref.edit().putString("main_url", headerurl).apply()
        }

    var applyForallCamera: Boolean
        get() = pref.getBoolean("ApplyForallCamera", false)
        set(`val`) {
            pref.edit().putBoolean("ApplyForallCamera", `val`).apply()
        }

    companion object {
        private var APP_SHARED_PREF = "org.vmukti"
        private val APP_SHARED_PREF_GCM = "org.vmukti.gcm"
        /**
         * This is public and writable. If it is set to null, the next newInstance call builds a
         * fresh wrapper.
         */
        var prefObject: SharedPrefObject? = null

        // Lazily creates the shared instance on first use
        fun newInstance(context: Context): SharedPrefObject {
            // Only the first Context is kept. Contexts passed on later calls are ignored while the
            // cached instance exists.
            if (prefObject == null) {
                prefObject = SharedPrefObject(context)
            }
            return prefObject as SharedPrefObject
        }
    }

}
