/*
 * Runs a settings screen: onCreate inflates activity_settings_2, makes the activity the click
 * listener for four rows and calls setLocalViewing. Each onResume registers ReciverSetting on the
 * local broadcast inbox filter and gives four seek bars a listener. Each broadcast reads two int
 * extras, passes them to handlerFlag, refreshes getSettings from the camera manager and rebuilds
 * the views with initComponent. onPause saves settings, and bottomsheetlist copies a picker choice
 * into a TextView.
 */
package com.belremex.activity

// Out of the build: a version of the screen written against another layout and message bus
// (activity_settings_2 rows btn_name/locale/SwSetting, initListner, BelremexApp.getAppMgr().securedMsgCentral,
// getmCameraMgt(), extras flag/status_flag over LocalBroadcastManager), none of which this app has:
// BelremexApp broadcasts msgFlag/flag with sendBroadcast on Constants.mqttSettingAction, which the
// ReciverSetting of ActivitySettings.kt reads. Its onPause would call saveSetting before the display
// dialog ever set appSetting. Also the lambdas of bottomsheetlist that ActivitySettingsBottomsheetlist1-3
// replace there (Done without scrolling wrote an empty text).

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.VmuktiObject
import kotlinx.android.synthetic.main.activity_settings_2.*
import kotlinx.android.synthetic.main.dialog_bottom_list.view.*

class ActivitySettings : BaseActivity() , View.OnClickListener, ResponseListner{

    // Fetched when the activity object is constructed, so it runs before onCreate.
    private var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)

    private val TAG = ActivitySettings::class.java.simpleName
    // True from onStart or onResume until the next onPause clears it.
    private var isResumedd = false

    // All three callbacks are empty, so seek bar moves trigger nothing here.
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

        // All four rows share the activity as their View.OnClickListener.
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
        // Runs after setResumeListner has already registered the receiver once.
        UpdateSecondTimeMsgStatus()
        state_ip.isEnabled = true
        wmsgsend_ip.isEnabled = true

        // A fresh no-op listener on each resume, shared by all four bars below.
        progressChange = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }
        viewDisplay.findViewById<SeekBar>(R.id.sb_bright).setOnSeekBarChangeListener(progressChange)
        viewDisplay.findViewById<SeekBar>(R.id.sb_constrast).setOnSeekBarChangeListener(progressChange)
        viewDisplay.findViewById<SeekBar>(R.id.sb_hue).setOnSeekBarChangeListener(progressChange)
        viewDisplay.findViewById<SeekBar>(R.id.sb_statu).setOnSeekBarChangeListener(progressChange)
    }

    override fun onPause() {
        super.onPause()
        // saveSetting runs before isResumedd is cleared.
        saveSetting()
        isResumedd = false
    }

    private fun UpdateSecondTimeMsgStatus() {
        // The receiver's type is non-null, so this branch always runs; unregisterReceiver removes
        // every filter held by the receiver, so the register that follows leaves exactly one.
        if (ReciverSetting != null) {
            BelremexApp.getAppMgr().securedMsgCentral
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(ReciverSetting)
        }
        setResumeListner()
    }

    internal var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra yields -1, so an intent carrying only flag=3 calls handlerFlag(3,
            // -1); a null intent throws here.
            val flag = intent!!.getIntExtra("flag", -1)
            val status_flag = intent.getIntExtra("status_flag", -1)
            handlerFlag(flag, status_flag)
            // Settings are re-read on every broadcast before initComponent rebuilds the views.
            getSettings = BelremexApp.getmCameraMgt().getSettings
            initComponent()
        }
    }

    private fun setResumeListner() {
        val inbox = BelremexApp.getAppMgr().securedMsgCentral
        LocalBroadcastManager.getInstance(this).registerReceiver(
                ReciverSetting,
                IntentFilter(inbox.INBOX_FILTER)
        )
    }

    // Cancel closes the dialog and leaves tv_view unchanged; Done writes the last picked item.
    fun bottomsheetlist(itemList: Array<String>, tv_view: TextView) {
        var viewBottomSheet = ""
        view.dialog_cancel.setOnClickListener { dialog.dismiss() }
        view.dialog_done.setOnClickListener {
            tv_view.text = viewBottomSheet
            dialog.dismiss()
        }
        // newVal indexes itemList directly, so the picker's range must stay within the array's
        // bounds.
        view.ls_bottomsheet.setOnValueChangedListener { _, _, newVal -> viewBottomSheet = itemList[newVal] }
    }
}
