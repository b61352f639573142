package com.belremex.activity

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activityzone.DreamPinTableFragment
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import encoder.vmukti.provisioning.AppSettings

/**
 * Settings screen for one camera. Every row click is routed through onClick by view id.
 * Confirmation dialogs share a single createDialog, which reads seleBtn to decide what OK does.
 */
class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {

    lateinit var settings: AppSettings
    private var isSdCardClick: Boolean = false
    var vObjectSetting = VmuktiObject.getInstance(this)
    private var setMqttOnNotPopUp: Boolean = false

    lateinit var getSettings: AppSettings
    /**
     * Chooses what OK does in createDialog: 1 only dismisses after logging, 2 deletes the camera,
     * and -1 only dismisses. Any other value leaves OK with no effect, so the dialog stays open.
     */
    private var seleBtn = 0

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_motion_sensitivity -> {
                bottomsheetlist(
                        resources.getStringArray(R.array.arrayMotSen),
                        findViewById<TextView>(R.id.tv_motion_sensitivity)
                    )
            }
            R.id.bt_local_viewing -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_local_viewing_desc),
                    findViewById<TextView>(R.id.tv_local_viewing).text.toString(),
                    findViewById<TextView>(R.id.tv_local_viewing)
                )
            }
            R.id.bt_local_recording -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_local_recording_desc),
                    findViewById<TextView>(R.id.tv_local_recording).text.toString(),
                    findViewById<TextView>(R.id.tv_local_recording)
                )
            }
            R.id.bt_publish_msg -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_publish_desc),
                    findViewById<TextView>(R.id.tv_publish).text.toString(),
                    findViewById<TextView>(R.id.tv_publish)
                )
            }
            R.id.bt_motion_detected -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_motion_detection_desc),
                    findViewById<TextView>(R.id.tv_motion_detected).text.toString(),
                    findViewById<TextView>(R.id.tv_motion_detected)
                )
            }
            R.id.bt_thermal -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_thermal_desc),
                    findViewById<TextView>(R.id.tv_thermal).text.toString(),
                    findViewById<TextView>(R.id.tv_thermal)
                )
            }
            R.id.bt_audio -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_audio_desc),
                    findViewById<TextView>(R.id.tv_audio).text.toString(),
                    findViewById<TextView>(R.id.tv_audio)
                )
            }
            R.id.tb_quality -> {
                // Each tap toggles the quality editor, and the radio buttons are set again only
                // when it opens.
                if (findViewById<LinearLayout>(R.id.lay_quality_edit).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.lay_quality_edit).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lay_quality_edit).visibility = View.VISIBLE

                    // The radio state is taken from the displayed label. Only the exact,
                    // case-sensitive text "HD" checks the 720 button and hides the lower-quality
                    // picker. Any other label, including an empty one, checks 360 and shows the
                    // picker.
                    if (findViewById<TextView>(R.id.tv_quality).text.toString().equals("HD")) {
                        findViewById<RadioButton>(R.id.radioHd360).isChecked = false
                        findViewById<RadioButton>(R.id.radioHd720).isChecked = true
                        findViewById<TextView>(R.id.tv_quality_edit).visibility = View.GONE
                    } else {
                        findViewById<RadioButton>(R.id.radioHd360).isChecked = true
                        findViewById<RadioButton>(R.id.radioHd720).isChecked = false
                        findViewById<TextView>(R.id.tv_quality_edit).visibility = View.VISIBLE
                    }
                }
            }
            R.id.tvTimeZoneBtn -> {
                bottomsheetlist(
                    resources.getStringArray(R.array.arrTimeZone),
                    findViewById<TextView>(R.id.tv_time_zone)
                )
            }
            R.id.tvHdRadioBtn -> {
                val timeZoneArray = resources.getStringArray(R.array.arrayMobQuality)
                var quality = findViewById<TextView>(R.id.tv_quality_edit).text.toString()
                timeZoneArray.indexOf(quality)


                bottomsheetlist(
                    resources.getStringArray(R.array.arrayMobQuality),
                    findViewById<TextView>(R.id.tv_quality_edit)
                )
            }
            R.id.bt_email_notification -> {
                bottomsheetOnOff(
                    resources.getString(R.string.Setting_email_notification_desc),
                    findViewById<TextView>(R.id.tv_email_notification).text.toString(),
                    findViewById<TextView>(R.id.tv_email_notification)
                )
            }

            R.id.tv_del_cam -> {
                // This must be set before createDialog is called, because the OK handler reads
                // seleBtn at click time, not when the dialog is built.
                seleBtn = 2
                val resources: Resources = this.resources
                var bodyDialog = resources.getString(R.string.setting_delcam)
                createDialog(bodyDialog)
            }
            R.id.bt_cam_nm_edit -> {
                if (findViewById<LinearLayout>(R.id.lay_edit_cam_name).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.lay_edit_cam_name).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lay_edit_cam_name).visibility = View.VISIBLE
                }
            }
            R.id.bt_cam_nm_save -> {
                val getCamName: EditText = findViewById<EditText>(R.id.ed_cam_name)
                val value = getCamName.text.toString()
                // A name made only of whitespace is refused. The value is not passed on from here,
                // and setMqttSettingOnServer is responsible for reading the field.
                if (value.trim().toString().length > 0) {
                    // With this flag false, the save path is marked as not coming from a pop-up.
                    setMqttOnNotPopUp = false
                    setMqttSettingOnServer()
                } else {
                    var etCameraName = resources.getString(R.string.setting_authCamName)
                    Utility.createDialog(etCameraName, this)

                }


            }
            R.id.iv_sdcard -> {
                var intentActivitySdSetting =
                    Intent(this, Activity_sdcard_setting::class.java).also {

                        // Sizes are sent as strings, so the receiving activity has to parse them
                        // back. The uuid is trimmed of control characters and spaces (anything <=
                        // ' ') so it matches the stored id.
                        it.putExtra("rSize", vObjectSetting.appSetting.devInfo.sdleftSize.toString())
                        it.putExtra("size", vObjectSetting.appSetting.devInfo.sdSize.toString())
                        it.putExtra("status", vObjectSetting.appSetting.devInfo.sdStatus)
                        it.putExtra("uuid", findViewById<TextView>(R.id.tv_cam_id).text.toString().trim { it <= ' ' })

                    }
                startActivity(intentActivitySdSetting)
            }
            R.id.tv_ircut -> {
                bottomsheetlist(
                    resources.getStringArray(R.array.arrayIrCur),
                    findViewById<TextView>(R.id.tv_ircut)
                )
            }
            R.id.bt_display_settings -> {
                bottomSheetDisplaySettings()
            }
            R.id.iv_refresh_ftp -> {
                // FTP refresh is offered only when the device software version is 6 or higher.
                // Older devices get a toast and no request is sent.
                if (getSettings.devInfo.swVer >= 6) {
                    CustomWidgets.CustomProgressBar(this)
                    CustomWidgets.CustomProgressBarVisibility(true)
                    // The progress bar is shown first and FTPConnect runs 2000 ms later on the
                    // main looper. If the activity finishes during that delay, the callback still
                    // fires.
                    val handler = Handler()
                    handler.postDelayed({
                        FTPConnect()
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
            R.id.ll_enableSdCard -> {
                // Marks that the next settings response was requested by the SD-card toggle, so
                // the response handler can tell it apart from an ordinary refresh.
                isSdCardClick = true
                getMqttSettingFromServer()
            }

            R.id.iv_installing_guide_video -> {
                // Any failure while launching the instruction screen is swallowed, so the tap then
                // does nothing.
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

            R.id.iv_dream_zone -> {
                if (vObjectSetting == null) {
                    vObjectSetting = VmuktiObject.getInstance(this)
                }
                // getSettings is lateinit and is filled only after settings arrive. Opening the
                // zone editor before then would throw, so the user is asked to try again instead.
                if (this::getSettings.isInitialized) {
                    // The current motion-region configuration is handed to the zone editor under
                    // "motion_arr".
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

            R.id.bt_notification_setting -> {
                startActivity(Intent(this, CamAlertSettings::class.java))
            }

            R.id.iv_back -> {
                finish()
            }
        }
    }

    fun createDialog(message: String) {
        try {

            // A translucent full-screen theme with no title bar lets layout_dialog supply its own
            // frame and buttons.
            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.layout_dialog)

            val tvForDialog = dialog.findViewById(R.id.tv_bodyDialog) as TextView
            val btCancel = dialog.findViewById(R.id.bt_cancel) as TextView
            val btOk = dialog.findViewById(R.id.bt_ok) as TextView
            tvForDialog.text = message
            btOk.setOnClickListener { view ->
                if (seleBtn == 1) {
                    Log.e("System out", "Reboot call")

                    // For the reboot choice only a log line is written before dismissing.
                    dialog.dismiss()
                }
                if (seleBtn == 2) {
                    Log.e("System out", "delte call")
                    if (vObjectSetting == null) {
                        vObjectSetting = VmuktiObject.getInstance(this)
                    }
                    // The dialog is dismissed before the delete request starts, so the user cannot
                    // tap OK again while the call is in flight.
                    dialog.dismiss()
                    CallApiForDeleteCamera(vObjectSetting.beanCamera.cameraid)
                }
                if (seleBtn == -1) {
                    dialog.dismiss()
                }
            }
            btCancel.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
        }
    }

}
