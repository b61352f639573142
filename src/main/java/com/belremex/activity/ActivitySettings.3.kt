package com.belremex.activity

import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belremex.BelremexApp
import com.belremex.BelremexApp.Companion.prefObj
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.belremex.utils.XMLParser
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.RecordCfg
import encoder.vmukti.provisioning.VUtil
import java.io.File
import java.util.ArrayList
import org.w3c.dom.Document
import org.w3c.dom.Element

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    lateinit var getSettings: AppSettings
    lateinit var listTZValue: ArrayList<String>

    /**
     * getInstance is called when the activity is constructed. Methods that need it fetch it again
     * if it is null.
     */
    private var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)
    var emailSnap: Int = 0

    private fun CallApiForDeleteCamera(cameraid: String) {
        // The connectivity check runs before the progress bar is shown, so an offline user sees
        // only the dialog.
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)
            val ulrString = " <Deletecameradetail xmlns=\"http://tempuri.org/\">\n" +
                    "            <cameraid>$cameraid</cameraid>\n" +
                    "        </Deletecameradetail>"

            Utility.fetchDataFromServer(ulrString, prefObj.mainUrl, this, Constants.DELETECAMERA).execute()
        } else {
            val alertMsg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(alertMsg, this)
        }
    }

    override fun fetchResponse(result: String, method: String?) {
        val finalResult = result
        if (method == Constants.DELETECAMERA) {
            try {
                // Any exception raised while parsing or handling the response is discarded here.
                handleDeleteCamReponse(finalResult)
            } catch (e: Exception) {
            }
        }
    }

    private fun handleDeleteCamReponse(res: String?) {
        if (vObjectSetting == null)
            vObjectSetting = VmuktiObject.getInstance(this)

        val parser = XMLParser()
        val doc: Document = parser.getDomElement(res)
        val nodes = doc.getElementsByTagName("DeletecameradetailResponse")
        var result = false
        var cnt = 0
        // the last response node decides the result
        while (cnt < nodes.length) {
            val person_e: Element = nodes.item(cnt) as Element

            result = java.lang.Boolean.parseBoolean(parser.getValue(person_e, "DeletecameradetailResult"))
            cnt++
        }
        // The progress bar is hidden on both outcomes. A result that is missing or not "true"
        // counts as failure.
        if (result) {
            CustomWidgets.CustomProgressBarVisibility(false)
            val count = prefObj.camCount
            // count is read once before the loop. Every stored slot whose id matches the current
            // camera, ignoring case, has its key removed.
            for (i in 0 until count) {
                val deviceid = prefObj.getCamraDevId(i)

                if (deviceid.equals(vObjectSetting!!.beanCamera!!.deviceid, ignoreCase = true)) {
                    prefObj._removeCamId("camDevId_$i")
                }
            }
            // Each cleanup step has its own try, so a failure in one still lets the later steps
            // run.
            try {
                deleteCameraScreenShotFromDevice(vObjectSetting!!.beanCamera!!.deviceid)
            } catch (e: Exception) {

            }

            try {
                deleteCameraSummaryAndShareVideoFromDevice(vObjectSetting!!.beanCamera!!.deviceid)
            } catch (e: Exception) {

            }

            try {
                prefObj.removeP2PMode(vObjectSetting!!.beanCamera!!.deviceid)
            } catch (e: Exception) {

            }

            try {
                prefObj.removeSWVerProvisioning(vObjectSetting!!.beanCamera!!.deviceid)
            } catch (e: Exception) {

            }
            try {
                AsyncDeleteCamData().execute()
            } catch (e: Exception) {

            }
        } else {
            CustomWidgets.CustomProgressBarVisibility(false)
            val someErrorMsg = resources.getString(R.string.setting_delcamfail)
            Utility.createDialog(someErrorMsg, this)

        }
    }

    private fun deleteCameraScreenShotFromDevice(filename: String) {
        val directory = File(Environment.getExternalStorageDirectory().toString() + "/Belremex")
        if (!directory.exists())
            return

        val f = File(directory, "$filename.jpg")
        if (f.exists()) {
            f.delete()
        }
    }

    private fun deleteCameraSummaryAndShareVideoFromDevice(filename: String) {
        try {
            val directory = File(Environment.getExternalStorageDirectory().toString() + "/Belremex/download/")
            if (directory.exists() && directory.isDirectory) {
                val dirVideo = File(Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + filename)
                if (dirVideo.exists()) {
                    if (dirVideo.isDirectory) {
                        val children = dirVideo.list()
                        // Only the direct children are deleted. A nested directory that is not
                        // empty stays, and then the delete below leaves dirVideo in place.
                        for (child in children) {
                            File(dirVideo, child).delete()
                        }
                    }
                    dirVideo.delete()
                }
            }
        } catch (e: Exception) {

        }

        // This block runs even when the download step failed or found nothing. The early return
        // below skips only the summary cleanup.
        try {
            val directory = File(Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/")
            if (!directory.exists() || !directory.isDirectory)
                return

            val dirSummary = File(Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" + filename)
            if (dirSummary.exists()) {
                if (dirSummary.isDirectory) {
                    val children1 = dirSummary.list()
                    for (child in children1) {
                        File(dirSummary, child).delete()
                    }
                }
                dirSummary.delete()
            }
        } catch (e: Exception) {

        }

    }

    private fun setMqttSettingOnServer() {

        if (ConnectionDetector(this).isConnectingToInternet) {
            sendSettingAsync().execute()
        } else {
            val alertMesage = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(alertMesage, this)
        }

    }

    private fun checkConnectionForSetseting() {
        if (vObjectSetting == null)
            vObjectSetting = VmuktiObject.getInstance(this)
        // The app-wide settings are replaced by the shared object's appSetting, after making sure
        // that object exists.
        BelremexApp.app!!.settings = vObjectSetting!!.appSetting
    }

    private fun setMotionSensitivityOnserver() {
        val mot = resources.getStringArray(R.array.arrayMotSen)
        val tvmotionsen = findViewById<TextView>(R.id.tv_motion_sensitivity)
        // If the label text is not one of the array entries, -1 is stored as the sensitivity.
        val indexmot = mot.indexOf(tvmotionsen.text.toString())
        getSettings.mdCfg.MdSensitiValue = indexmot
    }

    private fun setIrCutOnserver() {
        val ircut = resources.getStringArray(R.array.arrayIrCur)
        val tvircut = findViewById<TextView>(R.id.tv_ircut)
        val indexircut = ircut.indexOf(tvircut.text.toString())
        // The camera value is one higher than the array index, so the first entry maps to 1. Text
        // not found in the array gives indexOf -1, which is stored as 0.
        getSettings.displayCfg.ircutmode = indexircut + 1
    }

    fun setRecodingSetting() {
        val ch1: RecordCfg.RecordChCfg = getSettings.recordCfg.ch1
        val tvlocrec = findViewById<TextView>(R.id.tv_local_recording)
        val resultRec = tvlocrec.text.toString()
        // Only the exact text "On" enables the feature. Any other label text, including a
        // lowercase "on", turns it off.
        if (resultRec == "On")
            ch1.enable = 1
        else
            ch1.enable = 0

    }

    private fun setSendCamSetting() {
        val edCamName = (findViewById<EditText>(R.id.ed_cam_name)).text.toString()
        var refinedCamName = edCamName.trim()

        // make sure the camera name starts with the "Belremex " prefix
        if (!refinedCamName.contains("Belremex") && !refinedCamName.contains("belremex")) {
            refinedCamName = "Belremex $refinedCamName"
        } else if (refinedCamName.length > 7) {
            // Taking substring(0, 8) needs at least 8 characters, which the length > 7 check
            // guarantees. For example, "belremex cam" keeps its name because "belremex " matches
            // ignoring case, but "Belremex1" becomes "Belremex Belremex1". A name of 7 or fewer
            // characters that contains "Belremex" (such as "Belremex") is left unchanged.
            val camTag = refinedCamName.substring(0, 8)
            if (!camTag.equals("Belremex ", true)) {
                refinedCamName = "Belremex $refinedCamName"
            }
        }
        getSettings!!.osdCfg.cont_1 = refinedCamName

    }

    private fun setSendPublishAudio() {
        if (vObjectSetting == null)
            vObjectSetting = VmuktiObject.getInstance(this)
        // This reads listStream[0], so the camera must have at least one stream or this line
        // throws.
        val publishUrl = "rtmp://" + vObjectSetting!!.beanCamera!!.cameraurl + vObjectSetting!!.beanCamera!!.listStream[0] as String
        // The URL is compared ignoring case, so one that differs only in case is kept as it is.
        if (!getSettings.streamCfg.publishUrl.equals(publishUrl, ignoreCase = true)) {
            getSettings.streamCfg.publishUrl = publishUrl
        }

        val streamConfig = getSettings.streamCfg

        val tvpublish = findViewById<TextView>(R.id.tv_publish)
        val publishProgram = tvpublish.text.toString()
        if (publishProgram == "On")
            streamConfig.enabled = 1
        else
            streamConfig.enabled = 0

        val tvaudio = findViewById<TextView>(R.id.tv_audio)
        val publishAudio = tvaudio.text.toString()
        if (publishAudio == "On")
            streamConfig.enableAudio = 1
        else
            streamConfig.enableAudio = 0


    }

    fun setSendEmail() {
        val tvemail = findViewById<TextView>(R.id.tv_email_notification)
        val resultMail = tvemail.text.toString()
        emailSnap = if (resultMail == "On")
            1
        else
            0

        // Snapshot and FTP snapshot are always set to 1. Only the email snapshot follows the
        // on-screen toggle.
        getSettings!!.mdCfg.md_snap_switch = 1
        getSettings!!.mdCfg.md_emailsnap_switch = emailSnap
        getSettings!!.mdCfg.md_ftpsnap_switch = 1


    }

    fun setSendMotionDetion() {
        val config = getSettings.mdCfg

        val tvmotion = findViewById<TextView>(R.id.tv_motion_detected)
        val resultMotion = tvmotion.text.toString()
        if (resultMotion == "On")
            config.MdbEnable = 1
        else
            config.MdbEnable = 0

        // The activity zone response is encoded into the existing MdRegion of the motion config.
        VUtil.encodeMdRgn(BelremexApp.app!!.activityZoneResp, getSettings!!.mdCfg.MdRegion)
        getSettings.mdCfg.MdRegion
    }

    fun setSendWifiName() {
        val nwInfo = getSettings.nwInfo
        // Surrounding whitespace is trimmed before the wifi name is stored as networktype.
        nwInfo.networktype = findViewById<TextView>(R.id.tv_wifi_name).text.toString().trim()
    }

}
