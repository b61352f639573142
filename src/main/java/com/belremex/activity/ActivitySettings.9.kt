package com.belremex.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.DeviceDetailsONVIF
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.VmuktiObject
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.VUtil
import java.util.LinkedList

// Fills the settings screen's text views from the loaded settings and pushes
// chosen values back into the settings model.
class ActivitySettings : BaseActivity(), View.OnClickListener,
    ResponseListner {



    lateinit var getSettings
            : AppSettings
    lateinit var appSetting: AppSettings



    private var bps: Int = 0
    private var fps: Int = 0
    private var gop: Int = 0

    private var isSdCardClick: Boolean = false
    private var listCameraIP: MutableList<DeviceDetailsONVIF>? = null
    private var setMqttOnNotPopUp: Boolean = false
    var vObjectSetting = VmuktiObject.getInstance(this)
    private val TAG: String = ActivitySettings::class.java.simpleName


    private fun setSettinDataInComponent() {


        // These steps read from getSettings, so it must be initialised before this method runs, or
        // lateinit access throws.
        setCameraSetting()
        setPublishSetting()

        setAudioSetting()
        setSwVersionToPreference()
        setMotionDetection()

        setThermalPreview()

        setTimeZone()
        setQualityOfVideo()
        SetHDResolutionofVideo()
        setEmailNotificaiton()
        setWifiName()
        setSoftwareVersion()

        setIrCutComponent()
        setMotionSensComponent()

        getRecodingSetting()
        getActivityZoneResponse()

        setLocalViewing()
        setPublishConfigOnMqttServer()

        ipNullOnGetIPUsingDiscovery()


        // The SD card screen opens only after a click has set the flag, and the flag is cleared
        // first so a later refresh does not open it again.
        if (isSdCardClick) {
            isSdCardClick = false

            val i = Intent(this, Activity_sdcard_setting::class.java)
            i.putExtra("rSize", "" + vObjectSetting.appSetting.devInfo.sdleftSize.toString())
            i.putExtra("size", "" + vObjectSetting.appSetting.devInfo.sdSize.toString())
            i.putExtra("status", vObjectSetting.appSetting.devInfo.sdStatus)
            i.putExtra("uuid", "" + vObjectSetting.beanCamera.getDeviceid().trim { it <= ' ' })
            startActivity(i)
        }

    }


    private fun setThermalPreview() {


        runOnUiThread {
            val dbHelper = DataBaseHelper(this@ActivitySettings)
            val c = dbHelper.fetchThermalFlags(vObjectSetting.beanCamera.deviceid)
            // Column 1 of the first row holds the infrared flag as text. Only the exact string
            // "true" shows On; when there are no rows the label is left unchanged.
            c.moveToFirst()
            if (c.count > 0) {
                val blInfrared = c.getString(1)
                if (blInfrared != "true") {
                    findViewById<TextView>(R.id.tv_thermal).text = getString(R.string.off)
                } else {
                    findViewById<TextView>(R.id.tv_thermal).text = getString(R.string.on)
                }
            }
        }

    }

    private fun setSendQuality() {

        // The SD radio button maps to isHd = 0 and recomputes the mobile bitrate; HD sets isHd = 1
        // and leaves bps, fps and gop unchanged.
        if (findViewById<RadioGroup>(R.id.radioHdGroup).checkedRadioButtonId == R.id.radioHdSD) {

            getSettings.streamCfg.isHd = 0
            setFPSANDBPS()

        } else {
            getSettings.streamCfg.isHd = 1

        }


    }

    // Maps the chosen mobile quality entry to bitrate, frame rate and GOP size.
    private fun setFPSANDBPS() {

        val mQualityArray = resources.getStringArray(R.array.arrayMobQuality)
        // The match is on the displayed label's position in arrayMobQuality. If the label is not
        // found, indexOf gives -1, no branch runs, and the values from the previous call (or 0 on
        // first use) are written.
        when (mQualityArray.indexOf(findViewById<TextView>(R.id.tv_quality_edit).text.toString())) {
            0 -> {
                bps = 768
                fps = 25
                gop = 100
            }
            1 -> {
                bps = 512
                fps = 20
                gop = 60
            }
            2 -> {
                bps = 250
                fps = 15
                gop = 60
            }
            3 -> {
                bps = 120
                fps = 10
                gop = 40
            }

            4 -> {
                bps = 80
                fps = 5
                gop = 20
            }
        }


        // Only channel ch012 receives the mobile quality values. For example, entry 1 writes 512
        // bps, 20 fps and a GOP of 60, which is a keyframe every 3 seconds.
        getSettings.videoCfg.ch012.bps = bps
        getSettings.videoCfg.ch012.fps = fps
        getSettings.videoCfg.ch012.gop = gop
    }

    private fun ipNullOnGetIPUsingDiscovery() {
        if (getSettings.nwInfo.ip.equals("0.0.0.0", true) && getSettings.devInfo.swVer >= 3) {
            try {
                listCameraIP = LinkedList<DeviceDetailsONVIF>()
                AsyncGetListForCameraIp().execute()
            } catch (e: Exception) {
            }

        }


    }


    private fun getActivityZoneResponse() {

        // decodeMdRgn fills this fixed 240-entry buffer, and the result is kept app-wide as the
        // activity zone state.
        val activityresp = IntArray(240)

        VUtil.decodeMdRgn(getSettings.mdCfg.MdRegion, activityresp)
        BelremexApp.app!!.activityZoneResp = activityresp
    }

    private fun SetHDResolutionofVideo() {
        runOnUiThread {
            if (getSettings.streamCfg.isHd == 0) {
                findViewById<TextView>(R.id.tv_quality).text = "SD"
                setQualityOfVideo()
            } else {
                findViewById<TextView>(R.id.tv_quality).text = "HD"
            }
        }
    }

    private fun setPublishConfigOnMqttServer() {


        if (vObjectSetting == null) {
            vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        }
        val mVideoPath = "rtmp://${vObjectSetting.beanCamera.cameraurl}" + vObjectSetting.beanCamera.listStream.get(
            0
        )
        Log.e(TAG, "mVideoPath $mVideoPath")
        Log.e(TAG, "publishUrl ${getSettings.streamCfg.publishUrl}")
        Log.e(TAG, "Email to ${getSettings.emailCfg.to}")
        Log.e(TAG, "grUuid ${getSettings.grUuid}")
        Log.e(TAG, "Pref Email ${com.belremex.BelremexApp.prefObj.email}")
        // This flag records whether either the publish URL or the email target differed. Only then
        // is the edited settings object pushed to the app-wide settings.
        setMqttOnNotPopUp = false
        if (!getSettings.streamCfg.publishUrl.equals(
                mVideoPath,
                ignoreCase = true
            )
        ) {
            getSettings.streamCfg.publishUrl = mVideoPath
            vObjectSetting.appSetting = getSettings
            setMqttOnNotPopUp = true
        }
        // The comparison ignores case, so a change in letter case alone does not trigger an
        // update. When the email differs, both the recipient and grUuid are set to the preference
        // email.
        if (!getSettings.emailCfg.to.equals(BelremexApp.prefObj.email, ignoreCase = true)) {
            getSettings.emailCfg.to = BelremexApp.prefObj.email
            getSettings.grUuid = BelremexApp.prefObj.email
            vObjectSetting.appSetting = getSettings
            setMqttOnNotPopUp = true
        }
        if (setMqttOnNotPopUp) {
            BelremexApp.app!!.settings = vObjectSetting.appSetting

        }


    }

    private fun setLocalViewing() {

        if (vObjectSetting == null) {
            vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        }
        if (com.belremex.BelremexApp.prefObj.getP2PMode(vObjectSetting.beanCamera.getDeviceid()))
            findViewById<TextView>(R.id.tv_local_viewing).text = resources.getString(R.string.on)
        else findViewById<TextView>(R.id.tv_local_viewing).text = resources.getString(R.string.off)

    }

    private fun setEmailNotificaiton() {

        runOnUiThread {
            findViewById<TextView>(R.id.tv_email_notification).text = (resources.getString(R.string.on))

            if (getSettings.mdCfg.md_emailsnap_switch == 1) {
                findViewById<TextView>(R.id.tv_email_notification).text = (resources.getString(R.string.on))
            } else {
                findViewById<TextView>(R.id.tv_email_notification).text = (resources.getString(R.string.off))
            }
        }
    }

    private fun setWifiName() {
        runOnUiThread {
            findViewById<TextView>(R.id.tv_wifi_name).text = getSettings.nwInfo.networktype
        }
    }

    private fun setSoftwareVersion() {

        runOnUiThread {
            findViewById<TextView>(R.id.tv_software_version).text = getSettings.devInfo.swVer.toString()
        }
    }

    private fun getRecodingSetting() {
        runOnUiThread {
            if (getSettings.recordCfg.ch1.enable == 1) {

                findViewById<TextView>(R.id.tv_local_recording).text = getString(R.string.on)
            } else {
                findViewById<TextView>(R.id.tv_local_recording).text = getString(R.string.off)
            }
        }
    }

    private fun setIrCutComponent() {

        runOnUiThread {
            var mIrcutArray = resources.getStringArray(R.array.arrayIrCur)
            // ircutmode is 1-based while the array is 0-based, so mode 1 shows the first entry; a
            // mode of 0 or above the array size throws.
            findViewById<TextView>(R.id.tv_ircut).text = mIrcutArray[getSettings.displayCfg.ircutmode - 1]

        }
    }

    private fun setMotionSensComponent() {

        runOnUiThread {
            val mMotionSensitivityArray = resources.getStringArray(R.array.arrayMotSen)
            // MdSensitiValue indexes the array directly (0-based), unlike ircutmode; a value
            // outside the array throws.
            findViewById<TextView>(R.id.tv_motion_sensitivity).text = mMotionSensitivityArray[getSettings.mdCfg.MdSensitiValue]
        }
    }
}
