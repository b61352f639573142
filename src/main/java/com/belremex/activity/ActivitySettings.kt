package com.belremex.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.DeviceDetailsONVIF
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.VmuktiObject

import encoder.vmukti.provisioning.AppSettings
import java.util.ArrayList

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    internal lateinit var listKey: ArrayList<String>
    lateinit var settings: AppSettings
    lateinit var bdl: Bundle
    private var listCameraIP: List<DeviceDetailsONVIF>? = null
    private var emailSnap: Int = 0
    private var setMqttOnNotPopUp: Boolean = false
    /**
     * getInstance receives the activity before onCreate runs, so base context services are not yet
     * usable at this point.
     */
    var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)
    private val TAG = "Vmukti_Settings"
    private var scanWifiCount: Int = 0
    lateinit var wifi: WifiManager
    var isSdCardClick: Boolean =false

    private lateinit var wifiSSIDArray: Array<String>
    var wifiSSID: String? = null
    var isCallApi: Boolean = false
    lateinit var lastConnectedSSID: String
    private var seleBtn: Int = 0

    lateinit var ssidKeyManually: String

    private var savedNetworks: List<WifiConfiguration>? = null

    lateinit var listTZValue: ArrayList<String>

    internal var temp = 0

    private var bps: Int = 0
    private var fps: Int = 0
    private var gop: Int = 0

    lateinit var viewDisplay: View

    lateinit var wifiView: View
    lateinit var displayDialog: Dialog
    lateinit var appSetting: AppSettings

    var isResumedd: Boolean = true
    var macaddress: String = ""

    private var wifiReciever: WifiScanReceiver = WifiScanReceiver()

    private var ssid: String = ""
    private var uPsw = ""

    private var wasWifiEnabled: Boolean = false
    private var uuidSmtCam: String? = null

    lateinit var  getSettings:AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Click listeners are attached right after the layout is inflated, since every lookup
        // below needs these views to exist.
        registerClicks()
        // Asks for the current settings; the reply is expected to come back through the settings
        // receiver into handlerFlag.
        getMqttSettingFromServer()

    }

    private var pos = 48



    /**
     * One listener serves all four display sliders; the seek bar id selects which label mirrors
     * the current value, for both user drags and programmatic changes.
     */
    private val progressChange = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {

            if (seek.id==R.id.seekBright){
                val progressVal = progress
                // viewDisplay is lateinit, so any progress change before it is assigned throws.
                viewDisplay.findViewById<TextView>(R.id.tv_bright).text = progressVal.toString()

            }
            if (seek.id==R.id.seekContrast){
                val progressVal = progress
                viewDisplay.findViewById<TextView>(R.id.tv_constrast).text = progressVal.toString()
            }
            if (seek.id==R.id.seekHue){
                val progressVal = progress
                viewDisplay.findViewById<TextView>(R.id.tv_hue).text = progressVal.toString()
            }
            if (seek.id==R.id.seekStatuation){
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
            // Both the extras and the app-wide settings object are forced non-null, so a broadcast
            // without extras or arriving before the settings exist throws here.
            bdl = intent.extras!!
            settings = BelremexApp.app!!.mqttAppSettings!!
            // getInt returns 0 when a key is absent, so a missing flag reaches handlerFlag as 0.
            val msgFlag= bdl.getInt("msgFlag")
            val flag= bdl.getInt("flag")
            handlerFlag(flag,msgFlag)
        }
    }


    private fun initComponent() {
        // Assumes vObjectSetting and its camera bean are present; a null object throws here.
        findViewById<TextView>(R.id.tv_subscription).text = vObjectSetting!!.beanCamera.planname
        findViewById<TextView>(R.id.tv_cam_id).text = vObjectSetting!!.beanCamera.deviceid
        // Any failure here, such as a missing view, is swallowed so the rest of the screen still
        // gets its listeners.
        try {
            val scale: Float = resources.displayMetrics.density
            val buttonStyle = findViewById<RadioButton>(R.id.radioHd360)
            // Widens the left padding by 10dp plus 5.5px so the label clears the radio drawable,
            // e.g. at density 2.0 that adds (20 + 5.5).toInt() = 25px to the existing padding; the
            // original top, right and bottom padding are read back and kept.
            val ls =
                findViewById<RadioButton>(R.id.radioHd360).paddingLeft + (10f * scale + 5.5f).toInt()
            val ts = findViewById<RadioButton>(R.id.radioHd360).paddingTop
            val rs = findViewById<RadioButton>(R.id.radioHd360).paddingRight
            val bs = findViewById<RadioButton>(R.id.radioHd360).paddingBottom
            buttonStyle.setPadding(ls, ts, rs, bs)

            val buttonStyle2 = findViewById<RadioButton>(R.id.radioHd720)
            // Same left padding increase as the 360 button, so both HD options stay aligned.
            val ls2 =
                findViewById<RadioButton>(R.id.radioHd720).paddingLeft + (10f * scale + 5.5f).toInt()
            val ts2 = findViewById<RadioButton>(R.id.radioHd720).paddingTop
            val rs2 = findViewById<RadioButton>(R.id.radioHd720).paddingRight
            val bs2 = findViewById<RadioButton>(R.id.radioHd720).paddingBottom

            buttonStyle2.setPadding(ls2, ts2, rs2, bs2)
        } catch (e: Exception) {

        }

        val rGtwo: RadioGroup = findViewById<View>(R.id.radioHdGroup) as RadioGroup
        rGtwo.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Choosing SD shows the edit control and opens the quality setup; choosing 360
                // hides it again; choosing 720 changes nothing on screen.
                when (checkedId) {
                    R.id.radioHd -> {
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
        // The SD card status row is shown only for devices whose id contains "AMAR" and hidden for
        // all others; when there is no shared object, its layout visibility stays as inflated.
        if (vObjectSetting != null) {
            if (vObjectSetting!!.beanCamera.deviceid.contains("AMAR")) {
                findViewById<LinearLayout>(R.id.lay_sdcard_status).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.lay_sdcard_status).visibility = View.GONE
            }
        }
    }


}
