package com.belremex.activity

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.adapter.CameraShareAdapter
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import java.util.Locale

class LiveStreamActivity : BaseActivity(), Runnable, PixelShot.PixelShotListener,
    ResponseListner, InterfaceDocSendInvite, OnAppSettingsListener, InterfaceReleaseplayer {

    lateinit var dlg_share_cam: Dialog

    companion object {
        private var flagRotation = false
    }

    private fun DialogShareCamera(recEmailIds: Array<String>, sharingId: Array<String>) {
        dlg_share_cam = Dialog(this@LiveStreamActivity)
        val window = dlg_share_cam.window

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = layoutInflater.inflate(R.layout.dialog_sharecam, null)

        dlg_share_cam.setContentView(root)

        // The dialog ignores back and outside taps. Only the Cancel button dismisses it here; a
        // successful OK leaves it open.
        dlg_share_cam.setCancelable(false)
        // With no existing shares, the empty-state text replaces the list.
        if (sharingId.isEmpty()) {
            root.findViewById<TextView>(R.id.txt_empty).visibility = View.VISIBLE
            root.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.GONE
        } else {
            root.findViewById<TextView>(R.id.txt_empty).visibility = View.GONE
            // The activity is passed as the callback, so adapter actions can reach
            // methodDeleteShareCamClick.
            val modelAdapter = CameraShareAdapter(
                this@LiveStreamActivity,
                recEmailIds,
                sharingId,
                this@LiveStreamActivity
            )
            root.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.VISIBLE
            root.findViewById<ListView>(R.id.lst_availableShareCam).adapter = modelAdapter

        }

        // call ok & cancel method here
        root.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            methodCancelShareCamClick()
            dlg_share_cam.dismiss()
        }
        root.findViewById<TextView>(R.id.tvOk).setOnClickListener {


            // The lambda trim drops every character up to and including the space, so control
            // characters such as tabs and newlines are stripped along with spaces.
            val s = root.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' }
            if (s.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(
                    this@LiveStreamActivity,
                    resources.getString(R.string.invite_validemail),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (root.findViewById<EditText>(R.id.edt_personal_msg).text.toString().trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(
                    this@LiveStreamActivity,
                    resources.getString(R.string.invite_validmsg),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (!Utility.isValidEmail(root.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' })) {
                Toast.makeText(
                    this@LiveStreamActivity,
                    resources.getString(R.string.invite_validemail1),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val email = BelremexApp.prefObj.email
                val cameraid = vObject.beanCamera.cameraid
                if (root.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' }
                        .equals(email, ignoreCase = true)) {
                    Toast.makeText(
                        Utility.activity,
                        Utility.activity.resources.getString(R.string.invite_validnotinvite),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    try {
                        methodOkClick(
                            cameraid,
                            root.findViewById<EditText>(R.id.edt_cust_email).text.toString()
                                .trim { it <= ' ' },
                            root.findViewById<EditText>(R.id.edt_personal_msg).text.toString()
                                .trim { it <= ' ' },
                            email
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        dlg_share_cam.show()
    }

    fun methodCancelShareCamClick() {
        // flagRotation sits in the companion object, so it is shared by every instance of this
        // activity and keeps its value across rotation-driven re-creation.
        flagRotation = true
        // Cancelling hands orientation back to the sensor and the user's rotation setting.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    fun methodOkClick(camId: String, cust_email: String, msg: String, send_email: String?) {
        val cd = ConnectionDetector(this)
        if (cd.isConnectingToInternet) {
            // The progress bar is shown before the request starts. The response reaches this
            // activity through ResponseListner, tagged with Constants.ADDSHARINGCAMERA.
            CustomWidgets.CustomProgressBar((this@LiveStreamActivity as Activity))
            CustomWidgets.CustomProgressBarVisibility(true)

            // langflag sends only the language code of the device locale, for example "en" for an
            // English locale.
            val locale = Locale.getDefault()
            // user-entered values are escaped so they cannot break the XML request body
            val addsharing = (" <AddSharingCamera xmlns=\"http://tempuri.org/\">\n            <cameraid>" + camId
                    + "</cameraid>\n            <rec_email>" + TextUtils.htmlEncode(cust_email) + "</rec_email>\n            <txtmsg>" + TextUtils.htmlEncode(msg)
                    + "</txtmsg>\n            <senderemail>" + send_email
                    + "</senderemail>\n            <langflag>" + locale.language + "</langflag>\n        </AddSharingCamera>"
                    )
            // When there is no connection, nothing is sent and no message is shown.
            Utility.fetchDataFromServer(
                addsharing,
                BelremexApp.prefObj.mainUrl,
                this,
                Constants.ADDSHARINGCAMERA
            ).execute()

        }
    }

    override fun methodDeleteShareCamClick(shareId: String) {
        val msgdel = resources.getString(R.string.invite_deletemsg)
        createSharingInviteDelete(msgdel, shareId)
    }

    lateinit var inviteeDelDialog: Dialog
    fun createSharingInviteDelete(message: String, shareIdStr: String) {

        inviteeDelDialog = Dialog(this@LiveStreamActivity)
        // requestFeature must be called before setContentView, otherwise Android throws.
        inviteeDelDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val rootvalue = layoutInflater.inflate(R.layout.layout_dialog, null)
        inviteeDelDialog.setContentView(rootvalue)
        inviteeDelDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        inviteeDelDialog.window!!.setDimAmount(0.0F)
        inviteeDelDialog.setCancelable(false)

        rootvalue.findViewById<TextView>(R.id.tv_dlg_title).text = message
        rootvalue.findViewById<TextView>(R.id.tv_dlg_ok).text = resources.getString(R.string.str_ok)
        rootvalue.findViewById<TextView>(R.id.tv_dlg_cancel).text = resources.getString(R.string.str_cancel)
        rootvalue.findViewById<TextView>(R.id.tv_dlg_ok).setOnClickListener {
            // The dialog closes before the connectivity check, so it also closes when offline.
            inviteeDelDialog.dismiss()

            val cd = ConnectionDetector(applicationContext)
            if (cd.isConnectingToInternet) {
                CustomWidgets.CustomProgressBar((this@LiveStreamActivity as Activity))
                CustomWidgets.CustomProgressBarVisibility(true)

                val msg = (" <DeleteSharingcameradetail xmlns=\"http://tempuri.org/\">\n            <shareID>"
                        + shareIdStr + "</shareID>\n        </DeleteSharingcameradetail>")
                // The result is delivered to this activity and tagged with
                // Constants.DELETESHARECAMERA.
                Utility.fetchDataFromServer(
                    msg,
                    BelremexApp.prefObj.mainUrl,
                    this@LiveStreamActivity,
                    Constants.DELETESHARECAMERA
                ).execute()

            }
        }
        rootvalue.findViewById<TextView>(R.id.tv_dlg_cancel).setOnClickListener { inviteeDelDialog.dismiss() }

        inviteeDelDialog.show()
    }

    //get screen resolution as "width,height"
    fun getScreenResolution(): String {
        val wm = this.windowManager
        val display = wm.defaultDisplay
        val myWidth: Int
        val myHeight: Int
        // Below HONEYCOMB_MR2, Display.getSize is unavailable, so the older width and height
        // getters are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val size = Point()
            display.getSize(size)
            myWidth = size.x
            myHeight = size.y
        } else {
            myWidth = display.width
            myHeight = display.height
        }
        // For example, a 1080 by 1920 portrait display gives "1080,1920". Both values follow the
        // current orientation.
        return "$myWidth,$myHeight"
    }

    //AppSettingListener
    override fun onGetSettings(): AppSettings {
        TODO("not implemented")
    }

    override fun onSetSettings(settings: AppSettings) {
        TODO("not implemented")
    }

    override fun onGroupStats(stats: MutableList<AppSettings.Group>) {
        TODO("not implemented")
    }

    override fun onAlarm(uuid: String) {
        TODO("not implemented")
    }

    override fun onRedirect(mqttUrl: String) {
        // The redirect MQTT URL is stored per device id, so each camera keeps its own redirect.
        BelremexApp.prefObj.setRedirectMqttUrlUUIDWise(
            vObject.beanCamera.deviceid,
            mqttUrl
        )

    }
}
