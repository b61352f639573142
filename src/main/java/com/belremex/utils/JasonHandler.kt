/*
 * Turns JSON text from server responses into app data: the first entry of the login array is
 * written into the shared preference object BelremexApp.prefObj, and camera, demo-camera,
 * shared-camera and add-camera payloads become CameraBean, DialogShareBean and AddCamBean values.
 * Each parser catches every exception, logs it and returns what it has built so far. A malformed
 * payload therefore gives a partial or empty list, or null for add-camera, instead of a crash. The
 * two camera parsers read the selected days from preferences for each bean, so preferences set
 * before parsing shape the result.
 */
package com.belremex.utils

import android.content.Context
import android.util.Log

import com.belremex.BelremexApp
import com.belremex.BeanClasses.AddCamBean
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.DialogShareBean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class JasonHandler(context: Context) {

    fun LoginJsonHandler(LoginRes: String) {
        try {
            // Only element 0 of the array is read, so an empty array stores nothing. optString
            // yields an empty string for any missing key, so the stored values are never null.
            val jsonObj = JSONArray(LoginRes)
            if (jsonObj.length() != 0) {
                val obj: JSONObject = jsonObj.getJSONObject(0)
                val clientId = obj.optString("customerid")
                val email = obj.optString("email")

                val streamserver = obj.optString("streamserver")
                val plan_name = obj.optString("plan_name")

                setLoginDetailInPref(clientId, email, streamserver, plan_name)
            }

        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
    }

    private fun setLoginDetailInPref(clientId: String,email: String,streamserver: String,plan_name : String) {
        BelremexApp.prefObj.SetClientId(clientId)
        BelremexApp.prefObj.email = email
        BelremexApp.prefObj.streamServer = streamserver
        BelremexApp.prefObj.planName = plan_name
    }

    /**
     * Builds one CameraBean per array element, in order. The try wraps the whole loop, so an
     * exception on one element stops the loop and the cameras parsed before it are still returned.
     * Text that is not a JSON array returns an empty list.
     */
    fun getCameraListFormArray(CameraListJson: String): ArrayList<CameraBean> {
        val camList = ArrayList<CameraBean>()
        try {
            val jsonObj = JSONArray(CameraListJson)
            val noOfCamera = jsonObj.length()
            for (i in 0 until noOfCamera) {
                val streams = ArrayList<String>()
                val obj: JSONObject = jsonObj.optJSONObject(i)
                val camName = obj.optString("cameraname")
                val camId = obj.optString("cameraid")
                // getJSONArray throws when streamname is missing or is not an array, which ends
                // parsing for this camera and every later one.
                val jsonArray: JSONArray = obj.getJSONArray("streamname")
                for (j in 0 until jsonArray.length()) {
                    streams.add(jsonArray.getString(j))
                }
                val planName = obj.optString("planname")
                val email = obj.optString("email")
                val cameraurl = obj.optString("cameraurl")
                val deviceid = obj.optString("deviceid")

                val islive = obj.optBoolean("islive")
                val calllflag = obj.optInt("callflag")
                val plandays = obj.optInt("plandays")
                var createdDate = obj.optString("createdDate")
                // Strip the "/Date(...)/" wrapper and format the remaining epoch value
                try {
                    // The character class removes every '/', '(', ')', 'D', 'a', 't' and 'e'
                    // anywhere in the string, not only the wrapper: "/Date(1500000000000)/"
                    // becomes "1500000000000".
                    createdDate = createdDate.replace("[/Date()]".toRegex(), "")
                    try {
                        // If the remainder is not a plain long, valueOf throws and the error is
                        // ignored. For example, "1500000000000+0000" from a value with an offset
                        // leaves createdDate as that stripped text rather than a formatted date.
                        val netDate = java.lang.Long.valueOf(createdDate)
                        createdDate = Epoch2DateString(netDate, "yyyy-MM-dd")
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                }


                val ptzenabled = obj.optBoolean("isptz")
                val fish = obj.optBoolean("is360")
                // Every camera in the list gets the same selected-days value, read from
                // preferences at parse time.
                val selectedddays = BelremexApp.prefObj.selectedDays
                val camBean = CameraBean(
                    camName,
                    camId,
                    streams,
                    planName,
                    email,
                    cameraurl,
                    deviceid,
                    islive,
                    false,
                    calllflag,
                    createdDate,
                    plandays,
                    ptzenabled,
                    fish,
                    selectedddays
                )
                camList.add(camBean)
            }
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return camList
    }

    /**
     * Formats in the device's default time zone; Locale.US keeps the digits ASCII whatever the
     * device language is.
     */
    fun Epoch2DateString(epochMillis: Long, formatString: String): String {
        val d = Date(epochMillis)
        return SimpleDateFormat(formatString, Locale.US).format(d)
    }

    /**
     * Returns null only when the text is not a JSON object. Missing keys give empty strings inside
     * a non-null bean.
     */
    fun getAddCamResponse(request: String): AddCamBean? {
        var camResBean: AddCamBean? = null
        try {
            val obj = JSONObject(request)
            val camId = obj.optString("cameraid")
            val streamName = obj.optString("streamname")
            val camUrl = obj.optString("cameraurl")
            camResBean = AddCamBean(camId, streamName, camUrl)
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return camResBean
    }

    /**
     * Reads the demo payload with different keys, id and device_id. It leaves the stream list
     * empty and keeps createdDate as raw text, without the epoch conversion. Parse errors end the
     * loop the same way as in getCameraListFormArray.
     */
    fun getDemoCameraListFormArray(CameraListJson: String): ArrayList<CameraBean> {
        val camList = ArrayList<CameraBean>()
        try {
            val jsonObj = JSONArray(CameraListJson)
            val noOfCamera = jsonObj.length()
            for (i in 0 until noOfCamera) {
                val streams = ArrayList<String>()
                val obj: JSONObject = jsonObj.optJSONObject(i)
                val camName = obj.optString("cameraname")
                val camId = obj.optString("id")
                val planName = obj.optString("planname")
                val email = obj.optString("email")
                val cameraurl = obj.optString("cameraurl")
                val deviceId = obj.optString("device_id")
                val callflag = obj.optInt("callflag")
                val createdDate = obj.optString("createdDate")
                val plandays = obj.optInt("plandays")
                val ptzenabled = obj.optBoolean("isptz")
                val fish = obj.optBoolean("is360")

                val selectedddays = BelremexApp.prefObj.selectedDays
                // Passes false where getCameraListFormArray passes islive, and true where that
                // method passes false.
                val camBean = CameraBean(
                    camName,
                    camId,
                    streams,
                    planName,
                    email,
                    cameraurl,
                    deviceId,
                    false,
                    true,
                    callflag,
                    createdDate,
                    plandays,
                    ptzenabled,
                    fish,
                    selectedddays
                )
                camList.add(camBean)
            }

        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return camList
    }

    /**
     * As in getCameraListFormArray, a missing streamname array or any other exception ends the
     * loop and returns the share entries built so far.
     */
    fun getShareCameraListFormArray(CameraListJson: String): ArrayList<DialogShareBean> {
        val camList = ArrayList<DialogShareBean>()
        try {
            val jsonObj = JSONArray(CameraListJson)
            val noOfCamera = jsonObj.length()
            for (i in 0 until noOfCamera) {
                val streams = ArrayList<String>()
                val obj: JSONObject = jsonObj.optJSONObject(i)
                val camName = obj.optString("cameraname")
                val camId = obj.optString("cameraid")

                val jsonArray: JSONArray = obj.getJSONArray("streamname")
                for (j in 0 until jsonArray.length()) {
                    streams.add(jsonArray.getString(j))
                }

                val shareId = obj.optString("sharingID")
                val camurl = obj.optString("cameraurl")
                val devId = obj.optString("deviceid")
                val camBean0 =
                    DialogShareBean(camName, camId, shareId, camurl, streams, devId)
                camList.add(camBean0)
            }
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return camList
    }

}
