package com.belremex.activity

import android.app.Dialog
import android.content.pm.ActivityInfo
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

class Live360StreamActivity : BaseActivity(),
        ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener,
    PixelShot.PixelShotListener, InterfaceReleaseplayer {

    lateinit var dlg_share_cam: Dialog
    lateinit var vObject: VmuktiObject
    lateinit var inviteeDelDialog: Dialog

    private fun DialogShareCamera(recEmailIds: Array<String>, sharingId: Array<String>) {

        val li_ShareCameraDialog = layoutInflater
        val view = li_ShareCameraDialog.inflate(R.layout.dialog_sharecam, null)

        // A new dialog is built on every call and replaces the earlier reference. dlg_share_cam
        // must not be read before the first call.
        dlg_share_cam = Dialog(this)
        // A transparent background lets the inflated layout draw its own shape.
        dlg_share_cam.window!!.setBackgroundDrawable(ColorDrawable(0))

        dlg_share_cam.setContentView(view)
        // The dialog is not cancellable, so tvCancel is the only way to close it, and that also
        // restores rotation.
        dlg_share_cam.setCancelable(false)
        // With no existing shares, the empty-state text is shown instead of the list.
        if (sharingId.count() == 0) {
            view.findViewById<TextView>(R.id.txt_empty).visibility = View.VISIBLE
            view.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.txt_empty).visibility = View.GONE

            val objCameraShareAdapter = CameraShareAdapter(this, recEmailIds, sharingId, this)
            view.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.VISIBLE
            view.findViewById<ListView>(R.id.lst_availableShareCam).adapter = objCameraShareAdapter
        }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            methodCancelShareCamClick()
            dlg_share_cam.dismiss()
        }

        view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
            // The trim drops every character up to and including space, so input of only spaces or
            // control characters counts as empty and is rejected before the email format check.
            if (view.findViewById<EditText>(R.id.edt_cust_email).getText().toString().trim { it <= ' ' }
                    .count() <= 0) {
                Toast.makeText(
                        this,
                        this@Live360StreamActivity.resources.getString(R.string.invite_validemail),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (view.findViewById<EditText>(R.id.edt_personal_msg).getText().toString().trim { it <= ' ' }
                    .count() <= 0) {
                Toast.makeText(
                        this,
                        this@Live360StreamActivity.resources.getString(R.string.invite_validmsg),
                        Toast.LENGTH_SHORT
                ).show()
            } else {

                if (!Utility.isValidEmail(view.findViewById<EditText>(R.id.edt_cust_email).getText().toString().trim { it <= ' ' })) {
                    Toast.makeText(
                            this,
                        this@Live360StreamActivity.resources.getString(R.string.invite_validemail1),
                       Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val sendemail = BelremexApp.prefObj.email
                    val camera_id = vObject.beanCamera.cameraid
                    if (view.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' }
                            .equals(sendemail, ignoreCase = true)) {
                        Toast.makeText(
                                Utility.getActivity(),
                            Utility.getActivity().resources.getString(R.string.invite_validnotinvite),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Any exception while building or sending the request is only printed. The
                        // OK path never dismisses the dialog, so it stays open either way.
                        try {
                            methodOkClick(
                                camera_id,
                                view.findViewById<EditText>(R.id.edt_cust_email).getText().toString()
                                    .trim { it <= ' ' },
                                view.findViewById<EditText>(R.id.edt_personal_msg).getText()
                                    .toString().trim { it <= ' ' }, sendemail
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        dlg_share_cam.show()
    }

    fun methodCancelShareCamClick() {
        // Cancel hands orientation back to the sensor in any rotation and records this in
        // flagRotation.
        this@Live360StreamActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        flagRotation = true
    }

    fun methodOkClick(camId: String, cust_email: String, msg: String, send_email: String?) {
        // When there is no connection, nothing is sent and no message or progress bar is shown.
        if (ConnectionDetector(this).isConnectingToInternet()) {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)
            // The device language code, e.g. "en", goes into langflag.
            val localLangDeviceStr = Locale.getDefault().language //device language
            // user-entered values are escaped so they cannot alter the request XML
            val sendSketchXml =
                (" <AddSharingCamera xmlns=\"http://tempuri.org/\">\n" + "            <cameraid>" + camId
                    + "</cameraid>\n" + "            <rec_email>" + TextUtils.htmlEncode(cust_email)
                    + "</rec_email>\n" + "            <txtmsg>" + TextUtils.htmlEncode(msg)
                    + "</txtmsg>\n" + "            <senderemail>" + send_email
                    + "</senderemail>\n" + "            <langflag>" + localLangDeviceStr
                    + "</langflag>\n" + "        </AddSharingCamera>")

            // The reply comes back through ResponseListner, and the ADDSHARINGCAMERA tag tells it
            // apart from other requests.
            Utility.fetchDataFromServer(
                sendSketchXml,
                BelremexApp.prefObj.mainUrl,
                this,
                Constants.ADDSHARINGCAMERA
            ).execute()
        }
    }

    override fun methodDeleteShareCamClick(shareId: String) {
        val message = this@Live360StreamActivity.resources.getString(R.string.invite_deletemsg)
        createSharingInviteDelete(message, shareId)
    }

    fun createSharingInviteDelete(message: String, shareIdStr: String) {
        inviteeDelDialog = Dialog(this)
        // requestFeature must be called before setContentView, or Android throws, so this order
        // must stay.
        inviteeDelDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.layout_dialog, null)
        inviteeDelDialog.setContentView(view)

        // The background is fully transparent and there is no dim behind it, so only the layout
        // itself is visible.
        inviteeDelDialog.window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        inviteeDelDialog.window!!.setDimAmount(0.0f)
        inviteeDelDialog.setCancelable(false)


        view.findViewById<TextView>(R.id.tv_dlg_title).text = message


        view.findViewById<TextView>(R.id.tv_dlg_ok).text =
            resources.getString(R.string.str_ok)

        view.findViewById<TextView>(R.id.tv_dlg_cancel).text =
            resources.getString(R.string.str_cancel)

        view.findViewById<TextView>(R.id.tv_dlg_ok).setOnClickListener {
            // The confirm dialog closes before the connection check, so going offline just closes
            // it without deleting.
            inviteeDelDialog.dismiss()
            if (ConnectionDetector(applicationContext).isConnectingToInternet()) {
                CustomWidgets.CustomProgressBar(this)
                CustomWidgets.CustomProgressBarVisibility(true)
                val sendSketchXml =
                    (" <DeleteSharingcameradetail xmlns=\"http://tempuri.org/\">\n"
                            + "            <shareID>" + shareIdStr + "</shareID>\n"
                            + "        </DeleteSharingcameradetail>")

                // The DELETESHARECAMERA tag routes the reply to the delete handling in the
                // response callback.
                Utility.fetchDataFromServer(
                    sendSketchXml,
                    BelremexApp.prefObj.mainUrl,
                    this,
                    Constants.DELETESHARECAMERA
                ).execute()
            }
        }

        // Cancel only closes the dialog and sends no request.
        view.findViewById<TextView>(R.id.tv_dlg_cancel).setOnClickListener({ v ->
            inviteeDelDialog.dismiss()

        })

        inviteeDelDialog.show()

    }

    fun getScreenResolution(): String {

        val display = windowManager.defaultDisplay
        var width = 0
        var height = 0
        // getSize needs API 13 or later; older devices fall back to the display's own width and
        // height. The result is "width,height" in pixels, e.g. "1080,1920".
        if (Build.VERSION.SDK_INT >= 13) {
            val size = Point()
            display.getSize(size)
            width = size.x
            height = size.y
        } else {
            width = display.width
            height = display.height
        }
        return "$width,$height"
    }

    override fun onGetSettings(): AppSettings {
        TODO("not implemented")
    }

    override fun onSetSettings(settings: AppSettings) {
        TODO("not implemented")
    }

    override fun onGroupStats(stats: List<*>) {
        TODO("not implemented")
    }

    override fun onAlarm(uuid: String) {
        TODO("not implemented")
    }

    companion object {
        /**
         * This sits in the companion object, so every instance of the activity shares one value.
         */
        private var flagRotation: Boolean = false
    }

}
