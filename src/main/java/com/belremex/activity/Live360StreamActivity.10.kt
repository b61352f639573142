package com.belremex.activity

import android.app.Dialog
import android.util.Log
import android.view.ViewGroup
import android.widget.Toast
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.DataPrarser
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.belremex.utils.XMLParser
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import org.json.JSONArray
import org.w3c.dom.Element

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener,
        PixelShot.PixelShotListener, InterfaceReleaseplayer {
    lateinit var dlg_share_cam: Dialog
    lateinit var bean: CameraBean

    private fun HandlerResponseAddShareInvite(mobileServer_response: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        Utility(this)
        SharedPrefObject.newInstance(this)
        val parser = XMLParser()
        val doc = parser.getDomElement(mobileServer_response) // getting DOM element
        val nl = doc.getElementsByTagName("AddSharingCameraResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        // If several response elements exist, only the last one's result is kept; with none,
        // strresult stays empty and the final else branch shows the not-connected message.
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "AddSharingCameraResult")
            n++
        }
        val deleteshareitemarray: Array<String>
        if (strresult.contains("ERROR")) {
            // Splitting on "ERROR:" puts the text before the marker at index 0 and the message at
            // index 1, so "ERROR:Invalid" shows "Invalid".
            deleteshareitemarray = strresult.split(Regex("ERROR:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, deleteshareitemarray[1], Toast.LENGTH_SHORT).show()
        } else if (strresult.contains("SUCCESS")) {
            deleteshareitemarray = strresult.split(Regex("SUCCESS:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, deleteshareitemarray[1], Toast.LENGTH_SHORT).show()
            // Only a successful add reloads the share list so the dialog reflects the new invite.
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    /// handles the delete share response
    private fun HandlerResponseDeleteShareItem(mobileServer_response: String) {
        val parser = XMLParser()
        val doc = parser.getDomElement(mobileServer_response) // getting DOM element
        val nl = doc.getElementsByTagName("DeleteSharingcameradetailResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "DeleteSharingcameradetailResult")
            n++
        }
        if (strresult.equals("true", ignoreCase = true)) {
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }


    private fun handlerResponseRecording(res: String) {
        val parser = XMLParser()
        val doc = parser.getDomElement(res)
        val nl = doc.getElementsByTagName("GetRecordingListResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "GetRecordingListResult")
            n++
        }
        recordingListHandler(strresult)
    }

    /**  handles the recording list response **/
    private fun recordingListHandler(strresult: String) {
        // ERROR is checked before SUCCESS, so a result containing both words is handled as an
        // error; the text after the first marker is shown, and a result with nothing after the
        // marker throws on index 1.
        if (strresult.contains("ERROR")) {
            val strresult_array = strresult
                    .split(Regex("ERROR:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Utility(this)
            Utility.createDialog(strresult_array[1], this)
        } else if (strresult.contains("SUCCESS")) {
            val strresult_array = strresult
                    .split(Regex("SUCCESS:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strresult_array1 = strresult_array[1]
            // An empty JSON array after "SUCCESS:" means there are no recordings, so a message is
            // shown instead of parsing.
            if (strresult_array1 != "[]") {
                val dplayer = DataPrarser()
                val listSub = dplayer.dataParserSubStreamNew(strresult_array1)
                val vmuktiObj = VmuktiObject.getInstance(this)
                val planDays = bean.planDays
                // Passes planDays minus one unless planDays is 0, so a 7-day plan gives 6 and a 0
                // stays 0 instead of becoming -1.
                vmuktiObj.setChilFeed(dplayer.dataParserChildData(listSub, if (planDays != 0) planDays - 1 else planDays))
            } else {
                val message = resources.getString(R.string.record_no_recording)
                Utility.createDialog(message, this)
            }
        } else {
            val message = resources.getString(R.string.alert_msg_notConnect_server)
            Utility.createDialog(message, this)
        }
    }

    private fun HandlerResponseListOfShareCamList(mobileServer_response: String) {
        val parser = XMLParser()
        val doc = parser.getDomElement(mobileServer_response) // getting DOM element
        val nl = doc.getElementsByTagName("GetsharecameralistResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "GetsharecameralistResult")
            n++
        }
        val shareCamListarray: Array<String>
        if (strresult.contains("ERROR")) {
            shareCamListarray = strresult.split(Regex("ERROR:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, shareCamListarray[1], Toast.LENGTH_SHORT).show()
        } else if (strresult.contains("SUCCESS")) {
            shareCamListarray = strresult.split(Regex("SUCCESS:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                val jsonarray: JSONArray = JSONArray(shareCamListarray[1])
                // Both arrays have one slot per JSON entry, so receiverId[i] and
                // sharingcameraId[i] always describe the same share.
                var receiverId= Array(jsonarray.length(),{""})
                var sharingcameraId= Array(jsonarray.length(),{""})
                var i = 0
                val jsonarrayLength = jsonarray.length()
                while (i < jsonarrayLength) {
                    val c = jsonarray.optJSONObject(i)
                    receiverId[i] = c.optString("receiver_emailID")
                    sharingcameraId[i] = c.optString("sharingID")
                    i++
                }
                try {
                    // A dialog already on screen is dismissed before DialogShareCamera builds the
                    // new one, so two share dialogs are not stacked.
                    if (dlg_share_cam != null) {
                        if (dlg_share_cam.isShowing) dlg_share_cam.dismiss()
                    }
                    DialogShareCamera(receiverId, sharingcameraId)
                    // screen resolution comes as "width,height"; the dialog takes 4/5 of the width
                    val resolution = getScreenResolution().split(Regex(","))
                            .dropLastWhile{it.isEmpty()}.toTypedArray()
                    // For a 1080-wide screen the dialog width is 1080 * 4 / 5 = 864 pixels;
                    // integer division drops any fraction.
                    val width = resolution[0].toInt()
                    resolution[1].toInt()
                    dlg_share_cam.window!!.setLayout(width * 4 / 5,
                       ViewGroup.LayoutParams.WRAP_CONTENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (je: Exception) {
                Log.w("Exception ", je)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }
}
