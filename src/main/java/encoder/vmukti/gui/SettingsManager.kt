/*
 * Keeps the app's encoder, camera, network and setup-state values in an Android SharedPreferences
 * file named "settings" and exposes each one as a typed property. Each getter reads its key with a
 * fixed default, and each setter writes one key and calls commit(). Instances come from
 * SettingsManager[context] in the companion, which opens the private preferences file and injects
 * it through setSharedPrefernces. Every accessor dereferences that field with !!, so a manager
 * built with the plain constructor throws until a file is set. String lists are stored as JSON
 * array text and rebuilt on read. appSettings gathers the values into an AppSettings object or
 * writes one back and marks the device configured, isSame compares two such objects, and
 * checkSDcardExist probes a file path to choose VmuktiConfig.STORAGE_PATH.
 */
package encoder.vmukti.gui

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.util.Log

import encoder.vmukti.provisioningLocal.AppSettings
import encoder.vmukti.services.VmuktiConfig

import java.io.File
import java.io.IOException
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

class SettingsManager {
    /**
     * The preferences file behind every property and method; it stays null until
     * setSharedPrefernces runs, and any access before that throws NullPointerException.
     */
    private var mSharedPref: SharedPreferences? = null

    /**
     * Reads true until setFistTime has stored false.
     */
    val isFirstTime: Boolean
        get() = mSharedPref!!.getBoolean(IS_FIRST_TIME, true)

    /**
     * Reads false until setConfigured stores true; the appSettings setter calls setConfigured as
     * its last step.
     */
    val isConfigured: Boolean
        get() = mSharedPref!!.getBoolean(IS_CONFIGURED, false)

    /**
     * Defaults to enabled; only enableAudio writes this key.
     */
    val isAudioEnabled: Boolean
        get() = mSharedPref!!.getBoolean(ENABLE_AUDIO, true)

    /**
     * When the key has never been written, the getter returns the fixed host default, so callers
     * always get a non-empty host.
     */
    var serverIp: String
        get() = mSharedPref!!.getString(SERVER_IP, "www.google.com")!!
        set(serverIp) {
            val editor = mSharedPref!!.edit()
            editor.putString(SERVER_IP, serverIp)
            // commit() writes synchronously and returns whether the write reached disk, but the
            // result is dropped here and in every other setter, so a failed write goes unnoticed.
            editor.commit()
        }

    /**
     * Nullable, and its default is read from VmuktiConfig.STORAGE_PATH on each call, so a path
     * chosen by checkSDcardExist becomes the result for anyone who never stored one.
     */
    var storagePath: String?
        get() = mSharedPref!!.getString(STORAGE_PATH, VmuktiConfig.STORAGE_PATH)
        set(storagePath) {
            val editor = mSharedPref!!.edit()
            // In SharedPreferences, putString with null removes the key, so storing null makes
            // later reads fall back to VmuktiConfig.STORAGE_PATH.
            editor.putString(STORAGE_PATH, storagePath)
            editor.commit()
        }

    /**
     * Defaults to an empty string when no stream name has been saved.
     */
    var streamName: String
        get() = mSharedPref!!.getString(STREAM_NAME, "")!!
        set(streamName) {
            val editor = mSharedPref!!.edit()
            editor.putString(STREAM_NAME, streamName)
            editor.commit()
        }

    /**
     * Defaults to 80 when no port has been stored.
     */
    var serverPort: Int
        get() = mSharedPref!!.getInt(SERVER_PORT, 80)
        set(serverPort) {
            val editor = mSharedPref!!.edit()
            editor.putInt(SERVER_PORT, serverPort)
            editor.commit()
        }

    /**
     * The record and publish pairs keep separate keys and defaults: record reads 7 and 70, and
     * publish reads 6 and 70.
     */
    var fpsRecord: Int
        get() = mSharedPref!!.getInt(FPS_RECORD, 7)
        set(fps) {
            val editor = mSharedPref!!.edit()
            editor.putInt(FPS_RECORD, fps)
            editor.commit()
        }

    var bitrateRecord: Int
        get() = mSharedPref!!.getInt(BITRATE_RECORD, 70)
        set(bitrate) {
            val editor = mSharedPref!!.edit()
            editor.putInt(BITRATE_RECORD, bitrate)
            editor.commit()
        }

    var fpsPublish: Int
        get() = mSharedPref!!.getInt(FPS_PUBLISH, 6)
        set(fps) {
            val editor = mSharedPref!!.edit()
            editor.putInt(FPS_PUBLISH, fps)
            editor.commit()
        }

    var bitratePublish: Int
        get() = mSharedPref!!.getInt(BITRATE_PUBLISH, 70)
        set(bitrate) {
            val editor = mSharedPref!!.edit()
            editor.putInt(BITRATE_PUBLISH, bitrate)
            editor.commit()
        }

    var wifiSsid: String
        get() = mSharedPref!!.getString(WIFI_SSID, "CameraLink")!!
        set(wifiSsid) {
            val editor = mSharedPref!!.edit()
            editor.putString(WIFI_SSID, wifiSsid)
            editor.commit()
        }

    var wifiPass: String
        get() = mSharedPref!!.getString(WIFI_PASS, "WIFI_PASSWORD_PLACEHOLDER")!!
        set(wifiPass) {
            val editor = mSharedPref!!.edit()
            editor.putString(WIFI_PASS, wifiPass)
            editor.commit()
        }

    var rtmpApp: String
        get() = mSharedPref!!.getString(RTMP_APP, "air.com.me.broadcast.broadcaster")!!
        set(rtmpApp) {
            val editor = mSharedPref!!.edit()
            editor.putString(RTMP_APP, rtmpApp)
            editor.commit()
        }

    /**
     * Stored as plain int codes with defaults of 0 for record and 1 for publish; nothing here
     * checks them against the resolution lists.
     */
    var recordRes: Int
        get() = mSharedPref!!.getInt(RECORD_RESOLUTION, 0)
        set(res) {
            val editor = mSharedPref!!.edit()
            editor.putInt(RECORD_RESOLUTION, res)
            editor.commit()
        }

    var publishRes: Int
        get() = mSharedPref!!.getInt(PUBLISH_RESOLUTION, 1)
        set(res) {
            val editor = mSharedPref!!.edit()
            editor.putInt(PUBLISH_RESOLUTION, res)
            editor.commit()
        }

    /**
     * The codec and H.264 values are int codes with their own defaults. videoCodec and audioCodec
     * are not part of AppSettings, so only these setters change them.
     */
    var videoCodec: Int
        get() = mSharedPref!!.getInt(VIDEO_CODEC, 2)
        set(codec) {
            val editor = mSharedPref!!.edit()
            editor.putInt(VIDEO_CODEC, codec)
            editor.commit()
        }

    var audioCodec: Int
        get() = mSharedPref!!.getInt(AUDIO_CODEC, 3)
        set(codec) {
            val editor = mSharedPref!!.edit()
            editor.putInt(AUDIO_CODEC, codec)
            editor.commit()
        }

    var h264Preset: Int
        get() = mSharedPref!!.getInt(H264_PRESET, 1)
        set(preset) {
            val editor = mSharedPref!!.edit()
            editor.putInt(H264_PRESET, preset)
            editor.commit()
        }

    var h264RateControl: Int
        get() = mSharedPref!!.getInt(H264_RATE_CONTROL, 0)
        set(rate_control) {
            val editor = mSharedPref!!.edit()
            editor.putInt(H264_RATE_CONTROL, rate_control)
            editor.commit()
        }

    /**
     * Camera selection, zoom and exposure are int codes that default to 0, 0 and 70.
     */
    var cameraId: Int
        get() = mSharedPref!!.getInt(CAMERA_ID, 0)
        set(cameraId) {
            val editor = mSharedPref!!.edit()
            editor.putInt(CAMERA_ID, cameraId)
            editor.commit()
        }

    var cameraZoom: Int
        get() = mSharedPref!!.getInt(CAMERA_ZOOM, 0)
        set(zoom) {
            val editor = mSharedPref!!.edit()
            editor.putInt(CAMERA_ZOOM, zoom)
            editor.commit()
        }

    var cameraExpo: Int
        get() = mSharedPref!!.getInt(CAMERA_EXPO, 70)
        set(expo) {
            val editor = mSharedPref!!.edit()
            editor.putInt(CAMERA_EXPO, expo)
            editor.commit()
        }

    /**
     * Defaults to on when never written.
     */
    var powerSave: Boolean
        get() = mSharedPref!!.getBoolean(POWER_SAVE, true)
        set(use_powersave) {
            val editor = mSharedPref!!.edit()
            editor.putBoolean(POWER_SAVE, use_powersave)
            editor.commit()
        }

    /**
     * Returns null when the key was never written, not an empty list. Stored text ["a","b"] gives
     * a two-element list, and "[]" gives an empty list.
     */
    var cameraResList: List<String>?
        get() {
            val items = ArrayList<String>()
            val json = mSharedPref!!.getString(CAMERA_RES_LIST, null)
            if (json != null) {
                val array: JSONArray
                try {
                    // Text that does not parse as a JSON array makes the getter return null, the
                    // same result as a missing key.
                    array = JSONArray(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

                // Any element that getString rejects makes the whole getter return null rather
                // than a partial list.
                for (i in 0 until array.length()) {
                    try {
                        items.add(array.getString(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return null
                    }

                }
                return items
            }
            return null
        }
        set(items) {
            val array = JSONArray()
            // The !! means a null list throws here, so this setter cannot clear the key; each
            // element is kept as a JSON string in list order.
            for (s in items!!) {
                array.put(s)
            }
            val editor = mSharedPref!!.edit()
            editor.putString(CAMERA_RES_LIST, array.toString())
            editor.commit()
        }

    /**
     * Same JSON-array storage and null rules as cameraResList, kept under PUBLISH_RES_LIST.
     */
    var publishResList: List<String>?
        get() {
            val items = ArrayList<String>()
            val json = mSharedPref!!.getString(PUBLISH_RES_LIST, null)
            if (json != null) {
                val array: JSONArray
                try {
                    array = JSONArray(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

                for (i in 0 until array.length()) {
                    try {
                        items.add(array.getString(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return null
                    }

                }
                return items
            }
            return null
        }
        set(items) {
            val array = JSONArray()
            for (s in items!!) {
                array.put(s)
            }
            val editor = mSharedPref!!.edit()
            editor.putString(PUBLISH_RES_LIST, array.toString())
            editor.commit()
        }

    /**
     * Same JSON-array storage and null rules as cameraResList, kept under H264_PRESET_LIST.
     */
    var h264PresetList: List<String>?
        get() {
            val items = ArrayList<String>()
            val json = mSharedPref!!.getString(H264_PRESET_LIST, null)
            if (json != null) {
                val array: JSONArray
                try {
                    array = JSONArray(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

                for (i in 0 until array.length()) {
                    try {
                        items.add(array.getString(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return null
                    }

                }
                return items
            }
            return null
        }
        set(items) {
            val array = JSONArray()
            for (s in items!!) {
                array.put(s)
            }
            val editor = mSharedPref!!.edit()
            editor.putString(H264_PRESET_LIST, array.toString())
            editor.commit()
        }

    /**
     * Same JSON-array storage and null rules as cameraResList, kept under H264_RC_LIST.
     */
    var h264RcList: List<String>?
        get() {
            val items = ArrayList<String>()
            val json = mSharedPref!!.getString(H264_RC_LIST, null)
            if (json != null) {
                val array: JSONArray
                try {
                    array = JSONArray(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

                for (i in 0 until array.length()) {
                    try {
                        items.add(array.getString(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return null
                    }

                }
                return items
            }
            return null
        }
        set(items) {
            val array = JSONArray()
            for (s in items!!) {
                array.put(s)
            }
            val editor = mSharedPref!!.edit()
            editor.putString(H264_RC_LIST, array.toString())
            editor.commit()
        }

    /**
     * Same JSON-array storage and null rules as cameraResList, kept under CAMERA_ID_LIST.
     */
    var cameraIdList: List<String>?
        get() {
            val items = ArrayList<String>()
            val json = mSharedPref!!.getString(CAMERA_ID_LIST, null)
            if (json != null) {
                val array: JSONArray
                try {
                    array = JSONArray(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

                for (i in 0 until array.length()) {
                    try {
                        items.add(array.getString(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return null
                    }

                }
                return items
            }
            return null
        }
        set(items) {
            val array = JSONArray()
            for (s in items!!) {
                array.put(s)
            }
            val editor = mSharedPref!!.edit()
            editor.putString(CAMERA_ID_LIST, array.toString())
            editor.commit()
        }

    /**
     * The getter builds a fresh AppSettings from the separate property reads, so each field
     * reflects whatever the preferences file holds at that moment.
     */
    var appSettings: AppSettings
        get() {
            val setting = AppSettings()
            setting.use_gps = useGps()
            setting.use_gprs = useGprs()
            setting.use_abr = useAbr()
            setting.server_ip = serverIp
            setting.server_port = serverPort
            setting.stream_name = streamName
            setting.fps_record = fpsRecord
            setting.bitrate_record = bitrateRecord
            setting.fps_publish = fpsPublish
            setting.bitrate_publish = bitratePublish
            setting.record_resolution = recordRes
            setting.publish_resolution = publishRes
            setting.h264_preset = h264Preset
            setting.h264_rate_control = h264RateControl
            setting.camera_id = cameraId
            setting.camera_zoom = cameraZoom
            setting.camera_expo = cameraExpo
            setting.power_save = powerSave


            // The !! on each list means the getter throws NullPointerException if any of the five
            // lists is missing or fails to parse, so all five must be stored before this getter is
            // used.
            val arr_cam_res = cameraResList
            // Each list is copied element by element into an Array<String?> of the same size. A
            // two-item list gives a two-slot array with no null entries.
            val ss = arrayOfNulls<String>(arr_cam_res!!.size)
            for (i in arr_cam_res.indices) {
                ss[i] = arr_cam_res[i]
            }
            setting.camera_res_list = ss

            val arr_pub_res = publishResList
            val ss1 = arrayOfNulls<String>(arr_pub_res!!.size)
            for (i in arr_pub_res.indices) {
                ss1[i] = arr_pub_res[i]
            }
            setting.publish_res_list = ss1

            val arr_preset = h264PresetList
            val ss2 = arrayOfNulls<String>(arr_preset!!.size)
            for (i in arr_preset.indices) {
                ss2[i] = arr_preset[i]
            }
            setting.h264_preset_list = ss2


            val arr_rc = h264RcList
            val ss3 = arrayOfNulls<String>(arr_rc!!.size)
            for (i in arr_rc.indices) {
                ss3[i] = arr_rc[i]
            }
            setting.h264_rc_list = ss3

            val arr_cam_id = cameraIdList
            val ss4 = arrayOfNulls<String>(arr_cam_id!!.size)
            for (i in arr_cam_id.indices) {
                ss4[i] = arr_cam_id[i]
            }
            setting.camera_id_list = ss4


            return setting
        }
        set(setting) {
            // Each write commits on its own, so a null field that throws on !! partway through
            // leaves the earlier keys already saved and the configured flag unset.
            setGps(setting.use_gps!!)
            setGprs(setting.use_gprs!!)
            setAbr(setting.use_abr!!)
            // stream_name is written only when setting holds one; a null keeps the stored name.
            setting.stream_name?.let { streamName = it }
            serverIp = setting.server_ip!!
            serverPort = setting.server_port!!
            fpsRecord = setting.fps_record!!
            bitrateRecord = setting.bitrate_record!!
            fpsPublish = setting.fps_publish!!
            bitratePublish = setting.bitrate_publish!!
            recordRes = setting.record_resolution!!
            publishRes = setting.publish_resolution!!
            h264Preset = setting.h264_preset!!
            h264RateControl = setting.h264_rate_control!!
            cameraId = setting.camera_id!!
            cameraZoom = setting.camera_zoom!!
            cameraExpo = setting.camera_expo!!
            powerSave = setting.power_save!!
            // Called last, so IS_CONFIGURED becomes true only after every field above has been
            // written without an exception.
            setConfigured()
        }

    /**
     * Must run before any property or method that reads preferences; the companion get does this
     * for every manager it creates.
     */
    fun setSharedPrefernces(sp: SharedPreferences) {
        mSharedPref = sp
    }

    /**
     * Stores false for IS_FIRST_TIME; no code shown here sets it back to true.
     */
    fun setFistTime() {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(IS_FIRST_TIME, false)
        editor.commit()
    }

    fun setConfigured() {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(IS_CONFIGURED, true)
        editor.commit()
    }

    fun enableAudio(enable: Boolean) {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(ENABLE_AUDIO, enable)
        editor.commit()
    }

    fun useGps(): Boolean {
        return mSharedPref!!.getBoolean(USE_GPS, false)
    }

    fun setGps(enable: Boolean) {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(USE_GPS, enable)
        editor.commit()
    }

    fun useGprs(): Boolean {
        return mSharedPref!!.getBoolean(USE_GPRS, false)
    }

    fun setGprs(enable: Boolean) {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(USE_GPRS, enable)
        editor.commit()
    }

    fun useAbr(): Boolean {
        return mSharedPref!!.getBoolean(USE_ABR, false)
    }

    fun setAbr(enable: Boolean) {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(USE_ABR, enable)
        editor.commit()
    }

    /**
     * Reads device storage state and does not use the preferences file.
     */
    fun externalMemoryAvailable(): Boolean {
        // Non-removable primary storage counts as unavailable even when mounted.
        if (!Environment.isExternalStorageRemovable()) {
            return false
        }
        val state = Environment.getExternalStorageState()
        // A removable volume counts as available whether it is mounted read-write or read-only.
        return if (state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY) {
            true
        } else false
    }

    /**
     * This key is uppercase, unlike the others; the read and write here must keep using the same
     * string.
     */
    fun enableHwEncoder(useHwEncoder: Boolean) {
        val editor = mSharedPref!!.edit()
        editor.putBoolean(HW_ENCODER, useHwEncoder)
        editor.commit()
    }

    /**
     * Defaults to false when never written.
     */
    fun useHwEncoder(): Boolean {
        return mSharedPref!!.getBoolean(HW_ENCODER, false)
    }

    /**
     * Checks fields in a fixed order, logs the first mismatch under TAG and returns false at once.
     * The lists and storage path are not compared.
     */
    fun isSame(setting1: AppSettings, setting2: AppSettings): Boolean {
        // The fields are compared with != as nullable values, so two nulls count as equal.
        if (setting1.use_gps != setting2.use_gps) {
            Log.e(TAG, "use_gps config mismatch")
            return false
        }
        if (setting1.use_gprs != setting2.use_gprs) {
            Log.e(TAG, "use_gprs config mismatch")
            return false
        }
        if (setting1.use_abr != setting2.use_abr) {
            Log.e(TAG, "use_abr config mismatch")
            return false
        }
        if (setting1.power_save != setting2.power_save) {
            Log.e(TAG, "power_save config mismatch")
            return false
        }
        // The !! throws if either server_ip is null. A compareTo of zero means the two strings are
        // equal.
        if (setting1.server_ip!!.compareTo(setting2.server_ip!!) != 0) {
            Log.e(TAG, "server_ip config mismatch")
            return false
        }
        if (setting1.server_port != setting2.server_port) {
            Log.e(TAG, "server_port config mismatch")
            return false
        }
        // Unlike the appSettings setter, which tolerates a null stream_name, this check throws
        // NullPointerException when either side is null.
        if (setting1.stream_name!!.compareTo(setting2.stream_name!!) != 0) {
            Log.e(TAG, "stream_name config mismatch")
            return false
        }
        if (setting1.fps_record != setting2.fps_record) {
            Log.e(TAG, "fps_record config mismatch")
            return false
        }
        if (setting1.bitrate_record != setting2.bitrate_record) {
            Log.e(TAG, "bitrate_record config mismatch")
            return false
        }
        if (setting1.record_resolution != setting2.record_resolution) {
            Log.e(TAG, "record_resolution config mismatch")
            return false
        }
        if (setting1.fps_publish != setting2.fps_publish) {
            Log.e(TAG, "fps_publish config mismatch")
            return false
        }
        if (setting1.bitrate_publish != setting2.bitrate_publish) {
            Log.e(TAG, "bitrate_publish config mismatch")
            return false
        }
        if (setting1.publish_resolution != setting2.publish_resolution) {
            Log.e(TAG, "publish_resolution config mismatch")
            return false
        }
        if (setting1.h264_preset != setting2.h264_preset) {
            Log.e(TAG, "h264_preset config mismatch")
            return false
        }
        if (setting1.h264_rate_control != setting2.h264_rate_control) {
            Log.e(TAG, "h264_rate_control config mismatch")
            return false
        }
        if (setting1.camera_id != setting2.camera_id) {
            Log.e(TAG, "camera_id config mismatch")
            return false
        }
        if (setting1.camera_zoom != setting2.camera_zoom) {
            Log.e(TAG, "camera_zoom config mismatch")
            return false
        }
        if (setting1.camera_expo != setting2.camera_expo) {
            Log.e(TAG, "camera_expo config mismatch")
            return false
        }
        if (setting1.camera_expo != setting2.camera_expo) {
            Log.e(TAG, "camera_expo config mismatch")
            return false
        }
        return true
    }

    // Probes whether the card path is writable and picks the storage path accordingly
    fun checkSDcardExist() {
        // The probe file sits at a fixed path and is used only to test whether that location
        // accepts new files.
        val sdCardTestFile = File("/storage5/sdcard0/fdregfsx.txt")
        try {
            // Deleting any earlier copy first means createNewFile reports whether a file can be
            // created now, not whether one was left from a prior run.
            if (sdCardTestFile.exists()) {
                sdCardTestFile.delete()
            }
            // Success picks the probed directory; false picks the fallback. Either branch rewrites
            // the shared static VmuktiConfig.STORAGE_PATH, which also changes the storagePath
            // default.
            if (sdCardTestFile.createNewFile()) {
                VmuktiConfig.STORAGE_PATH = "/storage5/sdcard0/"
            } else {
                VmuktiConfig.STORAGE_PATH = "/sdcard5/"
            }
            // Removes the probe file so the check leaves no file behind.
            if (sdCardTestFile.exists()) {
                sdCardTestFile.delete()
            }
        } catch (e: IOException) {
            // An IOException, such as a missing parent directory, also selects the fallback path.
            VmuktiConfig.STORAGE_PATH = "/sdcard5/"
        }

    }

    companion object {
        /**
         * Overwritten with the context passed to each get call.
         */
        private var mContext: Context? = null
        private val TAG = "SettingsManager"

        /**
         * These strings are the persisted file and key names; renaming one makes previously saved
         * values unreachable and resets that setting to its default.
         */
        private val PREFERENCE = "settings"
        private val IS_FIRST_TIME = "is_first_time"
        private val IS_CONFIGURED = "is_configured"
        private val ENABLE_AUDIO = "enable_audio"
        private val USE_GPS = "use_gps"
        private val USE_GPRS = "use_gprs"
        private val USE_ABR = "use_abr"
        private val SERVER_IP = "server_ip"
        private val SERVER_PORT = "server_port"
        private val STREAM_NAME = "stream_name"
        private val STORAGE_PATH = "storage_path"
        private val FPS_RECORD = "fps_record"
        private val BITRATE_RECORD = "bitrate_record"
        private val RECORD_RESOLUTION = "record_resolution"

        private val FPS_PUBLISH = "fps_publish"
        private val BITRATE_PUBLISH = "bitrate_publish"
        private val PUBLISH_RESOLUTION = "publish_resolution"

        private val WIFI_SSID = "wifi_ssid"
        private val WIFI_PASS = "wifi_pass"

        private val RTMP_APP = "rtmp_app"

        private val VIDEO_CODEC = "video_codec"
        private val AUDIO_CODEC = "audio_codec"
        private val H264_PRESET = "h264_preset"
        private val H264_RATE_CONTROL = "h264_rate_control"
        private val CAMERA_ID = "camera_id"
        private val CAMERA_ZOOM = "camera_zoom"
        private val CAMERA_EXPO = "camera_expo"
        private val POWER_SAVE = "power_save"

        private val HW_ENCODER = "HW_ENCODER"

        private val CAMERA_RES_LIST = "camera_res_list"
        private val PUBLISH_RES_LIST = "publish_res_list"
        private val H264_PRESET_LIST = "h264_preset_list"
        private val H264_RC_LIST = "h264_rc_list"
        private val CAMERA_ID_LIST = "camera_id_list"
        /**
         * Lets callers write SettingsManager[context]. Each call creates a new manager, and
         * managers share state only through the preferences file, so a value committed by one is
         * read by the others.
         */
        operator fun get(context: Context): SettingsManager {
            mContext = context
            val manager = SettingsManager()
            // MODE_PRIVATE opens the file so that only this app can use it.
            val sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            manager.setSharedPrefernces(sp)
            return manager
        }
    }
}
