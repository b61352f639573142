package com.belremex.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.adapter.AdapterSettingsDropDown
import com.belremex.listner.ResponseListner
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import encoder.vmukti.provisioning.AppSettings

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    lateinit var displayDialog: Dialog
    private val resGetPlayBack = -1
    private val resSetMultiProperties = -1
    private val TAG = "ActivityAdvanceSettings"
    var secStamp: Spinner? = null
    lateinit var viewDisplay: View

    private var progressChange: SeekBar.OnSeekBarChangeListener? =  null
    private var intCounter = 0
    private var mContext: Context? = null
    private val vObjectSetting = VmuktiObject.getInstance(this as Activity?)
    private var languageCode: String? = null
    lateinit var appSetting: AppSettings


    private var progress = 0

    var playbackSetting: List<Playback?>? = null

    /**
     * Builds and shows the bottom-sheet display dialog, seeded from the current AppSettings. Each
     * call replaces any earlier dialog, so only one is ever live.
     */
    fun bottomSheetDisplaySettings() {
        // A lateinit property throws if read before assignment, so the first call must skip the
        // dismiss.
        if (this::displayDialog.isInitialized) {
            displayDialog.dismiss()
        }
        val context: Context = this
        displayDialog = Dialog(context, R.style.translucentDialog)
        displayDialog.window!!.setGravity(Gravity.BOTTOM)
        displayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        viewDisplay = layoutInflater.inflate(R.layout.layout_display, null)
        displayDialog.setContentView(viewDisplay)
        // Not cancelable by back or outside touch; the dialog closes only through the cancel or
        // save buttons.
        displayDialog.setCancelable(false)
        // All four sliders share a 0..100 range, so stored values above 100 are clamped by SeekBar
        // when assigned below.
        viewDisplay.findViewById<SeekBar>(R.id.sb_hue).max = 100
        viewDisplay.findViewById<SeekBar>(R.id.sb_bright).max = 100
        viewDisplay.findViewById<SeekBar>(R.id.sb_constrast).max = 100
        viewDisplay.findViewById<SeekBar>(R.id.sb_statu).max = 100

        // Fetched on every call so reopening the dialog shows the latest stored values rather than
        // earlier edits.
        appSetting = vObjectSetting.getAppSetting()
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
        // All four sliders share one listener, which may still be null here; a null listener
        // leaves slider moves unreported.
        sbBright.setOnSeekBarChangeListener(progressChange)
        val sbConstrast = viewDisplay.findViewById<SeekBar>(R.id.sb_constrast)
        sbConstrast.setOnSeekBarChangeListener(progressChange)
        val sbHue = viewDisplay.findViewById<SeekBar>(R.id.sb_hue)
        sbHue.setOnSeekBarChangeListener(progressChange)
        val sbSaturation = viewDisplay.findViewById<SeekBar>(R.id.sb_statu)
        sbSaturation.setOnSeekBarChangeListener(progressChange)
        // Progress is set after the listener is attached, so the listener sees these initial
        // values as non-user changes.
        if (null != appSetting) {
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
            if (flip == 1) {
                tglFlip.isChecked = true
            } else {
                tglFlip.isChecked = false
            }
            val tglMirror = viewDisplay.findViewById<ToggleButton>(R.id.tgl_sMirror)
            val mirror = appSetting.imageCfg.mirror
            tglMirror.isChecked = mirror == 1

            // The camera is read again here; the spinner is only touched when the adapter branch
            // above also ran, otherwise the spinner has no adapter.
            val camera1 = vObjectSetting.getBeanCamera()
            val camid1 = camera1.deviceid
            if (!isAMIPCamera(camid1)) {
                val spWDR = viewDisplay.findViewById<Spinner>(R.id.sp_sWDR)
                // The wdr value is used as a list position, so it must be a valid index into the
                // WDR string array.
                spWDR.setSelection(appSetting.imageCfg.wdr)
            }
            // Labels show the raw stored numbers, not the slider's clamped progress.
            val tvBright = viewDisplay.findViewById<TextView>(R.id.tv_bright)
            tvBright.text = appSetting.displayCfg.brightness.toString()
            val tvConstrast = viewDisplay.findViewById<TextView>(R.id.tv_constrast)
            tvConstrast.text = appSetting.displayCfg.contrast.toString()
            val tvHue = viewDisplay.findViewById<TextView>(R.id.tv_hue)
            tvHue.text = appSetting.displayCfg.hue.toString()
            val tvSaturation = viewDisplay.findViewById<TextView>(R.id.tv_statu)
            tvSaturation.text = appSetting.displayCfg.saturation.toString()
        } else {
            // Shown as a toast only; the dialog still opens with default slider positions.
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
                // Dismissed before saving, so a slow or failing save does not keep the sheet on
                // screen.
                displayDialog.dismiss()
                saveSetting()
            }
        })
        displayDialog.show()
    }
}
