package com.belremex.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.FTP.FTPListActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog

import encoder.vmukti.provisioning.AppSettings

import it.sauronsoftware.ftp4j.FTPClient
import kotlinx.android.synthetic.main.activity_settings_2.*
import kotlinx.android.synthetic.main.dialog_bottom_list.view.*

@SuppressLint("SetTextI18n", "InflateParams")
class ActivitySettings : BaseActivity() , View.OnClickListener, ResponseListner{

    private var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)

    private val TAG = ActivitySettings::class.java.simpleName
    private var isResumedd = false
    lateinit var viewDisplay: View
    lateinit var settings: AppSettings
    lateinit var getSettings: AppSettings
    lateinit var appSetting: AppSettings
    private var setMqttOnNotPopUp: Boolean = false

    internal var progressChange: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_2)
        initListner()
        val bottomList = findViewById<LinearLayout>(R.id.rl_bottom_list)
        BelremexApp.setDynamicFontSize(bottomList)

        btn_name.setOnClickListener(this)
        locale.setOnClickListener(this)
        SwSetting.setOnClickListener(this)
        operation_setting.setOnClickListener(this)
        setLocalViewing()
        etp_space.isEnabled = false
    }

    override fun onStart() {
        this.isResumedd = true
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        isResumedd = true
        setResumeListner()
        UpdateSecondTimeMsgStatus()
        state_ip.isEnabled = true
        wmsgsend_ip.isEnabled = true

        // A fresh listener object is built on each resume and set on all four display seek bars.
        // Progress is read back only in saveSetting, so the callbacks need no body.
        progressChange = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }
        // viewDisplay is lateinit and is not assigned in onCreate. It must be set before onResume
        // runs, or this line throws.
        viewDisplay.findViewById<SeekBar>(R.id.sb_bright).setOnSeekBarChangeListener(progressChange)
        viewDisplay.findViewById<SeekBar>(R.id.sb_constrast).setOnSeekBarChangeListener(progressChange)
        viewDisplay.findViewById<SeekBar>(R.id.sb_hue).setOnSeekBarChangeListener(progressChange)
        viewDisplay.findViewById<SeekBar>(R.id.sb_statu).setOnSeekBarChangeListener(progressChange)
    }

    override fun onPause() {
        super.onPause()
        // Pausing copies the current display and image controls into the shared VmuktiObject, so
        // leaving the screen keeps unsaved edits.
        saveSetting()
        isResumedd = false
    }

    private fun UpdateSecondTimeMsgStatus() {
        // Unregisters before setResumeListner registers the same receiver again, so repeated
        // resumes keep a single registration of ReciverSetting.
        if (ReciverSetting != null) {
            BelremexApp.getAppMgr().securedMsgCentral
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(ReciverSetting)
        }
        setResumeListner()
    }

    internal var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing "flag" or "status_flag" extra arrives as -1; a -1 status takes the
            // connection-failed branch in handlerMsgFlag.
            val flag = intent!!.getIntExtra("flag", -1)
            val status_flag = intent.getIntExtra("status_flag", -1)
            handlerFlag(flag, status_flag)
            getSettings = BelremexApp.getmCameraMgt().getSettings
            initComponent()
        }
    }

    private fun setResumeListner() {
        // The receiver listens only for intents matching the inbox filter of the secured message
        // central held by the app manager.
        val inbox = BelremexApp.getAppMgr().securedMsgCentral
        LocalBroadcastManager.getInstance(this).registerReceiver(
                ReciverSetting,
                IntentFilter(inbox.INBOX_FILTER)
        )
    }

    private fun saveSetting() {
        if (appSetting != null) {
            appSetting.displayCfg.brightness = viewDisplay.findViewById<SeekBar>(R.id.sb_bright).progress
            appSetting.displayCfg.contrast = viewDisplay.findViewById<SeekBar>(R.id.sb_constrast).progress
            appSetting.displayCfg.hue = viewDisplay.findViewById<SeekBar>(R.id.sb_hue).progress
            appSetting.displayCfg.saturation = viewDisplay.findViewById<SeekBar>(R.id.sb_statu).progress
            // A checked toggle is stored as 1 and an unchecked one as 0.
            appSetting.imageCfg.flip = if (viewDisplay.findViewById<ToggleButton>(R.id.tgl_sflip).isChecked) 1 else 0
            appSetting.imageCfg.mirror = if (viewDisplay.findViewById<ToggleButton>(R.id.tgl_sMirror).isChecked) 1 else 0
            if (!isAMIPCamera(vObjectSetting!!.beanCamera.deviceid)) {
                // The WDR value is the spinner's zero-based position, not its text.
                appSetting.imageCfg.wdr = viewDisplay.findViewById<Spinner>(R.id.sp_sWDR).selectedItemPosition
            }
            // The shared object now holds this same AppSettings instance, so later edits to
            // appSetting also change what it holds.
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

    fun bottomsheetlist(itemList: Array<String>, tv_view: TextView) {
        // indexOf gives -1 when the current text is not in itemList.
        var value = itemList.indexOf(tv_view.text.toString())
        var viewBottomSheet = ""

        val view = layoutInflater.inflate(R.layout.dialog_bottom_list, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        view.ls_bottomsheet.minValue = 0
        // With an empty itemList this becomes -1, below minValue 0.
        view.ls_bottomsheet.maxValue = itemList.size - 1

        view.ls_bottomsheet.displayedValues = itemList
        view.ls_bottomsheet.value = value
        // Scrolling stops at the first and last items instead of wrapping around.
        view.ls_bottomsheet.wrapSelectorWheel = false

        view.dialog_cancel.setOnClickListener { dialog.dismiss() }
        // viewBottomSheet is set only by the value-change listener. Pressing Done without
        // scrolling writes an empty string to tv_view.
        view.dialog_done.setOnClickListener {
            tv_view.text = viewBottomSheet
            dialog.dismiss()
        }
        view.ls_bottomsheet.setOnValueChangedListener { _, _, newVal -> viewBottomSheet = itemList[newVal] }

        dialog.show()
    }

    // Flags 1 and 2 are handled the same way here; getSetFlag later branches on which one arrived.
    // Other flag values are ignored.
    private fun handlerFlag(flag: Int, msgFlag: Int) {
        when (flag) {
            1 -> handlerMsgFlag(msgFlag, flag)
            2 -> handlerMsgFlag(msgFlag, flag)
        }
    }

    // Negative status codes all show the same cannot-connect dialog and differ only in the log
    // line. 0 continues to getSetFlag, and 7 goes to RedirectFlag.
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

    fun FTPConnect() {
        var flag = false
        try {
            val ftp = FTPClient()
            try {
                if (Build.VERSION.SDK_INT > 9) {
                    // Connect and login below run on the calling thread, so the thread policy is
                    // relaxed first to allow network access there.
                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                    StrictMode.setThreadPolicy(policy)
                }
                // The FTP host is the camera IP taken from getSettings, so getSettings must be set
                // before this call.
                ftp.connect(getSettings.nwInfo.ip, Constants.getFTP_PORT())
                ftp.login(Constants.getFTP_USER(), Constants.getFTP_PASS())

                // The connection state is checked only after a fixed 5000 ms delay. The progress
                // bar is hidden at that point, whatever the result.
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
                // A connect or login failure shows the toast right away and makes a forced
                // disconnect attempt. Errors during the disconnect are only printed.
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

    private fun getSetFlag(flag: Int) {
        when (flag) {
            2 -> {
                // When setMqttOnNotPopUp is set, one flag-2 result is consumed silently: the flag
                // is reset and no P2P mode or dialog follows.
                if (setMqttOnNotPopUp) {
                    setMqttOnNotPopUp = false
                } else {
                    if (vObjectSetting == null) {
                        vObjectSetting = VmuktiObject.getInstance(this)
                    }

                    val localmodeName = tv_local_viewing.text
                    // The text is compared with the literal "On", so a translated label saves P2P
                    // mode as off.
                    if (localmodeName == "On") {
                        BelremexApp.getPrefObj().setP2PMode(true, vObjectSetting!!.beanCamera.getDeviceid())
                    } else {
                        BelremexApp.getPrefObj().setP2PMode(false, vObjectSetting!!.beanCamera.getDeviceid())
                    }
                    // The success dialog is shown only while the activity is between
                    // onStart/onResume and onPause.
                    if (isResumedd) {
                        Utility.createDialog(resources.getString(R.string.setting_lbl_setting_success), this)
                    }
                }
            }
            1 -> {
                // settings is lateinit and read here; a flag-1 result that arrives before it is
                // assigned throws.
                Log.e("Addcam List", "Url " + settings.streamCfg.publishUrl)
                Log.e("Addcam List", "sdStatus---> " + settings.devInfo.sdStatus)
                Log.e("Addcam List", "sdSize---> " + settings.devInfo.sdSize)
                Log.e("Addcam List", "sdleftSize---> " + settings.devInfo.sdleftSize)

                setSettingInUsingComponent(settings)
            }
        }
        // Runs after both branches and also after the skipped popup, so the views are refreshed
        // for every result that reaches this method.
        initComponent()
    }

    private fun displayMsg(msg: String) {
        Utility.createDialog(msg, this)
    }

    private fun setSettingInUsingComponent(settings: AppSettings?) {
        // A null settings object leaves the shared state and the views unchanged.
        if (settings != null) {
            if (vObjectSetting == null) {
                vObjectSetting = VmuktiObject.getInstance(this)
            }
            vObjectSetting!!.appSetting = settings
            Log.e(TAG, "onSetSettings called")
            // getSettings is read back from the shared object rather than from the argument.
            getSettings = vObjectSetting!!.getAppSetting()
            setSettinDataInComponent()
        }
    }
}
