package com.belremex.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.Toast
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.ListofSubStreams
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.activities.utils.Constants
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
import org.json.JSONObject
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class LiveStreamActivity : BaseActivity(),ResponseListner,InterfaceDocSendInvite, Runnable,
    OnAppSettingsListener, PixelShot.PixelShotListener ,InterfaceReleaseplayer{
    lateinit var dlg_share_cam: Dialog
//region variable declaration
    lateinit var  bean:CameraBean
    private var recUrl = ""
    private var strDate = ""
    private var recordingList: ArrayList<StreamTimeInfo>? = null
    private var diffTimeMillSArrStartTime = ArrayList<String>()
    private var diffTimeMillSArrEndTime = ArrayList<String>()
    private var arrayListMotionAlert = ArrayList<String>()
    private lateinit var anim: RotateAnimation
    private var hashmapForSeekingPlayer = HashMap<Long, Long>()
    private  val hashmapListStart: HashMap<Int,ArrayList<String>> = HashMap()
    private  val hashmapListEnd: HashMap<Int, ArrayList<String>> = HashMap()

    //endregion

    override fun fetchResponse(result: String, method: String?) {
        CustomWidgets.CustomProgressBarVisibility(false)
        if (method == Constants.GETRECORDINGLIST) {
            // Empty results are ignored without any message. The progress bar was already hidden
            // above.
            if (result.isNotEmpty()) {
                handlerResponseRecording(result)
            }
        } else if (method == Constants.GETSHAREDCAMLIST) {
            if (result.isNotEmpty()) {
                HandlerResponseListOfShareCamList(result)
            }
        } else if (method == Constants.ADDSHARINGCAMERA) {
            if (result.isNotEmpty()) {
                HandlerResponseAddShareInvite(result)
            }
        } else if (method == Constants.DELETESHARECAMERA) {
            if (result.isNotEmpty()) {
                HandlerResponseDeleteShareItem(result)
            }
        } else if (method == Constants.STREAMLISTOFDAY) {
            // This method signals failure with the literal "Error" rather than an empty string, so
            // empty results are not filtered here.
            if (result != "Error") {
                // The seek map is built from the raw manifest text before parsing, and the current
                // player is released before the history screen is opened.
                playerSeekingForHashMap(result)
                relesePlayerrr()
                try {
                    recordingList = _parseManifest(result, recUrl)
                    // The history screen opens only when at least one recording parsed. A null or
                    // empty list falls through to the "no recording" dialog below.
                    if (recordingList != null && recordingList!!.size > 0) {
                        // Start and end times are appended in the same pass, so index i in both
                        // lists refers to the same recording.
                        for (i in 0 until recordingList!!.size) {
                            val startTime = epochFromGetTimeInMillis(recordingList!![i].starting_time.toString(), strDate)
                            diffTimeMillSArrStartTime.add(startTime)
                            val endTime = epochFromGetTimeInMillis(recordingList!![i].ending_time.toString(), strDate)
                            diffTimeMillSArrEndTime.add(endTime)
                        }
                        // This reads the finished start and end lists, so it must run after the
                        // loop.
                        getSlotWiseHashMapStartAndTime()
                        CustomWidgets.CustomProgressBarVisibility(false)
                        val intent = if (bean.is360) {
                            Intent(this, HistoryPlayerActivityHLS::class.java)
                        } else {
                            Intent(this, HistoryPlayerActivityHLS::class.java)
                        }
                        val bundle = Bundle()
                        bundle.putStringArrayList("ArrListStart", diffTimeMillSArrStartTime)
                        bundle.putStringArrayList("ArrListEnd", diffTimeMillSArrEndTime)
                        bundle.putStringArrayList("arrayListMotionAlert", arrayListMotionAlert)
                        bundle.putString("strDate", strDate)
                        // These maps travel as serializable extras, while the lists go through the
                        // bundle added below.
                        intent.putExtra("hashMapStart", hashmapListStart)
                        intent.putExtra("hashMapEnd", hashmapListEnd)
                        intent.putExtra("hashMapSeekPlayer", hashmapForSeekingPlayer)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                        // Returning here keeps the "no recording" dialog from showing after a
                        // successful launch.
                        return
                    }
                    Utility.createDialog(this.resources.getString(R.string.record_no_recording), this)
                } catch (e: Exception) {
                }
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                Utility.createDialog(this.resources.getString(R.string.record_no_recording), this)
            }
        }
    }

    // Server results have the form "SUCCESS:<payload>" or "ERROR:<message>"
    private fun HandlerResponseAddShareInvite(result: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        Utility(this)
        SharedPrefObject.newInstance(this)
        val parser = XMLParser()
        // If several response nodes appear, only the last one's value is kept. With none,
        // strResult stays "" and the not-connected toast is shown.
        val nlList: NodeList = parser.getDomElement(result).getElementsByTagName("AddSharingCameraResponse")
        var strResult = ""
        for (i in 0 until nlList.length) {
            val element = nlList.item(i) as Element
            strResult = parser.getValue(element, "AddSharingCameraResult")
        }
        // "ERROR" is tested first, so text that contains both markers takes the error branch.
        if (strResult.contains("ERROR")) {
            // Splitting "ERROR:msg" on the marker gives ["", "msg"], so index 1 holds the message
            // text.
            val arrResult = strResult.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, arrResult[1], Toast.LENGTH_SHORT).show()
        } else if (strResult.contains("SUCCESS")) {
            val arrResult = strResult.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, arrResult[1], Toast.LENGTH_SHORT).show()
            // After a successful invite, the share list is fetched again so the dialog shows the
            // new receiver.
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    private fun HandlerResponseDeleteShareItem(result: String) {
        val parser = XMLParser()
        val nlList: NodeList = parser.getDomElement(result).getElementsByTagName("DeleteSharingcameradetailResponse")
        var strResult = ""
        for (i in 0 until nlList.length) {
            val element = nlList.item(i) as Element
            strResult = parser.getValue(element, "DeleteSharingcameradetailResult")
        }
        // Only a case-insensitive "true" counts as a successful delete. Any other value, including
        // "", shows the not-connected toast.
        if (strResult.equals("true", ignoreCase = true)) {
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    private fun handlerResponseRecording(res: String) {
        val parser = XMLParser()
        // The last GetRecordingListResult wins. An empty result falls through to the not-connected
        // dialog in recordingListHandler.
        val NodeLs: NodeList = parser.getDomElement(res).getElementsByTagName("GetRecordingListResponse")
        var strResult = ""
        for (i in 0 until NodeLs.length) {
            val element = NodeLs.item(i) as Element
            strResult = parser.getValue(
                element, "GetRecordingListResult"
            )
        }
        recordingListHandler(strResult)
    }

    private fun recordingListHandler(resp: String) {
        if (resp.contains("ERROR")) {
            val arrResult = resp.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val activity: Activity = this
            Utility(activity)
            Utility.createDialog(arrResult[1], activity)
        } else if (resp.contains("SUCCESS")) {
            // For example, "SUCCESS:[{...}]" splits into ["", "[{...}]"], and index 1 is the JSON
            // payload.
            val arrResult = resp.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strData = arrResult[1]
            // "[]" is an empty JSON array, which means no sub-streams or recordings exist for this
            // camera.
            if (strData != "[]") {
                val prarser = DataPrarser()
                val subStreams: ArrayList<ListofSubStreams> = prarser.dataParserSubStreamNew(strData)
                val vmuktiObject = VmuktiObject.getInstance(this)
                val planDays = bean.planDays
                // The plan day count is reduced by one unless it is zero. For example, 7 becomes
                // 6, and 0 stays 0.
                vmuktiObject.setChilFeed(prarser.dataParserChildData(subStreams, if (planDays != 0) planDays - 1 else planDays))
            } else {
                Utility.createDialog(this.resources
                    .getString(R.string.record_no_recording), this)
            }
        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this)
        }
    }

    private fun HandlerResponseListOfShareCamList(result: String) {
        val parser = XMLParser()
        val nlList: NodeList = parser.getDomElement(result).getElementsByTagName("GetsharecameralistResponse")
        var strResult = ""
        for (i in 0 until nlList.length) {
            val element = nlList.item(i) as Element
            strResult = parser.getValue(element, "GetsharecameralistResult")
        }
        if (strResult.contains("ERROR")) {
            val arrResult = strResult.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, arrResult[1], Toast.LENGTH_SHORT).show()
        } else if (strResult.contains("SUCCESS")) {
            val arrResult = strResult.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                val jsonArray = JSONArray(arrResult[1])
                // Both arrays are sized to the JSON array, so index i pairs a receiver email with
                // its sharing id.
                val recEmailIds = Array(jsonArray.length()) { "" }
                val sharingIds = Array(jsonArray.length()) { "" }
                for (i in 0 until jsonArray.length()) {
                    // optString returns "" for a missing key, so entries without an email or id
                    // keep an empty string.
                    val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                    recEmailIds[i] = jsonObject.optString("receiver_emailID")
                    sharingIds[i] = jsonObject.optString("sharingID")
                }
                try {
                    // The isInitialized check guards the lateinit dialog before its first
                    // creation. Dismissing an open dialog keeps only one share dialog on screen
                    // after each refresh.
                    if (this::dlg_share_cam.isInitialized) {
                        if (dlg_share_cam.isShowing) {
                            dlg_share_cam.dismiss()
                        }
                    }
                    DialogShareCamera(recEmailIds, sharingIds)
                    // This reads dlg_share_cam after DialogShareCamera has run, so it uses the
                    // newly built dialog.
                    val dialogWindow = dlg_share_cam.window
                    // screen resolution is returned as "width,height"
                    val screenSize = getScreenResolution().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val width = screenSize[0].toInt()
                    screenSize[1].toInt()
                    // The dialog width is 4/5 of the screen width with integer division. For
                    // example, 1080 becomes 864, while the height wraps its content.
                    dialogWindow!!.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                // Malformed JSON in the payload is logged, and no dialog is shown.
                Log.w("Exception ", e)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }
}
