/*
 * Handles the reply to the Jio number request. It copies the number from the JSON into the
 * activity's mobileNumber and shows it in the jioNumber label. The label is cleared when the key
 * is missing or the request fails.
 */
package com.alnoVo.activity

import android.util.Log
import android.widget.TextView
import com.belremex.R
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONException
import org.json.JSONObject

internal class JioNumberListener(private val task: LocalPlayerActivity.getJioNumber) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        Log.d("System out", "Json Response:::$response")
        try {
            // getString throws JSONException when the key is missing, and the handler below then
            // clears the label.
            task.activity.mobileNumber = response.getString("wm_mobile_phone_number")
            // Only values longer than ten characters are shown; for example, a 12-character value
            // loses its first two characters and 10 remain. Shorter values clear the label but
            // stay stored in mobileNumber.
            if (task.activity.mobileNumber.length > 10) {
                // Drop the two-digit prefix in front of the number
                task.activity.mobileNumber = task.activity.mobileNumber.substring(2, task.activity.mobileNumber.length)
                if (task.activity.mobileNumber.isNotEmpty()) {
                    task.activity.findViewById<TextView>(R.id.jioNumber).text = "Jio Number: ${task.activity.mobileNumber}"
                }
            } else {
                task.activity.findViewById<TextView>(R.id.jioNumber).text = ""
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            task.activity.findViewById<TextView>(R.id.jioNumber).text = ""
        } catch (e: JSONException) {
            e.printStackTrace()
            task.activity.findViewById<TextView>(R.id.jioNumber).text = ""
        }
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "Json anError getJioNumber:::$anError")
        task.activity.findViewById<TextView>(R.id.jioNumber).text = ""
    }
}
