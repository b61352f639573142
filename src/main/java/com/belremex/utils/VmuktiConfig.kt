/*
 * Holds the app-wide settings for camera capture, streaming, GPS tracking, MQTT and power
 * scheduling, plus the key names for reading remote settings. It also packs and unpacks
 * motion-detection region grids into 32-entry integer arrays. On first access of the object, its
 * init block checks whether STORAGE_PATH can be written and may switch it to "/sdcard/". Code that
 * reads STORAGE_PATH therefore sees the value left by that check.
 */
package com.belremex.utils

import java.io.File
import java.io.IOException

object VmuktiConfig {

    private val TAG: String = "VmuktiConfig"
    val USE_VENCODER: Boolean = true
    val USE_RTMP_URL = true
    val RTMP_URL = "rtmp://cdn.example/live-record/"
    val PING_URL = "www.google.com"
    val DEFAULT_CAM_ID = 1
    val DEFAULT_CAM_EXPO = 70
    val DEFAULT_CAM_ZOOM = 0
    val DEFAULT_FPS = 10
    val DEFAULT_V_BITRATE = 200
    val AUDIO_BITRATE = 8000
    val AUDIO_SAMPLING_RATE = 8000

    val GPRS_WIDTH = 320
    val GPRS_HEIGHT = 240
    val GPRS_FPS = 2
    val GPRS_BITRATE = 15

    val GPS_TRACKING_ENABLED = false
    val GPS_TRACKING_UPDATE_TIMEOUT = 10
    val GPS_TRACKING_URL =
        "http://203.0.113.10/gpstracker/UpdateLocation.aspx"
    val BAT_HIGH_PERCENT = 40
    val BAT_LOW_PERCENT = 30

    val POWER_SAVE = true

    val USE_GPRS = false
    val USE_HW_ENCODER = false

    val H264_RC_FIXED: Int = 1
    val H264_RC_ADAPTIVE: Int = 0
    /**
     * Selects adaptive rate control (0) rather than fixed (1).
     */
    val DEFAULT_H264_RC = H264_RC_ADAPTIVE

    val BRING_SCREEN_TO_FRONT: Int = 1
    /**
     * 30 s expressed in milliseconds, i.e. 30000.
     */
    val SCREEN_TIMEOUT_MS: Int = 30 * 1000
    /**
     * Mutable because the init block below may replace it on first access of the object.
     */
    var STORAGE_PATH: String = "/mnt/sdcard2/"


    /*Full Streaming Url*/
    val P_URL = "http://media.example:8080/cgi-bin/GET.html?streamName="

    val TAG_RESTART: String = "Restart"
    val TAG_GPRS_ENABLE: String = "GprsEnable"
    val TAG_GPS_ENABLE: String = "GpsEnable"
    val TAG_USE_ABR: String = "UseAbr"
    val TAG_POWER_SAVE: String = "PowerSave"
    val TAG_RECORD_FPS: String = "RecordFps"
    val TAG_RECORD_BITRATE: String = "RecordBitrate"
    val TAG_RECORD_RES: String = "RecordRes"
    val TAG_PUBLISH_FPS: String = "PublishFps"
    val TAG_PUBLISH_BITRATE: String = "PublishBitrate"
    val TAG_PUBLISH_RES: String = "PublishRes"
    val TAG_CAMERA_ID: String = "CameraId"
    val TAG_PRESET: String = "Preset"
    val TAG_RATE_CONTROL: String = "RateControl"

    /*Power on Switch config*/
    val TAG_PWRON_ENABLE = "PowerOnEnable"
    val TAG_PWRON_HOUR = "PowerOnHour"
    val TAG_PWRON_MINUTE = "PowerOnMinute"
    val TAG_PWRON_DAYS = "PowerOnDays"

    /*Power off Switch config*/
    val TAG_PWROFF_ENABLE = "PowerOffEnable"
    val TAG_PWROFF_HOUR = "PowerOffHour"
    val TAG_PWROFF_MINUTE = "PowerOffMinute"
    val TAG_PWROFF_DAYS = "PowerOffDays"

    val CONNECTION_TIMEOUT = 20

    /*MQTT Stuffs*/
    val ENABLE_PROVISIONING = false
    val ENABLE_MQTT_PROVISIONING = false
    val MQTT_QOS = 0
    val MQTT_TIMEOUT = 30
    val MQTT_KEEP_ALIVE_TIME = 30
    val PUBLISH_WITH_ABR = false
    var MQTT_ADDR = "tcp://broker.example:1883"
    val MQTT_DB = "vmukti"
    val MQTT_TB = "VCam1_1"

    val TALKBACK_FRAME_SIZE = 320
    /**
     * 320 * 13 = 4160.
     */
    val TALKBACK_SND_SIZE = TALKBACK_FRAME_SIZE * 13
    val SIREN_SND_SIZE = 300 * 1000

    val PUBLISH_RES = arrayOf("160x140", "320x240", "640x480", "1280x720")
    /**
     * Index 1 selects "320x240" from PUBLISH_RES.
     */
    val PUBLISH_RES_INDEX: Int = 1
    val PUBLISH_FPS: Int = 10
    val PUBLISH_V_BITRATE: Int = 100

    /*Packs one bit per region cell, 8 cells per array entry*/
    fun encodeMdRgn20x12(rgnArray20x12In: IntArray, mdArray32Out: IntArray) {
        // The output needs at least 32 entries and the input at least 240 cells, or indexing
        // throws.
        var i: Int

        /*Clear the Full Buffer*/
        i = 0
        while (i < 32) {
            mdArray32Out[i] = 0
            i++
        }

        // Cell k goes to entry k/8 at bit k%8, so k=13 sets bit 5 of entry 1. The 240 cells fill
        // entries 0 to 29, and entries 30 and 31 stay zero. Each cell is expected to be 0 or 1,
        // since the += adds the shifted value as it is.
        var k = 0
        while (k < (20 * 12)) {
            i = k / 8
            val j = k % 8

            mdArray32Out[i] += (rgnArray20x12In[k] shl j)
            k++
        }

        return
    }

    fun decodeMdRgn20x12(mdArray32In: IntArray, rgnArray20x12Out: IntArray) {
        var i: Int

        // This writes into the caller's input array. The 240 cells read only entries 0 to 29.
        mdArray32In[30] = 0
        mdArray32In[31] = 0

        var k = 0
        while (k < (20 * 12)) {
            i = k / 8
            val j = k % 8

            // Shifting right by j and masking with 1 recovers exactly the bit that encode placed.
            rgnArray20x12Out[k] = (mdArray32In[i] shr j) and 0x1

            k++
        }

        return
    }

    /*Packs one bit per region cell, 8 cells per array entry*/
    fun encodeMdRgn16x12(rgnArray16x12In: IntArray, mdArray32Out: IntArray) {
        var i: Int

        /*Clear the Full Buffer*/
        i = 0
        while (i < 32) {
            mdArray32Out[i] = 0
            i++
        }

        var k = 0
        // The 192 cells fill entries 0 to 23, so entries 24 to 31 stay zero after the clear above.
        while (k < (16 * 12)) {
            i = k / 8
            val j = k % 8

            mdArray32Out[i] += (rgnArray16x12In[k] shl j)
            k++
        }

        return
    }

    fun decodeMdRgn16x12(mdArray32In: IntArray, rgnArray16x12Out: IntArray) {
        var i: Int

        // Entries 24 to 31 hold no cells for a 16x12 grid, and they are zeroed in the caller's
        // array.
        mdArray32In[24] = 0
        mdArray32In[25] = 0
        mdArray32In[26] = 0
        mdArray32In[27] = 0
        mdArray32In[28] = 0
        mdArray32In[29] = 0
        mdArray32In[30] = 0
        mdArray32In[31] = 0

        var k = 0
        while (k < (16 * 12)) {
            i = k / 8
            val j = k % 8

            rgnArray16x12Out[k] = (mdArray32In[i] shr j) and 0x1

            k++
        }

        return
    }

    /*Fall back to /sdcard/ when a test file can't be created in STORAGE_PATH*/
    init {
        // Kotlin runs property initializers and init blocks in textual order. This block comes
        // last, so STORAGE_PATH already holds its declared value here.
        var file: File = File("$STORAGE_PATH" + "fdregfsx.txt")
        try {
            if (file.exists()) {
                file.delete()
            }
            // A false result or an IOException switches to "/sdcard/", and that fallback path is
            // not itself tested.
            if (file.createNewFile() == false) {
                STORAGE_PATH = "/sdcard/"
            }
            // This removes the probe file so that a successful check leaves nothing behind.
            if (file.exists()) {
                file.delete()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            STORAGE_PATH = "/sdcard/"
        }

    }
}
