package com.belremex.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import be.jalrovan.onvif.DiscoveryManager

import com.androidnetworking.AndroidNetworking
import com.belremex.BaseActivity
import com.belremex.BeanClasses.DeviceDetailsONVIF
import com.belremex.BelremexApp
import com.belremex.BelremexApp.Companion.prefObj
import com.belremex.FTP.FTPListActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.activityzone.DreamPinTableFragment
import com.belremex.adapter.AdapterSettingsDropDown
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.belremex.utils.XMLParser
import com.google.android.material.bottomsheet.BottomSheetDialog

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.RecordCfg
import encoder.vmukti.provisioning.VUtil

import it.sauronsoftware.ftp4j.FTPClient

import java.io.File
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_settings_2.*
import kotlinx.android.synthetic.main.dialog_bottom_list.view.*
import kotlinx.android.synthetic.main.dialog_bottom_onoff.view.*
import kotlinx.android.synthetic.main.instructionsetcamera.view.*
import kotlinx.android.synthetic.main.smartcamconfigmanually.view.*

import okhttp3.Credentials

import org.w3c.dom.Document
import org.w3c.dom.Element

@SuppressLint("SetTextI18n", "InflateParams")
class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    /**
     * Security type labels for the Wi-Fi dialog's spinner, filled in selectWifidialog; spinner
     * positions 0, 1 and 2 stand for ssidKeyManually values "1", "3" and "2".
     */
    internal lateinit var listKey: ArrayList<String>
    /**
     * Settings taken from BelremexApp.app.mqttAppSettings by ReciverSetting. The flag 1 branch of
     * getSetFlag logs and loads this object, so it must have been set by then, or the lateinit
     * access throws.
     */
    lateinit var settings: AppSettings
    /**
     * Extras of the last settings broadcast; only msgFlag and flag are read from it.
     */
    lateinit var bdl: Bundle
    /**
     * Result of ONVIF discovery. ipNullOnGetIPUsingDiscovery resets it to an empty list before
     * each search, and AsyncGetListForCameraIp replaces it with the task result.
     */
    private var listCameraIP: List<DeviceDetailsONVIF>? = null
    /**
     * 1 when the email notification row reads "On", otherwise 0; computed in setSendEmail and
     * written to md_emailsnap_switch.
     */
    private var emailSnap: Int = 0
    /**
     * True while a push started by setPublishConfigOnMqttServer is pending; the next flag 2
     * success reply clears it and shows no dialog. A user save and onStart set it false, so the
     * reply to a user save is always reported.
     */
    private var setMqttOnNotPopUp: Boolean = false
    // get instance of core api
    /**
     * getInstance receives the activity before onCreate runs, so base context services are not yet
     * usable at this point.
     * getInstance is called when the activity is constructed. Methods that need it fetch it again
     * if it is null.
     */
    var vObjectSetting = VmuktiObject.getInstance(this)
    // Debug variable
    private val TAG = "Vmukti_Settings"
    /**
     * Initialize Count By 0.
     */
    private var scanWifiCount: Int = 0
    /**
     * Lateinit the wifi.
     * Initialize wasWifiEnabled by false
     */
    lateinit var wifi: WifiManager
    /**
     * Set by the enable SD card row. The next settings load then opens Activity_sdcard_setting
     * with the fresh sizes and clears the flag, so the screen opens once per tap.
     */
    var isSdCardClick: Boolean =false

    /**
     * Scans Wifi which is in range and store on  wifiSSIDArray.
     */
    private lateinit var wifiSSIDArray: Array<String>
    /**
     * Initialize wifiSSID by null.
     */
    var wifiSSID: String? = null
    /**
     * Initialize isCallApi by false.
     */
    var isCallApi: Boolean = false
    /**
     * last connected previou ssid.
     */
    lateinit var lastConnectedSSID: String
    /**
     * Chooses what the OK button of createDialog does: 2 deletes the camera, 1 and -1 only close
     * the dialog, and any other value leaves the dialog open.
     */
    private var seleBtn: Int = 0

    /**
     * Security code of the network entered in the Wi-Fi dialog: "1" means no password, "2" is
     * guessed from a WEP scan result and "3" from a WPA one. It is sent as the auth type, and any
     * value but "1" also sends the password.
     */
    lateinit var ssidKeyManually: String

    /**
     * Get The network of wifi.
     */
    private var savedNetworks: List<WifiConfiguration>? = null

    /**
     * Device time zone values, index-aligned with the arrTimeZone labels, so one index links a
     * label to the value the camera stores.
     */
    lateinit var listTZValue: ArrayList<String>

    internal var temp = 0

    /**
     * Stream values chosen by setFPSANDBPS. When the quality label matches no entry they keep
     * their previous values, which are 0 before the first match.
     */
    private var bps: Int = 0
    private var fps: Int = 0
    private var gop: Int = 0

    /**
     * Content view of the current display settings dialog. progressChange and saveSetting read its
     * controls, so bottomSheetDisplaySettings must have inflated it first.
     */
    lateinit var viewDisplay: View

    /**
     * Content view of the manual Wi-Fi dialog; validation reads the SSID and password fields from
     * it.
     */
    lateinit var wifiView: View
    /**
     * Kept so that opening the display sheet again dismisses the previous one before a new one is
     * built.
     */
    lateinit var displayDialog: Dialog
    /**
     * Settings edited by the display sheet. It is assigned only when vObjectSetting has settings,
     * and saveSetting refuses to run until it has been assigned.
     */
    lateinit var appSetting: AppSettings

    /**
     * Cleared in onPause and onDestroy and set in onResume; the save-success dialog is shown only
     * while it is true.
     */
    var isResumedd: Boolean = true
    /**
     * Sent as the macaddr form field by getProCameraConfig; it starts empty.
     */
    var macaddress: String = ""

    /**
     * set the wifi reciever
     */
    internal var wifiReciever: WifiScanReceiver? = null

    /**
     * Initialize ssid by null.
     */
    private var ssid: String = ""
    /**
     * Password typed in the Wi-Fi dialog, captured by validation together with ssid and read by
     * the two setup tasks.
     */
    private var uPsw = ""

    /**
     * Wi-Fi state recorded by setupWifiSettings and again by saveWifiState; restoreSavedWifiState
     * turns Wi-Fi off when it is false.
     */
    private var wasWifiEnabled: Boolean = false
    /**
     * Initialize uuidSmtCam by null.
     */
    private var uuidSmtCam: String? = null

    /**
     * Camera settings that are sent to the device.
     */
    lateinit var  getSettings:AppSettings

    private val resGetPlayBack = -1
    private val resSetMultiProperties = -1
    var secStamp: Spinner? = null
    private var intCounter = 0
    private var mContext: Context? = null
    private var languageCode: String? = null
    private var progress = 0

    /**
     * Wires the row clicks, then requests the camera's settings; the reply is handled by
     * ReciverSetting, which onStart registers after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        registerClicks()
        getMqttSettingFromServer()

    }

    /**
     * Row of arrTimeZone shown by setTimeZone. It starts at 48 and keeps the last matched row
     * between loads.
     */
    private var pos = 48



    /**
     * Mirrors each slider's value into the number beside it while the user drags; the settings
     * model changes only when saveSetting runs.
     */
    private val progressChange = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {

            if (seek.id==R.id.sb_bright){
                val progressVal = progress
                viewDisplay.findViewById<TextView>(R.id.tv_bright).text = progressVal.toString()

            }
            if (seek.id==R.id.sb_constrast){
                val progressVal = progress
                viewDisplay.findViewById<TextView>(R.id.tv_constrast).text = progressVal.toString()
            }
            if (seek.id==R.id.sb_hue){
                val progressVal = progress
                viewDisplay.findViewById<TextView>(R.id.tv_hue).text = progressVal.toString()
            }
            if (seek.id==R.id.sb_statu){
                val progressVal = progress
                viewDisplay.findViewById<TextView>(R.id.tv_statu).text = progressVal.toString()
            }
        }

        override fun onStartTrackingTouch(seek: SeekBar) {}

        override fun onStopTrackingTouch(seek: SeekBar) {}
    }

    // get Setting Receiver
    private val ReciverSetting: BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // The extras are forced non-null. The app-wide settings object is taken when there is
            // one: the redirect broadcast of AsyncConnectMqtt may come before any settings exist.
            bdl = intent.extras!!
            BelremexApp.app!!.mqttAppSettings?.let { settings = it }
            val msgFlag= bdl.getInt("msgFlag")
            val flag= bdl.getInt("flag")
            // getInt gives 0 for a missing extra, so a broadcast with flag 1 and no msgFlag is
            // treated as a success; a missing flag is 0, which handlerFlag ignores.
            handlerFlag(flag,msgFlag)
        }
    }


    /**
     * Runs after every settings reply, so the subscription and device id labels are refreshed each
     * time. The extra left padding is 10 dp plus 5.5 px, truncated: at density 2 that is (20 +
     * 5.5).toInt() = 25 px added to each radio button's current padding. Padding errors are
     * swallowed.
     */
    private fun initComponent() {
        findViewById<TextView>(R.id.tv_subscription).text = vObjectSetting!!.beanCamera.planname
        findViewById<TextView>(R.id.tv_cam_id).text = vObjectSetting!!.beanCamera.deviceid
        try {
            val scale: Float = resources.displayMetrics.density
            val buttonStyle = findViewById<RadioButton>(R.id.radioHd360)
            val ls =
                findViewById<RadioButton>(R.id.radioHd360).paddingLeft + (10f * scale + 5.5f).toInt()
            val ts = findViewById<RadioButton>(R.id.radioHd360).paddingTop
            val rs = findViewById<RadioButton>(R.id.radioHd360).paddingRight
            val bs = findViewById<RadioButton>(R.id.radioHd360).paddingBottom
            buttonStyle.setPadding(ls, ts, rs, bs)

            val buttonStyle2 = findViewById<RadioButton>(R.id.radioHd720)
            val ls2 =
                findViewById<RadioButton>(R.id.radioHd720).paddingLeft + (10f * scale + 5.5f).toInt()
            val ts2 = findViewById<RadioButton>(R.id.radioHd720).paddingTop
            val rs2 = findViewById<RadioButton>(R.id.radioHd720).paddingRight
            val bs2 = findViewById<RadioButton>(R.id.radioHd720).paddingBottom

            buttonStyle2.setPadding(ls2, ts2, rs2, bs2)
        } catch (e: Exception) {

        }

        // Choosing SD shows the mobile quality picker and redisplays the quality that matches the
        // loaded bitrate and frame rate; radioHd360 labels the row HD and hides the picker;
        // radioHd720 changes nothing here.
        val rGtwo: RadioGroup = findViewById<View>(R.id.radioHdGroup) as RadioGroup
        rGtwo.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.radioHdSD -> {
                        findViewById<TextView>(R.id.tv_quality).text = "SD"
                        findViewById<TextView>(R.id.tv_quality_edit).visibility = View.VISIBLE
                        setQualityOfVideo()
                    }
                    R.id.radioHd360 -> {
                        findViewById<TextView>(R.id.tv_quality).text = "HD"
                        findViewById<TextView>(R.id.tv_quality_edit).visibility = View.GONE
                    }
                    R.id.radioHd720 -> {}
                }
            }
        })

    }

    /**
     * Every listed row and button uses this activity as its listener, so onClick decides by view
     * id. The SD card row is shown only for device ids containing "AMAR"; when vObjectSetting is
     * null, the row keeps the layout's visibility.
     */
    private fun registerClicks() {
        findViewById<RelativeLayout>(R.id.lay_timezone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_cam_name).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_motion_detection).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_email_notification).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_motion_sensitivity).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_motion_settings).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_display).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_display_ircut).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_activity_zone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_local_viewing).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_local_recording).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_audio).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_publish).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_quality).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quality_edit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_view_recording).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_set_wifi).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_save_settings).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_delete_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_settings).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_sdcard_status).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_thermal).setOnClickListener(this)
        findViewById<Button>(R.id.btnupgrade).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_view_sdcard_info).setOnClickListener(this)
        if (vObjectSetting != null) {
            if (vObjectSetting!!.beanCamera.deviceid.contains("AMAR")) {
                findViewById<LinearLayout>(R.id.lay_sdcard_status).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.lay_sdcard_status).visibility = View.GONE
            }
        }
    }

    /**
     * Most rows open an editor that changes only the row's text. Nothing reaches the camera until
     * the save button runs sendSettingAsync, which reads these labels back into getSettings.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_motion_sensitivity, R.id.lay_motion_sensitivity -> {
                bottomsheetlist(
                        resources.getStringArray(R.array.arrayMotSen),
                        findViewById<TextView>(R.id.tv_motion_sensitivity)
                    )
            }
            R.id.bt_local_viewing, R.id.lay_local_viewing -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_local_viewing_desc),
                    findViewById<TextView>(R.id.tv_local_viewing).text.toString(),
                    findViewById<TextView>(R.id.tv_local_viewing)
                )
            }
            R.id.bt_local_recording, R.id.lay_local_recording -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_local_recording_desc),
                    findViewById<TextView>(R.id.tv_local_recording).text.toString(),
                    findViewById<TextView>(R.id.tv_local_recording)
                )
            }
            R.id.bt_publish_msg, R.id.lay_publish -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_publish_desc),
                    findViewById<TextView>(R.id.tv_publish).text.toString(),
                    findViewById<TextView>(R.id.tv_publish)
                )
            }
            R.id.bt_motion_detected, R.id.lay_motion_detection -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_motion_detection_desc),
                    findViewById<TextView>(R.id.tv_motion_detected).text.toString(),
                    findViewById<TextView>(R.id.tv_motion_detected)
                )
            }
            R.id.bt_thermal, R.id.lay_thermal -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_thermal_desc),
                    findViewById<TextView>(R.id.tv_thermal).text.toString(),
                    findViewById<TextView>(R.id.tv_thermal)
                )
            }
            R.id.bt_audio, R.id.lay_audio -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_audio_desc),
                    findViewById<TextView>(R.id.tv_audio).text.toString(),
                    findViewById<TextView>(R.id.tv_audio)
                )
            }
            R.id.tb_quality, R.id.lay_quality -> {
                if (findViewById<LinearLayout>(R.id.lay_quality_edit).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.lay_quality_edit).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lay_quality_edit).visibility = View.VISIBLE

                    // The radio state is taken from the displayed label. Only the exact,
                    // case-sensitive text "HD" checks the 720 button and hides the lower-quality
                    // picker. Any other label, including an empty one, checks SD and shows the
                    // picker.
                    if (findViewById<TextView>(R.id.tv_quality).text.toString().equals("HD")) {
                        findViewById<RadioButton>(R.id.radioHd360).isChecked = false
                        findViewById<RadioButton>(R.id.radioHd720).isChecked = true
                        findViewById<TextView>(R.id.tv_quality_edit).visibility = View.GONE
                    } else {
                        findViewById<RadioButton>(R.id.radioHdSD).isChecked = true
                        findViewById<RadioButton>(R.id.radioHd720).isChecked = false
                        findViewById<TextView>(R.id.tv_quality_edit).visibility = View.VISIBLE
                    }
                }
            }
            R.id.tvTimeZoneBtn, R.id.lay_timezone -> {
                bottomsheetlist(
                    resources.getStringArray(R.array.arrTimeZone),
                    findViewById<TextView>(R.id.tv_time_zone)
                )
            }
            R.id.tvHdRadioBtn, R.id.tv_quality_edit -> {
                val timeZoneArray = resources.getStringArray(R.array.arrayMobQuality)
                var quality = findViewById<TextView>(R.id.tv_quality_edit).text.toString()
                timeZoneArray.indexOf(quality)


                bottomsheetlist(
                    resources.getStringArray(R.array.arrayMobQuality),
                    findViewById<TextView>(R.id.tv_quality_edit)
                )
            }
            R.id.bt_email_notification, R.id.lay_email_notification -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_email_notification_desc),
                    findViewById<TextView>(R.id.tv_email_notification).text.toString(),
                    findViewById<TextView>(R.id.tv_email_notification)
                )
            }

            // seleBtn must be set before createDialog, because the dialog's OK handler reads it at
            // click time.
            R.id.tv_del_cam, R.id.lay_delete_camera -> {
                seleBtn = 2
                val resources: Resources = this.resources
                var bodyDialog = resources.getString(R.string.setting_delcam)
                createDialog(bodyDialog)
            }
            R.id.bt_cam_nm_edit, R.id.lay_cam_name -> {
                if (findViewById<LinearLayout>(R.id.lay_edit_cam_name).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.lay_edit_cam_name).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lay_edit_cam_name).visibility = View.VISIBLE
                }
            }
            // A blank camera name blocks the whole save, not only the name. setMqttOnNotPopUp is
            // cleared so that the reply to this save shows the success dialog.
            R.id.bt_cam_nm_save, R.id.btn_save_settings -> {
                val getCamName: EditText = findViewById<EditText>(R.id.ed_cam_name)
                val value = getCamName.text.toString()
                if (value.trim().toString().length > 0) {
                    setMqttOnNotPopUp = false
                    setMqttSettingOnServer()
                } else {
                    var etCameraName = resources.getString(R.string.setting_authCamName)
                    Utility.createDialog(etCameraName, this)

                }


            }
            R.id.iv_sdcard, R.id.lay_sdcard_status -> {
                // Before the settings arrive there are no SD card sizes to show.
                if (vObjectSetting.appSetting == null) {
                    Toast.makeText(this, resources.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show()
                    return
                }
                var intentActivitySdSetting =
                    Intent(this, Activity_sdcard_setting::class.java).also {

                        it.putExtra("rSize", vObjectSetting.appSetting.devInfo.sdleftSize.toString())
                        it.putExtra("size", vObjectSetting.appSetting.devInfo.sdSize.toString())
                        it.putExtra("status", vObjectSetting.appSetting.devInfo.sdStatus)
                        it.putExtra("uuid", findViewById<TextView>(R.id.tv_cam_id).text.toString().trim { it <= ' ' })

                    }
                startActivity(intentActivitySdSetting)
            }
            R.id.tv_ircut, R.id.lay_display_ircut -> {
                bottomsheetlist(
                    resources.getStringArray(R.array.arrayIrCur),
                    findViewById<TextView>(R.id.tv_ircut)
                )
            }
            R.id.bt_display_settings, R.id.lay_display -> {
                bottomSheetDisplaySettings()
            }
            R.id.iv_refresh_ftp, R.id.lay_view_recording -> {
                // FTP refresh is offered only when the device software version is 6 or higher.
                // Older devices, or settings not yet arrived, get a toast and no request is sent.
                if (this::getSettings.isInitialized && getSettings.devInfo.swVer >= 6) {
                    CustomWidgets.CustomProgressBar(this)
                    CustomWidgets.CustomProgressBarVisibility(true)
                    // The progress bar is shown first and the FTP connect task is started 2000 ms
                    // later from the main looper, so the connect itself runs off the UI thread. If
                    // the activity finishes during that delay, the callback still fires.
                    val handler = Handler()
                    handler.postDelayed({
                        AsyncFTPConnect().execute()
                    }, 2000)
                } else {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.ftp_noavailable),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
            // Reloads the settings with isSdCardClick set, so that setSettinDataInComponent opens
            // the SD card screen with current sizes once the reply arrives.
            R.id.ll_enableSdCard -> {
                isSdCardClick = true
                getMqttSettingFromServer()
            }

            R.id.iv_installing_guide_video -> {
                try {
                    if (vObjectSetting == null) {
                        vObjectSetting = VmuktiObject.getInstance(this)
                    }
                    startActivity(Intent(this, ActivityWifiInstruction::class.java).apply {
                        putExtra("uuidSmartCam", vObjectSetting.beanCamera.deviceid)
                    })
                } catch (e: Exception) {

                }
            }

            // The motion region of the loaded settings is passed to the zone editor, so this needs
            // a settings reply first; otherwise a retry toast is shown.
            R.id.iv_dream_zone, R.id.lay_activity_zone -> {
                if (vObjectSetting == null) {
                    vObjectSetting = VmuktiObject.getInstance(this)
                }
                if (this::getSettings.isInitialized) {
                    var data = getSettings.mdCfg.MdRegion

                    startActivity(
                        Intent(this, DreamPinTableFragment::class.java)
                            .putExtra(
                                "deviceid_activityZone",
                                vObjectSetting.beanCamera.deviceid
                            )
                            .putExtra("motion_arr", data)
                    )

                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.please_try_again),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.ipc_payment -> {
                startActivity(Intent(this, PaymentActivity::class.java))
            }

            R.id.bt_notification_setting, R.id.lay_motion_settings -> {
                startActivity(Intent(this, CamAlertSettings::class.java))
            }

            R.id.iv_back, R.id.iv_back_settings -> {
                finish()
            }
        }
    }

    /**
     * Shows a translucent confirmation dialog with the given message; what OK does depends on
     * seleBtn when it is clicked. Any exception while the dialog is built is swallowed, and
     * nothing is shown.
     */
    fun createDialog(message: String) {
        try {

            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.layout_dialog)

            val tvForDialog = dialog.findViewById(R.id.tv_bodyDialog) as TextView
            val btCancel = dialog.findViewById(R.id.bt_cancel) as TextView
            val btOk = dialog.findViewById(R.id.bt_ok) as TextView
            tvForDialog.text = message
            btOk.setOnClickListener { view ->
                if (seleBtn == 1) {
                    Log.e("System out", "Reboot call")

                    dialog.dismiss()
                }
                if (seleBtn == 2) {
                    Log.e("System out", "delte call")
                    if (vObjectSetting == null) {
                        vObjectSetting = VmuktiObject.getInstance(this)
                    }
                    dialog.dismiss()
                    CallApiForDeleteCamera(vObjectSetting.beanCamera.cameraid)
                }
                if (seleBtn == -1) {
                    dialog.dismiss()
                }
            }
            btCancel.setOnClickListener(ActivitySettingsCreateDialog2(dialog))
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Posts a Deletecameradetail request with the camera id to prefObj.mainUrl, with this activity
     * as listener and the method tag DELETECAMERA, which fetchResponse checks. The progress bar
     * stays visible until handleDeleteCamReponse hides it.
     */
    private fun CallApiForDeleteCamera(cameraid: String) {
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

    /**
     * Only DELETECAMERA replies are handled. A parse error is swallowed, which leaves the progress
     * bar showing.
     */
    override fun fetchResponse(result: String, method: String?) {
        val finalResult = result
        if (method == Constants.DELETECAMERA) {
            try {
                handleDeleteCamReponse(finalResult)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * On success, local traces are removed in this order: preference slots whose device id matches
     * ignoring case, the screenshot, the download and summary folders, the P2P and
     * software-version preferences, and then the database rows in AsyncDeleteCamData, whose
     * completion returns to MainActivity. Each step after the preference loop has its own try, so
     * one failure does not stop the rest. On failure only a dialog is shown.
     */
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
        if (result) {
            CustomWidgets.CustomProgressBarVisibility(false)
            val count = prefObj.camCount
            // Every stored slot is checked, so all slots holding this device id are removed, not
            // only the first.
            for (i in 0 until count) {
                val deviceid = prefObj.getCamraDevId(i)

                if (deviceid.equals(vObjectSetting!!.beanCamera!!.deviceid, ignoreCase = true)) {
                    prefObj._removeCamId("camDevId_$i")
                }
            }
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

    /**
     * Removes <deviceid>.jpg from the Belremex folder in external storage; a missing folder or
     * file is ignored.
     */
    private fun deleteCameraScreenShotFromDevice(filename: String) {
        val directory = File(Environment.getExternalStorageDirectory().toString() + "/Belremex")
        if (!directory.exists())
            return

        val f = File(directory, "$filename.jpg")
        if (f.exists()) {
            f.delete()
        }
    }

    /**
     * Clears the camera's folder under Belremex/download and under Belremex/Summary. Direct
     * children are deleted first, then the folder itself. Each part has its own try, so a failure
     * in the download part does not skip the summary part.
     */
    private fun deleteCameraSummaryAndShareVideoFromDevice(filename: String) {
        try {
            val directory = File(Environment.getExternalStorageDirectory().toString() + "/Belremex/download/")
            if (directory.exists() && directory.isDirectory) {
                val dirVideo = File(Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + filename)
                if (dirVideo.exists()) {
                    if (dirVideo.isDirectory) {
                        val children = dirVideo.list()
                        for (child in children) {
                            File(dirVideo, child).delete()
                        }
                    }
                    dirVideo.delete()
                }
            }
        } catch (e: Exception) {

        }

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

    /**
     * Saving needs connectivity; without it only a dialog is shown and no label is copied into the
     * model.
     */
    private fun setMqttSettingOnServer() {

        if (ConnectionDetector(this).isConnectingToInternet) {
            sendSettingAsync().execute()
        } else {
            val alertMesage = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(alertMesage, this)
        }

    }

    /**
     * Sends vObjectSetting.appSetting through BelremexApp.app.setSettings; setMqttSettingOnServer
     * already checked connectivity before the save task started. The flag 2 branch of getSetFlag
     * handles the outcome.
     */
    private fun checkConnectionForSetseting() {
        if (vObjectSetting == null)
            vObjectSetting = VmuktiObject.getInstance(this)
        BelremexApp.app!!.setSettings(vObjectSetting!!.appSetting)
    }

    /**
     * Stores the label's index in arrayMotSen as the sensitivity, and setMotionSensComponent reads
     * it back as an index, so the array order is the value scale. A label missing from the array
     * stores -1.
     */
    private fun setMotionSensitivityOnserver() {
        val mot = resources.getStringArray(R.array.arrayMotSen)
        val tvmotionsen = findViewById<TextView>(R.id.tv_motion_sensitivity)
        val indexmot = mot.indexOf(tvmotionsen.text.toString())
        getSettings.mdCfg.MdSensitiValue = indexmot
    }

    /**
     * IR-cut modes start at 1: the first label of arrayIrCur stores 1, and setIrCutComponent shows
     * mode 1 as entry 0. A label missing from the array stores 0.
     */
    private fun setIrCutOnserver() {
        val ircut = resources.getStringArray(R.array.arrayIrCur)
        val tvircut = findViewById<TextView>(R.id.tv_ircut)
        val indexircut = ircut.indexOf(tvircut.text.toString())
        getSettings.displayCfg.ircutmode = indexircut + 1
    }

    /**
     * Channel 1 recording is enabled only when the label reads exactly "On"; any other text
     * disables it.
     */
    fun setRecodingSetting() {
        val ch1: RecordCfg.RecordChCfg = getSettings.recordCfg.ch1
        val tvlocrec = findViewById<TextView>(R.id.tv_local_recording)
        val resultRec = tvlocrec.text.toString()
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
        } else if (refinedCamName.length > 8) {
            // Taking substring(0, 9) needs at least 9 characters, which the length > 8 check
            // guarantees. For example, "belremex cam" keeps its name because "belremex " matches
            // ignoring case, but "Belremex12" becomes "Belremex Belremex12". A name of 8 or fewer
            // characters that contains "Belremex" (such as "Belremex") is left unchanged.
            val camTag = refinedCamName.substring(0, 9)
            if (!camTag.equals("Belremex ", true)) {
                refinedCamName = "Belremex $refinedCamName"
            }
        }
        // cont_1 is the on-screen text field that carries the name; camConfigSet strips the brand
        // from it again when the settings are displayed.
        getSettings!!.osdCfg.cont_1 = refinedCamName

    }

    private fun setSendPublishAudio() {
        if (vObjectSetting == null)
            vObjectSetting = VmuktiObject.getInstance(this)
        val publishUrl = "rtmp://" + vObjectSetting!!.beanCamera!!.cameraurl + vObjectSetting!!.beanCamera!!.listStream[0] as String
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

    /**
     * The snapshot and FTP snapshot switches are always set to 1; only the email switch follows
     * the label.
     */
    fun setSendEmail() {
        val tvemail = findViewById<TextView>(R.id.tv_email_notification)
        val resultMail = tvemail.text.toString()
        emailSnap = if (resultMail == "On")
            1
        else
            0

        getSettings!!.mdCfg.md_snap_switch = 1
        getSettings!!.mdCfg.md_emailsnap_switch = emailSnap
        getSettings!!.mdCfg.md_ftpsnap_switch = 1


    }

    /**
     * Packs the activity-zone grid held in BelremexApp.app.activityZoneResp back into MdRegion;
     * getActivityZoneResponse unpacks MdRegion into that array when the settings load.
     */
    fun setSendMotionDetion() {
        val config = getSettings.mdCfg

        val tvmotion = findViewById<TextView>(R.id.tv_motion_detected)
        val resultMotion = tvmotion.text.toString()
        if (resultMotion == "On")
            config.MdbEnable = 1
        else
            config.MdbEnable = 0

        VUtil.encodeMdRgn(BelremexApp.app!!.activityZoneResp, getSettings!!.mdCfg.MdRegion)
        getSettings.mdCfg.MdRegion
    }

    /**
     * The Wi-Fi label goes into networktype, the same field that setWifiName displays, so an
     * unchanged label writes back what was loaded.
     */
    fun setSendWifiName() {
        val nwInfo = getSettings.nwInfo
        nwInfo.networktype = findViewById<TextView>(R.id.tv_wifi_name).text.toString().trim()
    }

    /**
     * Enables Wi-Fi, remembers the current SSID and starts scanning for the camera's access point.
     */
    fun setupWifiSettings() {
        uuidSmtCam = vObjectSetting.getBeanCamera().deviceid
        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)
        // isCallApi false lets WifiScanReceiver pass scan results on to the SSID search.
        isCallApi = false
        wifi = this!!.applicationContext
            .getSystemService(WIFI_SERVICE) as WifiManager
        wasWifiEnabled = wifi.isWifiEnabled
        if (!wasWifiEnabled) {
            wifi.isWifiEnabled = true
        }
        // The current SSID is stored without quotes. If reading it fails, lastConnectedSSID stays
        // unset, and selectWifidialog then throws when it uses the field.
        try {
            var connectionInfo: WifiInfo = wifi.getConnectionInfo()
            lastConnectedSSID = connectionInfo.getSSID()
            lastConnectedSSID = lastConnectedSSID.replace("\"", "")
        } catch (e: Exception) {
        }
        // The receiver handles each scan-results broadcast until
        // setScanWifiListAndConnectUsingUuid finds the camera and unregisters it.
        wifiReciever = WifiScanReceiver()
        registerReceiver(wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan()
    }

    /**
     * Looks for the camera's SSID in the scan result and connects to it, or scans again.
     */
    private fun setScanWifiListAndConnectUsingUuid(result: String) {
        // An empty result does nothing and starts no new scan, so the search stops when a scan
        // returns no named networks.
        if (result != "") {
            var list: List<String> =
                result.split("\n".toRegex())
            wifiSSIDArray =
                list.dropLastWhile { it.isEmpty() }.toTypedArray()
            // Duplicates are dropped through a HashSet, which also discards the scan order.
            wifiSSIDArray = HashSet(wifiSSIDArray.toList()).toTypedArray()
            // The camera's SSID is the first entry containing either the last five characters of
            // the device id or its first three. For the id "ABC1234567" these are "34567" and
            // "ABC", so "ABC_CAM" matches. The id needs at least five characters, or substring
            // throws.
            val length = uuidSmtCam!!.length
            val last5CharSMTCam = uuidSmtCam!!.substring((length - 5), (length))
            val getMacPartOne = uuidSmtCam!!.substring((0), (3))
            var wifiSsidFound = false
            for (i in wifiSSIDArray.indices) {
                if (wifiSSIDArray[i]!!.contains(last5CharSMTCam) || wifiSSIDArray[i]!!.contains(
                        getMacPartOne
                    )
                ) {
                    wifiSSID = wifiSSIDArray[i]
                    wifiSsidFound = true
                    break
                }
            }
            // The camera's own SSID is removed from the list, both as written and in upper case,
            // so the picker in selectWifidialog offers only the other networks.
            if (wifiSsidFound) {
                val wifiSSIDArrayList: MutableList<String> = wifiSSIDArray.toMutableList()
                try {
                    wifiSSIDArrayList.remove(wifiSSID)
                }catch (e:Exception)
                {

                }

                try {
                    wifiSSIDArrayList.remove(wifiSSID!!.toUpperCase())

                }catch (e:Exception){

                }

                wifiSSIDArray = wifiSSIDArrayList.toTypedArray()
                // The receiver is unregistered and isCallApi set so that no later scan result
                // restarts the search while the user picks a network.
                unregisterReceiver(wifiReciever)
                SpecificSSIDConnect(wifiSSID)
                CustomWidgets.CustomProgressBarVisibility(false)
                isCallApi = true
                Utility.hideSoftKeyBoard(this)
                selectWifidialog()
            } else {
                // A miss starts another scan until the count reaches 6 on the sixth miss; that
                // miss resets the count, hides the progress bar and reports that the camera was
                // not found.
                scanWifiCount++
                if (scanWifiCount > 5) {
                    CustomWidgets.CustomProgressBarVisibility(false)
                    isCallApi = true
                    scanWifiCount = 0
                    Utility.createDialog(resources.getString(R.string.wifi_lbl_cannotfindcamera), this)
                } else {
                    wifi.startScan()
                }
            }
        }
    }

    /**
     * to connect with specific SSID
     */
    public fun SpecificSSIDConnect(ssid: String?) {
        // Joins the camera hotspot as an open network, with an empty key.
        connectToAP(ssid, "")
    }

    /**
     * For connection to wifi
     */
    fun connectToAP(networkSSID: String?, networkPasskey: String) {
        // Adds a configuration with no key management and an empty WEP key, then finds the
        // configured entry whose quoted SSID matches ignoring case and enables it with
        // disableOthers true. The calling thread then blocks for 2000 ms before
        // restoreSavedWifiState runs. Any failure is swallowed.
        try {
            var conf = WifiConfiguration()
            conf.SSID = "\"" + networkSSID + "\""
            conf.wepKeys[0] = "\"" + networkPasskey + "\""
            conf.wepTxKeyIndex = 0
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            wifi.addNetwork(conf)
            val list = wifi.getConfiguredNetworks()
            for (i in list) {
                if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"", true)) {
                    // The state must be saved before enableNetwork(…, true), which disables every
                    // other configured network; otherwise the restore would see those networks
                    // already disabled.
                    saveWifiState()
                    wifi.enableNetwork(i.networkId, true)
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    restoreSavedWifiState()
                    break
                }
            }
        }catch (e:Exception)
        {

        }


    }

    /**
     * save wifi state
     */
    private fun saveWifiState() {
        wasWifiEnabled = wifi.isWifiEnabled
        savedNetworks = wifi.configuredNetworks
    }

    /**
     * Restore saved Wifi state
     */
    private fun restoreSavedWifiState() {
        // Networks that were CURRENT or ENABLED when saved are enabled again with disableOthers
        // false, so the restore does not disable the camera network; DISABLED entries are left
        // alone.
        if (!wasWifiEnabled) {
            wifi.isWifiEnabled = false
        }

        if (savedNetworks != null) {
            val n = savedNetworks!!.size
            for (i in 0 until n) {
                if ((savedNetworks!![i].status == WifiConfiguration.Status.CURRENT) || (savedNetworks!![i].status == WifiConfiguration.Status.ENABLED)) {
                    wifi.enableNetwork(savedNetworks!![i].networkId, false)
                }
            }
        }
    }

    /**
     * for setting the time zone values
     */
    fun setSendTimeZone() {
        // The label's index in arrTimeZone picks the same index in timeZoneValue, and that value
        // goes into both timeZone and tz. The label must appear in arrTimeZone: indexOf gives -1
        // otherwise, and the list access throws.
        listTZValue= ArrayList(applicationContext.resources.getStringArray(R.array.timeZoneValue).toList())
        val countries = resources.getStringArray(R.array.arrTimeZone)
        val position:Int = countries.indexOf(findViewById<TextView>(R.id.tv_time_zone).text.toString())
        getSettings.timeCfg.timeZone =listTZValue[position]
        getSettings.timeCfg.tz =listTZValue[position]
    }

    /**
     * instruction dialog
     */

    @SuppressLint("InflateParams")
    private fun instructionDialog() {
        // Two handlers switch their step images between the two drawables every 3000 ms, starting
        // at once; the first also alternates the highlight between the two text labels. Each
        // runnable reposts itself through its handler.
        var instuuid = vObjectSetting.getBeanCamera().deviceid
        var handler: Handler? = null
        var handler1: Handler? = null
        var runnable : Runnable? = null
        var runnable1 : Runnable? = null
        val drawArray =
            intArrayOf(R.drawable.round, R.drawable.roundlight)


        val drawArray2 =
            intArrayOf(R.drawable.round, R.drawable.roundlight)

        var currentIndex = 0;
        var currentIndex2 = 0;
        val insview = layoutInflater.inflate(R.layout.instructionsetcamera, null)
        val insdia = BottomSheetDialog(this)
        insdia.setContentView(insview)

        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                if (currentIndex == 0) {
                    insview.uuidvisit.setTextColor(R.color.white)
                    insview.uuidnumber.setTextColor(R.color.colorAccent)
                } else if (currentIndex == 1) {
                    insview.uuidnumber.setTextColor(R.color.white)
                    insview.uuidvisit.setTextColor(R.color.colorAccent)
                }
                insview.ststicator.setImageResource(drawArray.get(currentIndex))
                currentIndex++
                if (currentIndex >= drawArray.size) {
                    currentIndex = 0 // Reset to start from the beginning
                }
                handler?.postDelayed(this, 3000) // Set the interval to 3 seconds
            }
        }
        handler.postDelayed(runnable, 0)

        handler1 = Handler()
        runnable1 = object : Runnable {
            override fun run() {

                ///Second Ins Animation
                insview.stgetstarteadyto.setImageResource(drawArray2.get(currentIndex2))
                currentIndex2++
                if (currentIndex2 >= drawArray2.size) {
                    currentIndex2 = 0 // Reset to start from the beginning
                }
                handler1?.postDelayed(this, 3000) // Set the interval to 3 seconds
            }
        }

        handler1.postDelayed(runnable1, 0)

        // Wi-Fi setup only starts once the user confirms the instructions, with Wi-Fi on and, from
        // API 23, location on.
        insview.instContinuebtn.setOnClickListener(ActivitySettingsInstructionDialogClick(this, insdia))
        insdia.show()
    }

    fun selectWifidialog() {
        // Starts with the previously connected SSID and lists the other scanned networks. The
        // security type is guessed from the scan results and can be changed through the spinner;
        // confirming runs validation.
        wifiView = layoutInflater.inflate(R.layout.smartcamconfigmanually, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(wifiView)
        wifiView.smartSSID.setText(lastConnectedSSID)

        val stringsList = applicationContext.resources.getStringArray(R.array.arraySecurityKey)
        listKey = ArrayList(listOf(*stringsList))
        val adp = AdapterSettingsDropDown(this@ActivitySettings, listKey)

        try {
            wifiView.sp_ssidPin.adapter = adp
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // getSsidSucurityType gives "1" when the network is absent from the scan results, so an
        // unknown SSID starts as open, with the password row hidden.
        val ssidSecurityStatus = getSsidSucurityType(lastConnectedSSID)

        if (ssidSecurityStatus.equals("1", ignoreCase = true)) {
            ssidKeyManually = "1"
            wifiView.lay_pass.visibility = View.INVISIBLE
        } else {
            ssidKeyManually = ssidSecurityStatus
            wifiView.lay_pass.visibility = View.VISIBLE
        }
        // Security key "2" is spinner position 2, "3" is position 1, anything else position 0
        if (ssidKeyManually.equals("2", ignoreCase = true)) {
            wifiView.sp_ssidPin.setSelection(2)
        } else if (ssidKeyManually.equals("3", ignoreCase = true)) {
            wifiView.sp_ssidPin.setSelection(1)
        } else {
            wifiView.sp_ssidPin.setSelection(0)
        }
        wifiView.sp_ssidPin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A spinner change replaces the guessed type: position 0 hides the password row, and
            // positions 1 and 2 show it.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        ssidKeyManually = "1"
                        wifiView.lay_pass.setVisibility(View.GONE)
                    }
                    1 -> {
                        ssidKeyManually = "3"
                        wifiView.lay_pass.setVisibility(View.VISIBLE)
                    }
                    else -> {
                        ssidKeyManually = "2"
                        wifiView.lay_pass.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        try {
            val scale = resources.displayMetrics.density
            // Extra left padding of 10 dp plus 5.5 px, truncated, as in initComponent; errors are
            // swallowed.
            val set_padding_left = (10 * scale + 5.5f).toInt()
            wifiView.cbShowPwd.setPadding(
                set_padding_left + wifiView.cbShowPwd.paddingLeft, wifiView.cbShowPwd.paddingTop,
                wifiView.cbShowPwd.paddingRight, wifiView.cbShowPwd.paddingBottom
            )
        } catch (e: Exception) {
        }

        wifiView.cbShowPwd.setOnCheckedChangeListener { buttonView, isChecked -> // show password
            if (!isChecked) {
                wifiView.smartSSIDPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
                wifiView.smartSSIDPassword.setSelection(wifiView.smartSSIDPassword.length())
            } else {
                wifiView.smartSSIDPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                wifiView.smartSSIDPassword.setSelection(wifiView.smartSSIDPassword.length())
            }
        }
        wifiView.lstwifinetworkManually.visibility = View.VISIBLE
        // wifiSSIDArray must hold the list prepared by setScanWifiListAndConnectUsingUuid; it is
        // lateinit and throws if the dialog opens before that.
        wifiView.lstwifinetworkManually.adapter = ArrayAdapter(
            this@ActivitySettings,
            R.layout.centertextlayout, R.id.text1, wifiSSIDArray!!
        )
        wifiView.lstwifinetworkManually.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking a network copies its name into the SSID field and runs the security
                // guess again for it.
                val ssid = wifiSSIDArray!![position]
                wifiView.smartSSID.setText(ssid)

                val ssidSecurityType = getSsidSucurityType(ssid)
                if (ssidSecurityType.equals("1", ignoreCase = true)) {
                    ssidKeyManually = "1"
                    wifiView.lay_pass.setVisibility(View.INVISIBLE)
                } else {
                    ssidKeyManually = ssidSecurityType
                    wifiView.lay_pass.setVisibility(View.VISIBLE)
                }

                if (ssidKeyManually.equals("2", ignoreCase = true)) {
                    wifiView.sp_ssidPin.setSelection(2)
                } else if (ssidKeyManually.equals("3", ignoreCase = true)) {
                    wifiView.sp_ssidPin.setSelection(1)
                } else {
                    wifiView.sp_ssidPin.setSelection(0)
                }
            }
        }
        // Keep the list scrollable inside the bottom sheet
        wifiView.lstwifinetworkManually.setOnTouchListener(ActivitySettingsSelectWifidialog4)
        wifiView.btn_ssid_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Set first so that WifiScanReceiver takes no action while the setup request runs.
                isCallApi = true
                if (ConnectionDetector(this@ActivitySettings).isConnectingToInternet()) {
                    Utility.hideSoftKeyBoard(this@ActivitySettings)
                    validation()
                } else {
                    Utility.createDialog(
                        resources.getString(R.string.alert_msg_nointernet),
                        this@ActivitySettings
                    )
                }
            }
        })
        // The dialog is handed in here, so cancel closes only the sheet created by this call.
        wifiView.btn_cancel_wifi.setOnClickListener(ActivitySettingsSelectWifidialog6(dialog))
        dialog.show()
    }

//***************************************SMart cam wifi**********************************************


    private fun validation() {



        // The input rules depend on ssidKeyManually: for "1" only the SSID is required, otherwise
        // the password is required too, and ; \ and & are refused in either field. When the phone
        // is still on the camera's hotspot, setup starts; otherwise a dialog offers the system
        // Wi-Fi settings so the user can reconnect first.
        ssid = wifiView.findViewById<EditText>(R.id.smartSSID).text.toString()
        uPsw = wifiView.findViewById<EditText>(R.id.smartSSIDPassword).text.toString()

        if (ssidKeyManually == "1") {
            if (ssid.trim().isEmpty()) {
                Utility.createDialog(resources.getString(R.string.wifi_msg_validaiton_ssid_only), this)
            } else if (ssid.contains(";") || ssid.contains("\\") || ssid.contains("&")) {
                Utility.createDialog(resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar2), this)
            } else {
                if (cameraHospotNetworkConnected()) {
                    // Only a network name containing "IPC_BELREMEX" takes the MAC-address path; any
                    // other camera network is configured straight away with the current
                    // ssidKeyManually flag.
                    if (wifiSSID!!.contains("IPC_BELREMEX")) {
                        //Pro camera hotspot: read its MAC address
                        getProCameraMacAddress().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR
                        )
                    } else {
                        //Configure the smart camera
                        SmartCamConfigAsyncThread().execute(this.ssidKeyManually)
                    }
                } else {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(
                        resources.getString(R.string.wifi_manuallyconnect1) + wifiSSID + resources.getString(
                            R.string.wifi_manuallyconnect2
                        )
                    )
                    alertDialog.setPositiveButton(
                        resources.getString(R.string.action_settings)
                    ) { dialog, which ->
                        try {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    alertDialog.setNegativeButton(
                        resources.getString(R.string.str_cancel), ActivitySettingsValidation3
                    )
                    alertDialog.show()
                }
            }
        } else {
            if (ssid.trim().isEmpty()) {
                Utility.createDialog(resources.getString(R.string.wifi_msg_validaiton_ssid), this)
            } else if (uPsw.trim().isEmpty()) {
                Utility.createDialog(resources.getString(R.string.wifi_msg_validaiton_ssid), this)
            } else if (ssid.contains(";") || ssid.contains("\\") || ssid.contains("&") || uPsw.contains(";") || uPsw.contains("\\") || uPsw.contains("&")) {
                Utility.createDialog(resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar3), this)
            } else {
                if (cameraHospotNetworkConnected()) {
                    if (wifiSSID!!.contains("IPC_BELREMEX")) {
                        //Pro camera hotspot: read its MAC address
                        getProCameraMacAddress().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR
                        )
                    } else {
                        //Configure the smart camera
                        SmartCamConfigAsyncThread().execute(this.ssidKeyManually)
                    }
                } else {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(
                        resources.getString(R.string.wifi_manuallyconnect1) + " " + wifiSSID + resources.getString(
                            R.string.wifi_manuallyconnect2
                        )
                    )
                    alertDialog.setPositiveButton(
                        resources.getString(R.string.action_settings)
                    ) { dialog, which ->
                        try {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    alertDialog.setNegativeButton(
                        resources.getString(R.string.str_cancel), ActivitySettingsValidation7
                    )
                    alertDialog.show()
                }
            }
        }
    }

    // This is a substring test against the connected SSID, which Android usually reports wrapped
    // in quotes, so "IPC_BELREMEX" matches "\"IPC_BELREMEX_01\"". wifiSSID must be set before this
    // is called or !! throws.
    private fun cameraHospotNetworkConnected(): Boolean {
        val wifiManager =
            (applicationContext.getSystemService(Context.WIFI_SERVICE)) as WifiManager

        val wInfo = wifiManager.connectionInfo
        val ssid = wInfo.ssid
        return ssid.contains(wifiSSID!!)
    }

    /**
     * Returns "3" when the first scan result with exactly this SSID lists WPA, "2" when it lists
     * WEP, and "1" otherwise, including when no result matches. WPA is tested first, so
     * capabilities naming both give "3". It needs wifi from setupWifiSettings.
     */
    fun getSsidSucurityType(ssid: String): String {
        var ss = "1"
        var results = wifi.scanResults
        if (results != null) {
            for (result in results) {
                if (result.SSID == ssid) {
                    if (result.capabilities.contains("WPA")) {
                        ss = "3"
                    } else if (result.capabilities.contains("WEP")) {
                        ss = "2"
                    }
                    break
                }
            }
        }
        return ss

    }


    /**
     * The toggle starts checked only when the current label is exactly "On". Each change rewrites
     * the label at once; only the thermal row also stores its state right away, in the camera list
     * table, while the other rows wait for the save button.
     */
    fun bottomsheetOnOff(message: String, toggleValue: String, vieww: TextView) {
        val view = layoutInflater.inflate(R.layout.dialog_bottom_onoff, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        view.decs.text = message
        view.togglebtn.isChecked = (toggleValue == "On")

        view.togglebtn
            .setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    vieww.text = getString(R.string.on)
                } else {
                    vieww.text = getString(R.string.off)
                }

                if (vieww.id == R.id.tv_thermal) {
                    val dbClass = DataBaseHelper(this)
                    val vObject = vObjectSetting!!
                    dbClass.updateThermalFlagInCamList(
                        vObject.beanCamera.deviceid,
                        if (vieww.text.toString() == "On") "true" else "false"
                    )
                }
            }

        dialog.show()
    }

    /**
     * Opens a non-cancelable bottom dialog whose sliders (0 to 100), flip and mirror toggles and
     * WDR spinner are filled from vObjectSetting's current settings. Without settings the controls
     * keep their layout defaults and a toast is shown. Save closes the dialog and calls
     * saveSetting; nothing is sent to the camera from here.
     */
    fun bottomSheetDisplaySettings() {
        if (this::displayDialog.isInitialized) {
            displayDialog.dismiss()
        }
        val context: Context = this
        displayDialog = Dialog(context, R.style.translucentDialog)
        displayDialog.window!!.setGravity(Gravity.BOTTOM)
        displayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        viewDisplay = layoutInflater.inflate(R.layout.layout_display, null)
        displayDialog.setContentView(viewDisplay)
        displayDialog.setCancelable(false)
        viewDisplay.findViewById<SeekBar>(R.id.sb_hue).max = 100
        viewDisplay.findViewById<SeekBar>(R.id.sb_bright).max = 100
        viewDisplay.findViewById<SeekBar>(R.id.sb_constrast).max = 100
        viewDisplay.findViewById<SeekBar>(R.id.sb_statu).max = 100

        val currentSetting: AppSettings? = vObjectSetting.getAppSetting()
        // appSetting keeps any earlier value when no settings are present, and saveSetting then
        // writes into that earlier object.
        if (currentSetting != null) {
            appSetting = currentSetting
        }
        val res = applicationContext.resources
        val stringArray = res.getStringArray(R.array.arrayWDR)
        val stringList: ArrayList<String> = ArrayList(listOf(*stringArray))
        val camera = vObjectSetting.getBeanCamera()
        val camid = camera.deviceid
        // The WDR drop-down is only filled for cameras that are not AMIP
        if (!isAMIPCamera(camid)) {
            val stringAdapter = AdapterSettingsDropDown(context, stringList)
            val spWDR = viewDisplay.findViewById<Spinner>(R.id.sp_sWDR)
            spWDR.adapter = stringAdapter
        }
        val flipTrans =
            viewDisplay.findViewById<ToggleButton>(R.id.tgl_sflip)
        flipTrans.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bgtoggle, 0)
        val mirrorTrans =
            viewDisplay.findViewById<ToggleButton>(R.id.tgl_sMirror)
        mirrorTrans.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bgtoggle, 0)
        val sbBright = viewDisplay.findViewById<SeekBar>(R.id.sb_bright)
        sbBright.setOnSeekBarChangeListener(progressChange)
        val sbConstrast = viewDisplay.findViewById<SeekBar>(R.id.sb_constrast)
        sbConstrast.setOnSeekBarChangeListener(progressChange)
        val sbHue = viewDisplay.findViewById<SeekBar>(R.id.sb_hue)
        sbHue.setOnSeekBarChangeListener(progressChange)
        val sbSaturation = viewDisplay.findViewById<SeekBar>(R.id.sb_statu)
        sbSaturation.setOnSeekBarChangeListener(progressChange)
        if (null != currentSetting) {
            val sbBright1 = viewDisplay.findViewById<SeekBar>(R.id.sb_bright)
            sbBright1.progress = appSetting.displayCfg.brightness
            val sbConstrast1 = viewDisplay.findViewById<SeekBar>(R.id.sb_constrast)
            sbConstrast1.progress = appSetting.displayCfg.contrast
            val sbHue1 = viewDisplay.findViewById<SeekBar>(R.id.sb_hue)
            sbHue1.progress = appSetting.displayCfg.hue
            val sbSaturation1 = viewDisplay.findViewById<SeekBar>(R.id.sb_statu)
            sbSaturation1.progress = appSetting.displayCfg.saturation
            val tglFlip = viewDisplay.findViewById<ToggleButton>(R.id.tgl_sflip)
            val flip = appSetting.imageCfg.flip
            // Flip and mirror are checked only for the value 1; any other value shows as off.
            if (flip == 1) {
                tglFlip.isChecked = true
            } else {
                tglFlip.isChecked = false
            }
            val tglMirror = viewDisplay.findViewById<ToggleButton>(R.id.tgl_sMirror)
            val mirror = appSetting.imageCfg.mirror
            tglMirror.isChecked = mirror == 1

            val camera1 = vObjectSetting.getBeanCamera()
            val camid1 = camera1.deviceid
            if (!isAMIPCamera(camid1)) {
                val spWDR = viewDisplay.findViewById<Spinner>(R.id.sp_sWDR)
                spWDR.setSelection(appSetting.imageCfg.wdr)
            }
            val tvBright = viewDisplay.findViewById<TextView>(R.id.tv_bright)
            tvBright.text = appSetting.displayCfg.brightness.toString()
            val tvConstrast = viewDisplay.findViewById<TextView>(R.id.tv_constrast)
            tvConstrast.text = appSetting.displayCfg.contrast.toString()
            val tvHue = viewDisplay.findViewById<TextView>(R.id.tv_hue)
            tvHue.text = appSetting.displayCfg.hue.toString()
            val tvSaturation = viewDisplay.findViewById<TextView>(R.id.tv_statu)
            tvSaturation.text = appSetting.displayCfg.saturation.toString()
        } else {
            Utility.showToast("No settings get from the server", context)
        }
        val btCancelDisplay = viewDisplay.findViewById<Button>(R.id.btn_cancel_display)
        btCancelDisplay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                displayDialog.dismiss()
            }
        })
        val btSaveDisplay = viewDisplay.findViewById<Button>(R.id.btn_save_display)
        btSaveDisplay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                displayDialog.dismiss()
                saveSetting()
            }
        })
        displayDialog.show()
    }

    /**
     * Copies the dialog's sliders, toggles (as 1 or 0) and, where filled, the WDR position into
     * appSetting, then stores that object as vObjectSetting.appSetting. It needs viewDisplay from
     * bottomSheetDisplaySettings.
     */
    private fun saveSetting() {
        if (this::appSetting.isInitialized) {
            appSetting.displayCfg.brightness = viewDisplay.findViewById<SeekBar>(R.id.sb_bright).progress
            appSetting.displayCfg.contrast = viewDisplay.findViewById<SeekBar>(R.id.sb_constrast).progress
            appSetting.displayCfg.hue = viewDisplay.findViewById<SeekBar>(R.id.sb_hue).progress
            appSetting.displayCfg.saturation = viewDisplay.findViewById<SeekBar>(R.id.sb_statu).progress
            appSetting.imageCfg.flip = if (viewDisplay.findViewById<ToggleButton>(R.id.tgl_sflip).isChecked) 1 else 0
            appSetting.imageCfg.mirror = if (viewDisplay.findViewById<ToggleButton>(R.id.tgl_sMirror).isChecked) 1 else 0
            if (!isAMIPCamera(vObjectSetting!!.beanCamera.deviceid)) {
                appSetting.imageCfg.wdr = viewDisplay.findViewById<Spinner>(R.id.sp_sWDR).selectedItemPosition
            }
            vObjectSetting!!.appSetting = appSetting
        } else {
            Utility.showToast("Please select the settings", this)
        }
    }

    private fun isAMIPCamera(camidAMIP: String): Boolean {
        if (camidAMIP.contains("AMIP-")) {
            return false
        }
        return false
    }

    /**
     * Shows a wheel over itemList, starting at the current label's index. Cancel closes it, and
     * Done writes the last item scrolled to into tv_view through the listener classes.
     */
    fun bottomsheetlist(itemList: Array<String>, tv_view: TextView) {
        var value = itemList.indexOf(tv_view.text.toString())
        val viewBottomSheet = Ref.ObjectRef<String?>()
        viewBottomSheet.element = ""

        val view = layoutInflater.inflate(R.layout.dialog_bottom_list, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        view.ls_bottomsheet.minValue = 0
        view.ls_bottomsheet.maxValue = itemList.size - 1

        view.ls_bottomsheet.displayedValues = itemList
        view.ls_bottomsheet.value = value
        view.ls_bottomsheet.wrapSelectorWheel = false

        view.dialog_cancel.setOnClickListener(ActivitySettingsBottomsheetlist1(dialog))
        // viewBottomSheet is set only by the value-change listener. Pressing Done without
        // scrolling leaves tv_view unchanged.
        view.dialog_done.setOnClickListener(ActivitySettingsBottomsheetlist2(viewBottomSheet, tv_view, dialog))
        view.ls_bottomsheet.setOnValueChangedListener(ActivitySettingsBottomsheetlist3(viewBottomSheet, itemList))

        dialog.show()
    }

    /**
     * Only flags 1 and 2 are handled; other flags are ignored, and so are unknown msgFlag values
     * in handlerMsgFlag.
     */
    private fun handlerFlag(flag: Int, msgFlag: Int) {
        when (flag) {
            1 -> handlerMsgFlag(msgFlag, flag)
            2 -> handlerMsgFlag(msgFlag, flag)
        }
    }

    /**
     * msgFlag 0 is success and reaches getSetFlag. -1, -7, -8 and -9 each log a different reason
     * but show the same cannot-connect message, and 7 goes to RedirectFlag, which shows that
     * message too.
     */
    private fun handlerMsgFlag(msgFlag: Int, flag: Int) {
        when (msgFlag) {
            -1 -> {
                Log.e(TAG, "Connection Failed Or Timeout")
                val msg = resources.getString(R.string.alert_msg_notConnect_server)
                displayMsg(msg)
            }
            0 -> getSetFlag(flag)
            -7 -> {
                Log.e(TAG, "client not initialised")
                val msg = resources.getString(R.string.alert_msg_notConnect_server)
                displayMsg(msg)
            }
            -8 -> {
                val msg = resources.getString(R.string.alert_msg_notConnect_server)
                displayMsg(msg)
                Log.e(TAG, "UUID is invalid")
            }
            -9 -> {
                Log.e(TAG, "Message Processing Failed")
                val msg = resources.getString(R.string.alert_msg_notConnect_server)

                displayMsg(msg)
            }
            7 -> RedirectFlag(flag)
        }
    }

    /**
     * Connects and logs in on the calling thread after relaxing StrictMode so network access is
     * allowed there, then after 5000 ms hides the progress bar and opens FTPListActivity if the
     * client is still connected. A connect or login failure shows a toast and disconnects.
     * AsyncFTPConnect does the same work on a worker thread.
     */
    fun FTPConnect() {
        var flag = false
        try {
            val ftp = FTPClient()
            try {
                if (Build.VERSION.SDK_INT > 9) {
                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                    StrictMode.setThreadPolicy(policy)
                }
                ftp.connect(getSettings.nwInfo.ip, Constants.getFTP_PORT())
                ftp.login(Constants.getFTP_USER(), Constants.getFTP_PASS())

                Handler().postDelayed({

                    CustomWidgets.CustomProgressBarVisibility(false)
                    if (ftp.isConnected) {
                        flag = true
                        if (flag) {
                            val intent = Intent(this, FTPListActivity::class.java)
                            intent.putExtra("ftpip", getSettings.nwInfo.ip)
                            startActivity(intent)
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                        } else {
                            Toast.makeText(applicationContext, resources.getString(R.string.ftp_failtoConnect), Toast.LENGTH_LONG).show()
                            CustomWidgets.CustomProgressBarVisibility(false)
                        }
                    }
                }, 5000)
            } catch (e: Exception) {
                Toast.makeText(applicationContext, resources.getString(R.string.ftp_failtoConnect), Toast.LENGTH_LONG).show()
                flag = false
                e.printStackTrace()
                CustomWidgets.CustomProgressBarVisibility(false)
                try {
                    ftp.disconnect(true)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }

        } catch (e: Exception) {

        }

    }

    /**
     * For flag 2 the local viewing label is stored as the camera's P2P preference, which
     * setLocalViewing reads back on the next load. initComponent runs for both flags.
     */
    private fun getSetFlag(flag: Int) {
        when (flag) {
            2 -> {
                // The reply to the automatic push from setPublishConfigOnMqttServer is consumed
                // here without a dialog or preference change.
                if (setMqttOnNotPopUp) {
                    setMqttOnNotPopUp = false
                } else {
                    if (vObjectSetting == null) {
                        vObjectSetting = VmuktiObject.getInstance(this)
                    }

                    val localmodeName = tv_local_viewing.text
                    if (localmodeName == "On") {
                        BelremexApp.prefObj.setP2PMode(true, vObjectSetting!!.beanCamera.getDeviceid())
                    } else {
                        BelremexApp.prefObj.setP2PMode(false, vObjectSetting!!.beanCamera.getDeviceid())
                    }
                    if (isResumedd) {
                        Utility.createDialog(resources.getString(R.string.setting_lbl_setting_success), this)
                    }
                }
            }
            1 -> {
                // settings was set by ReciverSetting from the app object just before this call.
                Log.e("Addcam List", "Url " + settings.streamCfg.publishUrl)
                Log.e("Addcam List", "sdStatus---> " + settings.devInfo.sdStatus)
                Log.e("Addcam List", "sdSize---> " + settings.devInfo.sdSize)
                Log.e("Addcam List", "sdleftSize---> " + settings.devInfo.sdleftSize)

                setSettingInUsingComponent(settings)
            }
        }
        initComponent()
    }

    private fun displayMsg(msg: String) {
        Utility.createDialog(msg, this)
    }

    /**
     * A null settings object is ignored. Otherwise it becomes vObjectSetting.appSetting, and
     * getSettings is read back from there before the screen is filled, so every later step works
     * on that object.
     */
    private fun setSettingInUsingComponent(settings: AppSettings?) {
        if (settings != null) {
            if (vObjectSetting == null) {
                vObjectSetting = VmuktiObject.getInstance(this)
            }
            vObjectSetting!!.appSetting = settings
            Log.e(TAG, "onSetSettings called")
            getSettings = vObjectSetting!!.getAppSetting()
            setSettinDataInComponent()
        }
    }

// Fills the settings screen's text views from the loaded settings and pushes
// chosen values back into the settings model.
    private fun setSettinDataInComponent() {


        setCameraSetting()
        setPublishSetting()

        setAudioSetting()
        setSwVersionToPreference()
        setMotionDetection()

        setThermalPreview()

        setTimeZone()
        setQualityOfVideo()
        SetHDResolutionofVideo()
        // setMotionDetection already wrote the email row from MdbEnable; setEmailNotificaiton
        // overwrites it from md_emailsnap_switch. This chain runs on the main thread from the
        // receiver, so each runOnUiThread block runs at once in call order, and the email switch
        // decides the final label.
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


    /**
     * The thermal row comes from the local database, not from the camera settings: column 1 of the
     * first row, where "true" means on. With no row the label keeps its current text.
     */
    private fun setThermalPreview() {


        runOnUiThread {
            val dbHelper = DataBaseHelper(this@ActivitySettings)
            val c = dbHelper.fetchThermalFlags(vObjectSetting.beanCamera.deviceid)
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

    /**
     * SD stores isHd 0 and applies the chosen mobile quality; any other checked button stores isHd
     * 1 and leaves the channel values as they were.
     */
    private fun setSendQuality() {

        if (findViewById<RadioGroup>(R.id.radioHdGroup).checkedRadioButtonId == R.id.radioHdSD) {

            getSettings.streamCfg.isHd = 0
            setFPSANDBPS()

        } else {
            getSettings.streamCfg.isHd = 1

        }


    }

    // Maps the chosen mobile quality entry to bitrate, frame rate and GOP size.
    private fun setFPSANDBPS() {

        // Entry 2, for example, gives 250 bps, 15 fps and a GOP of 60, and setQualityOfVideo maps
        // the same bps and fps pairs back to entries. An unknown label leaves bps, fps and gop at
        // their previous field values.
        val mQualityArray = resources.getStringArray(R.array.arrayMobQuality)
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

        // Unpacks MdRegion into a new int array held by BelremexApp.app; setSendMotionDetion packs
        // that array back on save.
        val activityresp = IntArray(240)

        VUtil.decodeMdRgn(getSettings.mdCfg.MdRegion, activityresp)
        BelremexApp.app!!.activityZoneResp = activityresp
    }

    /**
     * isHd 0 checks SD and shows the matching mobile quality; any other value checks radioHd720
     * and labels the row HD.
     */
    private fun SetHDResolutionofVideo() {
        runOnUiThread {
            findViewById<RadioGroup>(R.id.radioHdGroup).check(if (getSettings.streamCfg.isHd == 0) R.id.radioHdSD else R.id.radioHd720)
            if (getSettings.streamCfg.isHd == 0) {
                findViewById<TextView>(R.id.tv_quality).text = "SD"
                setQualityOfVideo()
            } else {
                findViewById<TextView>(R.id.tv_quality).text = "HD"
            }
        }
    }

    /**
     * Compares publishUrl with the URL built from the camera record, and emailCfg.to with the
     * signed-in email, ignoring case. If either differs it is corrected, grUuid follows the email,
     * and the settings are pushed with setMqttOnNotPopUp set, so that push's reply shows no
     * dialog.
     */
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
        if (!getSettings.emailCfg.to.equals(BelremexApp.prefObj.email, ignoreCase = true)) {
            getSettings.emailCfg.to = BelremexApp.prefObj.email
            getSettings.grUuid = BelremexApp.prefObj.email
            vObjectSetting.appSetting = getSettings
            setMqttOnNotPopUp = true
        }
        if (setMqttOnNotPopUp) {
            BelremexApp.app!!.setSettings(vObjectSetting.appSetting)

        }


    }

    /**
     * The local viewing row reflects the per-device P2P preference, not a field of the camera
     * settings.
     */
    private fun setLocalViewing() {

        if (vObjectSetting == null) {
            vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        }
        if (com.belremex.BelremexApp.prefObj.getP2PMode(vObjectSetting.beanCamera.getDeviceid()))
            findViewById<TextView>(R.id.tv_local_viewing).text = resources.getString(R.string.on)
        else findViewById<TextView>(R.id.tv_local_viewing).text = resources.getString(R.string.off)

    }

    /**
     * The label is set on first and then replaced: md_emailsnap_switch 1 shows on, and any other
     * value shows off.
     */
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

    /**
     * Only the value 1 counts as recording enabled.
     */
    private fun getRecodingSetting() {
        runOnUiThread {
            if (getSettings.recordCfg.ch1.enable == 1) {

                findViewById<TextView>(R.id.tv_local_recording).text = getString(R.string.on)
            } else {
                findViewById<TextView>(R.id.tv_local_recording).text = getString(R.string.off)
            }
        }
    }

    /**
     * ircutmode must lie between 1 and the size of arrayIrCur; mode 1 shows entry 0.
     */
    private fun setIrCutComponent() {

        runOnUiThread {
            var mIrcutArray = resources.getStringArray(R.array.arrayIrCur)
            findViewById<TextView>(R.id.tv_ircut).text = mIrcutArray[getSettings.displayCfg.ircutmode - 1]

        }
    }

    /**
     * MdSensitiValue is used directly as the index, so it must lie within arrayMotSen.
     */
    private fun setMotionSensComponent() {

        runOnUiThread {
            val mMotionSensitivityArray = resources.getStringArray(R.array.arrayMotSen)
            findViewById<TextView>(R.id.tv_motion_sensitivity).text = mMotionSensitivityArray[getSettings.mdCfg.MdSensitiValue]
        }
    }

    /**
     * The database helper is built on the main thread when the task is created. The delete runs on
     * the worker thread, and any error is swallowed.
     */
    inner class AsyncDeleteCamData : AsyncTask<String, String, String>() {


        var helper: DataBaseHelper

        init {
            helper = DataBaseHelper(this@ActivitySettings)
        }

        override fun doInBackground(vararg params: String): String? {
            try {
                helper.getDb(helper)
                helper.deleteCameraData(vObjectSetting.beanCamera.deviceid)
            } catch (e: Exception) {
            }

            return ""
        }

        /**
         * This runs on the main thread after the delete attempt, whatever its outcome, and returns to
         * the camera list, closing the deleted camera's screens above it.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            val intent = Intent(this@ActivitySettings, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }


    /**
     * Values other than 0 and 1 leave the audio label unchanged.
     */
    private fun setAudioSetting() {
        runOnUiThread(Runnable {
            Log.e(TAG, "Audio " + getSettings.streamCfg.enableAudio)
            if (getSettings.streamCfg.enableAudio == 0) {
                (findViewById<View>(R.id.tv_audio) as TextView).text = getString(R.string.off)
            } else if (getSettings.streamCfg.enableAudio == 1) {
                (findViewById<View>(R.id.tv_audio) as TextView).text = getString(R.string.on)
            }
        })
    }

    /**
     * Records the camera's software version per device; handleDeleteCamReponse removes the entry
     * again when the camera is deleted.
     */
    private fun setSwVersionToPreference() {
        if (vObjectSetting == null) vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        runOnUiThread {
            BelremexApp.prefObj.setSWVerProvisioning(
                getSettings.devInfo.swVer,
                vObjectSetting.beanCamera.deviceid
            )
        }
    }

    /**
     * MdbEnable sets both the motion row and the email row; values other than 0 and 1 leave both
     * unchanged.
     */
    private fun setMotionDetection() {
        runOnUiThread {
            if (getSettings.mdCfg.MdbEnable == 0) {
                (findViewById<View>(R.id.tv_motion_detected) as TextView).text = getString(R.string.off)
                (findViewById<View>(R.id.tv_email_notification) as TextView).text = getString(R.string.off)

            } else if (getSettings.mdCfg.MdbEnable == 1) {
                (findViewById<View>(R.id.tv_motion_detected) as TextView).text = getString(R.string.on)
                (findViewById<View>(R.id.tv_email_notification) as TextView).text = getString(R.string.on)

            }
        }

    }


    private fun setTimeZone() {
        runOnUiThread {
            // tv_time_zone_edit keeps the raw value from the camera, while tv_time_zone is
            // replaced by the matching label further down.
            var position: String
            var b: Boolean
            var counter = 0
            (findViewById<View>(R.id.tv_time_zone) as TextView).text = getSettings.timeCfg.timeZone
            (findViewById<View>(R.id.tv_time_zone_edit) as TextView).text = getSettings.timeCfg.timeZone


            // pos is a field and is only updated on a case-insensitive match. If the camera's zone
            // is not in timeZoneValue, the label from the previous call, or entry 48, is shown
            // instead.
            for (i in resources.getStringArray(R.array.timeZoneValue)) {
                position = i
                b = position.equals(getSettings.timeCfg.timeZone, ignoreCase = true)
                if (b) {
                    pos = counter
                    break
                } else {
                    counter++
                }
            }

            Log.e("Selected TimeZone ", getSettings.timeCfg.timeZone + " Pos " + pos)


            (findViewById<View>(R.id.tv_time_zone) as TextView).text = resources.getStringArray(R.array.arrTimeZone)[pos]
        }
    }

    /**
     * Displays the video quality that matches the camera's bitrate and frame rate.
     */
    private fun setQualityOfVideo() {
        // A pair that matches no entry, such as 768 bps at 20 fps, shows entry 1.
        runOnUiThread {
            if (getSettings.videoCfg.ch012.bps == 768 && getSettings.videoCfg.ch012.fps == 25) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[0]
            } else if (getSettings.videoCfg.ch012.bps == 512 && getSettings.videoCfg.ch012.fps == 20) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[1]
            } else if (getSettings.videoCfg.ch012.bps == 250 && getSettings.videoCfg.ch012.fps == 15) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[2]
            } else if (getSettings.videoCfg.ch012.bps == 120 && getSettings.videoCfg.ch012.fps == 10) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[3]
            } else if (getSettings.videoCfg.ch012.bps == 80 && getSettings.videoCfg.ch012.fps == 5) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[4]
            } else {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[1]
            }
        }

    }

    /**
     * Values other than 0 and 1 leave the publish label unchanged.
     */
    private fun setPublishSetting() {
        runOnUiThread {
            if (getSettings.streamCfg.enabled == 0) {
                (findViewById<View>(R.id.tv_publish) as TextView).text = getString(R.string.off)
            } else if (getSettings.streamCfg.enabled == 1) {
                (findViewById<View>(R.id.tv_publish) as TextView).text = getString(R.string.on)
            }
        }
    }

    /**
     * Runs camConfigSet on the main thread, which fills both the name label and the edit field.
     */
    private fun setCameraSetting() {
        runOnUiThread { camConfigSet() }
    }


    private fun camConfigSet() {

        // A name that contains the brand, but not as its first eight characters ignoring case,
        // leaves both name fields as they were.
        if (getSettings.osdCfg.cont_1.contains("Belremex") || getSettings.osdCfg.cont_1.contains("belremex")) {
            // The contains check guarantees cont_1 holds at least eight characters, so
            // substring(0, 8) cannot go out of range here.
            var name = getSettings.osdCfg.cont_1.substring(0, 8)
            // only strip the brand name when the camera name starts with it
            if (name.equals("Belremex", ignoreCase = true)) {
                // This removes every occurrence of the leading eight characters with their exact
                // case, not only the prefix. For example, "Belremex Door" becomes "Door" after
                // trimming.
                var result = getSettings.osdCfg.cont_1.replace(name, "")
                (findViewById<View>(R.id.tv_cam_name) as TextView).text = result.trim { it <= ' ' }
                (findViewById<View>(R.id.ed_cam_name) as EditText).setText(result.trim { it <= ' ' })
            }
        } else {
            (findViewById<View>(R.id.tv_cam_name) as TextView).text = getSettings.osdCfg.cont_1
            (findViewById<View>(R.id.ed_cam_name) as EditText).setText(getSettings.osdCfg.cont_1)
        }

    }

    /**
     * Both flags get the same cannot-connect message; other ids show nothing.
     */
    private fun RedirectFlag(id: Int) {
        if (vObjectSetting == null) vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        if (id == 1) {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this@ActivitySettings)
        } else if (id == 2) {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this@ActivitySettings)
        }
    }

    /**
     * The request starts before the progress bar appears. The bar is still shown before it is
     * hidden, because onPostExecute is posted to the main thread and cannot run until this method
     * returns. Without connectivity only a dialog is shown.
     */
    private fun getMqttSettingFromServer() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            temp = 0
            AsyncGetMqttSetting().execute()
            CustomWidgets.CustomProgressBar(this@ActivitySettings)
            CustomWidgets.CustomProgressBarVisibility(true)
        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this@ActivitySettings)
        }
    }

    /**
     * The settings receiver is registered here; setMqttOnNotPopUp is reset so that the next reply
     * to a save is reported.
     */
    override fun onStart() {
        super.onStart()
        registerReceiver(ReciverSetting, IntentFilter(Constants.mqttSettingAction))
        setMqttOnNotPopUp = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Add cam ", "onDestroy()")
        try {
            // Clearing appSetting means later readers, such as the SD card row, see no settings
            // until a reload.
            vObjectSetting.appSetting = null
            unregisterReceiver(ReciverSetting)
            isResumedd = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        isResumedd = false
    }

    override fun onResume() {
        super.onResume()
        isResumedd = true
    }

    /**
     * Copies every editable label into getSettings on a worker thread, then pushes the result from
     * onPostExecute on the main thread.
     */
    private inner class sendSettingAsync : AsyncTask<String, String, String>() {
        protected override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): String {
            // Nothing is sent unless getSettings is loaded. The sends then run in this fixed
            // order, on the background thread.
            if (!this@ActivitySettings::getSettings.isInitialized) {
                return ""
            }
            this@ActivitySettings.setSendCamSetting()
            this@ActivitySettings.setSendPublishAudio()
            this@ActivitySettings.setSendEmail()
            this@ActivitySettings.setSendMotionDetion()
            this@ActivitySettings.setSendWifiName()
            this@ActivitySettings.setSendTimeZone()
            this@ActivitySettings.setSendQuality()
            this@ActivitySettings.setRecodingSetting()
            this@ActivitySettings.setIrCutOnserver()
            this@ActivitySettings.setMotionSensitivityOnserver()
            if (this@ActivitySettings.vObjectSetting == null) {
                this@ActivitySettings.vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
            }
            this@ActivitySettings.vObjectSetting.appSetting = this@ActivitySettings.getSettings
            return ""
        }

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (this@ActivitySettings::getSettings.isInitialized) {
                this@ActivitySettings.checkConnectionForSetseting()
            }
        }
    }

    /**
     * Builds a newline-separated list of non-empty SSIDs and passes it on only while isCallApi is
     * false.
     */
    internal inner class WifiScanReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            var wifiScanList: List<ScanResult>? = null
            try {
                wifiScanList = this@ActivitySettings.wifi.scanResults
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val strListWifi = StringBuffer()
            if (wifiScanList != null) {
                var i = wifiScanList.size
                // --i >= 0 walks from the last index down to 0: for three results the order is 2,
                // 1, 0.
                while (--i >= 0) {
                    val wifiScanList1 = wifiScanList[i]
                    if ((wifiScanList1 != null) && !TextUtils.isEmpty(wifiScanList1.SSID)) strListWifi.append(wifiScanList1.SSID + "\n")
                }
            }
            if (!this@ActivitySettings.isCallApi) {
                this@ActivitySettings.setScanWifiListAndConnectUsingUuid(strListWifi.toString())
            }
        }
    }

    /**
     * Sends a GET to the camera's device-info CGI with opType=get and basic authentication.
     * getAsString queues the request and hands the reply to the listener object, so doInBackground
     * returns at once and onPostExecute has nothing to do.
     */
    internal inner class getProCameraMacAddress : AsyncTask<String, String, String>() {
        internal val activity: ActivitySettings get() = this@ActivitySettings
        internal var basicAuth: String? = null
        internal var username: String? = null
        internal lateinit var url: String

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
        }

        override fun doInBackground(vararg arg0: String): String {
            try {
                this.url = "http://192.168.88.1/cgi-bin/getdeviceinfo.cgi"
                AndroidNetworking.get(Constants.atHost("http://192.168.88.1/cgi-bin/getdeviceinfo.cgi")).addQueryParameter("opType", "get").addHeaders("Authorization", Credentials.basic("admin", "admin")).build().getAsString(ActivitySettingsGetProCameraMacAddressDoInBackground1(this))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
    }

    /**
     * Posts the new network to the camera's network CGI. Only the URI-encoded SSID, the password
     * and macaddress vary; every other form field is fixed. As with the MAC request, the reply
     * goes to a listener object.
     */
    internal inner class getProCameraConfig : AsyncTask<String, String, String>() {
        internal val activity: ActivitySettings get() = this@ActivitySettings
        internal var basicAuth: String? = null
        internal lateinit var url: String
        internal var username: String? = null

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The progress bar is shown only after the request has been queued, and isCallApi
            // false lets scan results be processed again.
            CustomWidgets.CustomProgressBar(this@ActivitySettings)
            CustomWidgets.CustomProgressBarVisibility(true)
            this@ActivitySettings.isCallApi = false
        }

        override fun doInBackground(vararg params: String): String {
            try {
                var ssidName: String
                try {
                    ssidName = Uri.encode(this@ActivitySettings.ssid)
                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                        ssidName = ""
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                        return ""
                    }
                }

                var wifiPsw: String
                try {
                    // A value of "1" in ssidKeyManually sends an empty key_wpa_input. Any
                    // other value sends the URI-encoded password, and an exception also falls back
                    // to empty.
                    wifiPsw = if (this@ActivitySettings.ssidKeyManually != "1") Uri.encode(this@ActivitySettings.uPsw) else ""
                } catch (e3: Exception) {
                    e3.printStackTrace()
                    wifiPsw = ""
                }

                this.url = "http://192.168.88.1/cgi-bin/netinfo.cgi"
                AndroidNetworking.post(Constants.atHost("http://192.168.88.1/cgi-bin/netinfo.cgi")).addHeaders("Authorization", Credentials.basic("admin", "admin")).setContentType("text/plain").addBodyParameter("opType", "setnewwifi").addBodyParameter("ssid_input", ssidName).addBodyParameter("Security_mode", "4").addBodyParameter("KeyType_slct", "-1").addBodyParameter("KeyIndex_slct", "2").addBodyParameter("key_input", "").addBodyParameter("key_wpa_input", wifiPsw).addBodyParameter("wifi_enable", "1").addBodyParameter("SecurityType_slct", "0").addBodyParameter("SecurityType_wpa_slct", "0").addBodyParameter("chn", "1").addBodyParameter("macaddr", this@ActivitySettings.macaddress).build().getAsString(ActivitySettingsGetProCameraConfigDoInBackground1(this))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
    }

    /**
     * Posts the auth type, encoded SSID and key to Constants.setWifiCGIURL as one form string. The
     * result is "" for HTTP 200 and "fail" for any other status or an exception.
     */
    internal inner class SmartCamConfigAsyncThread : AsyncTask<String, Void, String>() {
        val rawActivity: ActivitySettings get() = this@ActivitySettings
        protected override fun onPreExecute() {
            CustomWidgets.CustomProgressBar(this@ActivitySettings)
            CustomWidgets.CustomProgressBarVisibility(true)
            this@ActivitySettings.isCallApi = false
        }

        override fun doInBackground(vararg params: String): String {
            var responseString = "fail"
            // params[0] is the ssidKeyManually value that validation passes in.
            val authType = params[0]
            var ssidTemp: String
            try {
                ssidTemp = Uri.encode(this@ActivitySettings.ssid)
            } catch (e: Exception) {
                e.printStackTrace()
                ssidTemp = ""
            }

            var encPsw: String
            try {
                // When ssidKeyManually is "1", the key is sent as an empty string
                // instead of the stored password.
                encPsw = if (this@ActivitySettings.ssidKeyManually != "1") Uri.encode(this@ActivitySettings.uPsw) else ""
            } catch (e: Exception) {
                e.printStackTrace()
                encPsw = ""
            }

            try {
                val options = "${Constants.setWifiCGIURLParamType}$authType${Constants.setWifiCGIURLParamSsid}$ssidTemp${Constants.setWifiCGIURLParamKey}$encPsw"
                val connection = URL(Constants.setWifiCGIURL).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.requestMethod = "POST"
                val writer = OutputStreamWriter(connection.outputStream)
                writer.write(options)
                writer.flush()
                writer.close()
                if (connection.responseCode == 200) responseString = ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return responseString
        }

        protected override fun onPostExecute(responsest: String) {
            if (responsest != "fail") {
                // MainActivity is reopened 15000 ms after the request returns. The progress bar
                // stays up for that whole time, and isCallApi only becomes true when the delayed
                // runnable runs.
                Handler().postDelayed(ActivitySettingsSmartCamConfigAsyncThreadOnPostExecuteRunnable1(this), 15000)
                return
            }
            CustomWidgets.CustomProgressBarVisibility(false)
            this@ActivitySettings.isCallApi = true
            Utility.createDialog(this@ActivitySettings.getResources().getString(R.string.alert_msg_notConnect_server), this@ActivitySettings)
        }
    }

    /**
     * Connects and logs in to the FTP server at nwInfo.ip on the worker thread, and flag records
     * success. onPostExecute hides the progress bar and either opens FTPListActivity with the same
     * IP or shows a failure toast.
     */
    inner class AsyncFTPConnect : AsyncTask<String, String, String>() {
        val activity: ActivitySettings get() = this@ActivitySettings
        var flag: Boolean = false

        protected override fun onPreExecute() {
            super.onPreExecute()
            this.flag = false
        }

        override fun doInBackground(vararg params: String): String {
            try {
                val ftpclient = FTPClient()
                try {
                    if (Build.VERSION.SDK_INT > 9) {
                        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                    }
                    ftpclient.connect(this@ActivitySettings.getSettings.nwInfo.ip, Constants.FTP_PORT)
                    ftpclient.login(Constants.FTP_USER, Constants.FTP_PASS)
                    if (ftpclient.isConnected) {
                        this.flag = true
                    }
                } catch (e2: Exception) {
                    this.flag = false
                    e2.printStackTrace()
                    try {
                        ftpclient.disconnect(true)
                    } catch (e22: Exception) {
                        e22.printStackTrace()
                    }
                }
            } catch (e3: Exception) {
            }
            return ""
        }

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            CustomWidgets.CustomProgressBarVisibility(false)
            if (this.flag) {
                val i = Intent(this@ActivitySettings, FTPListActivity::class.java)
                i.putExtra("ftpip", this@ActivitySettings.getSettings.nwInfo.ip)
                this@ActivitySettings.startActivity(i)
                this@ActivitySettings.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                return
            }
            Toast.makeText(this@ActivitySettings.getApplicationContext(), this@ActivitySettings.getResources().getString(R.string.ftp_failtoConnect), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs ONVIF discovery with a 10000 ms timeout. onPostExecute looks for the entry whose uuid
     * matches the device id ignoring case and writes its ip into getSettings; with no match
     * nothing changes.
     */
    inner class AsyncGetListForCameraIp : AsyncTask<List<DeviceDetailsONVIF>, Void, List<DeviceDetailsONVIF>?>() {
        protected override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg uri: List<DeviceDetailsONVIF>): List<DeviceDetailsONVIF>? {
            try {
                val manager = DiscoveryManager()
                manager.setDiscoveryTimeout(10000)
                // Discovery callbacks are not used here; the result comes from listCameraIP
                manager.discover(ActivitySettingsAsyncGetListForCameraIpDoInBackground1())
            } catch (e: Exception) {
            }
            return this@ActivitySettings.listCameraIP
        }

        protected override fun onPostExecute(result: List<DeviceDetailsONVIF>?) {
            super.onPostExecute(result)
            try {
                this@ActivitySettings.listCameraIP = result
                if (this@ActivitySettings.vObjectSetting == null) {
                    this@ActivitySettings.vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
                }
                if (this@ActivitySettings.listCameraIP != null) {
                    for (i in this@ActivitySettings.listCameraIP!!.indices) {
                        val cuuid = this@ActivitySettings.listCameraIP!![i].uuid
                        val ip = this@ActivitySettings.listCameraIP!![i].ip
                        if (cuuid.equals(this@ActivitySettings.vObjectSetting.beanCamera.deviceid, ignoreCase = true)) {
                            this@ActivitySettings.getSettings.nwInfo.ip = ip
                            return
                        }
                    }
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the app object for this camera's settings using the trimmed device id. The task itself
     * returns nothing; the screen is filled when ReciverSetting gets a flag 1 success, and
     * onPostExecute only hides the progress bar.
     */
    inner class AsyncGetMqttSetting : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            BelremexApp.app!!.getSettings(this@ActivitySettings.vObjectSetting.beanCamera.deviceid.trim())
            return ""
        }

        protected override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            CustomWidgets.CustomProgressBarVisibility(false)
        }
    }
}
