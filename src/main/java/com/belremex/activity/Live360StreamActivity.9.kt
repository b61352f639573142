package com.belremex.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    private var recUrl: String = ""
    private val dayTimeinMilliSec: Long = 24 * 60 * 60 * 1000L
    private var imgType: String? = ""
    lateinit var bean: CameraBean
    private var recordingList: ArrayList<StreamTimeInfo>? = null
    private var anim: RotateAnimation? = null
    private var strDate: String = ""

    private val hashmapListStart = HashMap<Int, ArrayList<String>>()
    private val hashmapListEnd = HashMap<Int, ArrayList<String>>()
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null
    private var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList<String>()
    private var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList<String>()
    private var arrayListMotionAlert = ArrayList<String>()
    private var Sirendialog: Dialog? = null
    private var sirenStatus: Boolean = false
    lateinit var tv_cancle: TextView
    lateinit var tv_ok: TextView
    lateinit var iv_sound: ImageView
    lateinit var tv_title: TextView
    /**
     * Confirming sets both flags; mIsAudioActiveForSiren is volatile so other threads see the
     * change.
     */
    internal var clickOnDlgSirenOk: View.OnClickListener = View.OnClickListener {
        // iv_sound is assigned in createSiren before the dialog opens; this check avoids a crash
        // if the listener runs first.
        if (::iv_sound.isInitialized)
            iv_sound.setImageResource(R.drawable.siren_on)
        sirenStatus = true
        mIsAudioActiveForSiren = true
        Sirendialog!!.dismiss()

    }
    internal var clickOnDlgSirenCancel: View.OnClickListener =
        View.OnClickListener { vv -> Sirendialog!!.dismiss() }

    @Volatile
    private var mIsAudioActiveForSiren: Boolean = false

    lateinit var iv_backvideoimg:ImageView

    lateinit var vObject: VmuktiObject

    // Start of the given hour slot within a day, in milliseconds
    private fun getTimeSlot(slot: Int): Long {
        // Multiplies before dividing to keep the result exact, e.g. slot 6 gives 86400000 * 6 / 24
        // = 21600000 ms (06:00).
        return dayTimeinMilliSec * slot / 24
    }

    private fun createSiren(view_sound: ImageView) {
        if (ConnectionDetector(applicationContext).isConnectingToInternet) {
            iv_sound = view_sound
            // The siren button toggles: while it is on, a tap turns it off at once; turning it on
            // needs confirmation in the dialog.
            if (sirenStatus) {
                sirenStatus = false
                mIsAudioActiveForSiren = false
                view_sound.setImageResource(R.drawable.siren_off)
            } else {
                // A new dialog is built only when none is currently showing, so repeated taps do
                // not stack dialogs.
                if (Sirendialog != null) {
                    if (!Sirendialog!!.isShowing)
                        try {
                            createSirenDialog(resources.getString(R.string.live_sirenmsg1))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                } else {
                    try {
                        createSirenDialog(resources.getString(R.string.live_sirenmsg1))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        } else
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.alert_msg_nointernet),
                Toast.LENGTH_SHORT
            ).show()

    }


    private fun createSirenDialog(message: String) {

        // Each call replaces the previous dialog, so the OK and cancel listeners always dismiss
        // the newest one.
        Sirendialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        Sirendialog!!.setContentView(R.layout.layout_dialog)
        initDialogComponentSiren(message)
        Sirendialog!!.show()
    }

    private fun initDialogComponentSiren(message: String) {

        tv_title = Sirendialog!!.findViewById<View>(R.id.tv_titlee) as TextView
        tv_ok = Sirendialog!!.findViewById<View>(R.id.tv_ok) as TextView
        tv_cancle = Sirendialog!!.findViewById<View>(R.id.tv_cancle) as TextView
        tv_title.text = message
        tv_ok.text = resources.getString(R.string.live_yes)
        tv_cancle.text = resources.getString(R.string.live_no)

        tv_ok.setOnClickListener(clickOnDlgSirenOk)
        tv_cancle.setOnClickListener(clickOnDlgSirenCancel)
    }

    private fun showMessage(message: String) {
        val toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
        toast.show()
    }

    private fun CptureImagemanually() {

        CustomWidgets.CustomProgressBar(this@Live360StreamActivity)
        CustomWidgets.CustomProgressBarVisibility(true)
        CreateBitmapFileManuallyScreenShot()
        imgType = "Manually"
        // Hides the progress bar after 5 s even if the capture callback has not arrived yet.
        Handler().postDelayed({ CustomWidgets.CustomProgressBarVisibility(false) }, 5000)

    }

    fun CreateBitmapFileManuallyScreenShot() {
        var currentSnaptime = ""

        try {
            val calendar =  Calendar.getInstance(Locale.US)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            calendar.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            currentSnaptime = sdf.format(calendar.time)
        } catch (e: Exception) {
            // If formatting fails the name falls back to empty, and the file becomes just ".jpg".
            currentSnaptime = ""
        }

        var path: String = "";
        var file: File


        var fileName: String = ""
        // imgType is set only after this method returns in CptureImagemanually, so a manual
        // capture still takes the "else" path on its first call and writes the per-device
        // thumbnail.
        if (imgType == "Manually") {
            path = Environment.getExternalStorageDirectory().toString() + "/Belremex/Screenshot/" + vObject.beanCamera.deviceid
            file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            // Snapshots are named by the timestamp to the second, so two captures within one
            // second replace each other; the older file is deleted first.
            file = File(path, "$currentSnaptime.jpg")
            if (file.exists()) {
                val deleted = file.delete()
                Log.e("file exist", "$file,Bitmap= $currentSnaptime Delete $deleted")
            }
            fileName = currentSnaptime
            // PixelShot reads the target folder and name from shared static fields, so these must
            // be set before save() is called below.
            PixelShot.pathh = "/Belremex/Screenshot/" + vObject.beanCamera.deviceid
            PixelShot.filename = fileName

        } else {
            path = Environment.getExternalStorageDirectory().toString() + "/Belremex"
            file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            // Checked only after the folder is created; the manual branch above reads beanCamera
            // without this check.
            if (vObject.beanCamera == null)
                return
            file = File(path, vObject.beanCamera.deviceid + ".jpg")
            if (file.exists()) {
                val deleted = file.delete()
                Log.e("file exist", "$file,Bitmap= " + vObject.beanCamera.deviceid + " Delete " + deleted)
            }
            fileName = vObject.beanCamera.deviceid
            PixelShot.pathh = "/Belremex"
            PixelShot.filename = fileName

        }
        // Captures the GL player surface; the result arrives later through onPixelShotSuccess or
        // onPixelShotFailed.
        PixelShot.of(findViewById<GLSurfaceView>(R.id.gl_live_player)).setResultListener(this).save()


    }

    override fun onPixelShotSuccess(path: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        // Only manual captures show a success message; background thumbnail saves stay silent.
        if (imgType == "Manually") {
            var msg = ""
            msg = resources.getString(R.string.lbl_snap_success)
            showMessage(msg)
        }
    }

    override fun onPixelShotFailed() {

        var msg = ""
        msg = resources.getString(R.string.lbl_snap_fail)
        showMessage(msg)
    }

    private fun imageSetBackground() {
        try {
            val path: String;
            var mainbitmap: Bitmap? = null
            var mutablebitmap: Bitmap
            var mainFile: File

            path = Environment.getExternalStorageDirectory().toString()
            val imgPath = path + "/Belremex/" + vObject.beanCamera.deviceid + ".jpg"
            mainFile = File(imgPath)
            var screenSize = getScreenResolution()

            val str = screenSize
            // The screen size is expected as "width,height"; the image is scaled to the full width
            // and a third of the height.
            val arrayList = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            // Nothing is shown until a thumbnail for this device has been saved at the path
            // written by the non-manual capture branch.
            if (!imgPath.isEmpty() && mainFile.exists()) {
                mainbitmap = BitmapFactory.decodeFile(imgPath)
                // If decodeFile returns null, the !! throws and the catch below leaves the
                // background unchanged.
                mutablebitmap = Bitmap.createScaledBitmap(mainbitmap!!, Integer.parseInt(arrayList[0]), Integer.parseInt(arrayList[1]) / 3, true)
                iv_backvideoimg.setImageBitmap(mutablebitmap)
            }
        } catch (oe: Exception) {
            oe.printStackTrace()
        }
    }

    private fun getshareCameraList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomWidgets.CustomProgressBar(this@Live360StreamActivity)
            CustomWidgets.CustomProgressBarVisibility(true)
            val cameraid = vObject.beanCamera.cameraid
            val e_email = BelremexApp.prefObj.email
            val current = Locale.getDefault()
            // The request body is built by string interpolation, so the camera id and email go
            // into the XML without escaping.
            val soapObject = " <Getsharecameralist xmlns=\"http://tempuri.org/\">\n" +
                    "            <camID>$cameraid</camID>\n" +
                    "            <Uname>$e_email</Uname>\n" +
                    "            <langflag>${current.language}</langflag>\n" +
                    "        </Getsharecameralist>"
            val mainUrl = BelremexApp.prefObj.mainUrl
            Utility.fetchDataFromServer(soapObject, mainUrl, this, Constants.GETSHAREDCAMLIST)
                .execute()

        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }

    }

    override fun fetchResponse(result: String, method: String?) {
        // Every response hides the progress bar first, whatever method it answers.
        CustomWidgets.CustomProgressBarVisibility(false)
        if (method == Constants.GETRECORDINGLIST) {
            // Empty results are ignored for these calls, so no handler runs and no message is
            // shown.
            if (result.isNotEmpty())
                handlerResponseRecording(result)

        } else if (method == Constants.GETSHAREDCAMLIST) {
            if (result.isNotEmpty())
                HandlerResponseListOfShareCamList(result)

        } else if (method == Constants.ADDSHARINGCAMERA) {
            if (result.isNotEmpty())
                HandlerResponseAddShareInvite(result)
        } else if (method == Constants.DELETESHARECAMERA) {
            if (result.isNotEmpty())
                HandlerResponseDeleteShareItem(result)
        } else if (method == Constants.STREAMLISTOFDAY) {
            // Only the literal "Error" is treated as failure here; an empty result still goes on
            // to seeking, player release and manifest parsing.
            if (result != "Error") {
                playerSeekingForHashMap(result)
                relesePlayerrr()
                try {

                    // Any exception from parsing or building the intent is swallowed, so a bad
                    // manifest leaves the screen with no dialog and no navigation.
                    recordingList = _parseManifest(result, recUrl)
                    if (recordingList != null && recordingList!!.size > 0) {
                        for (i in recordingList!!.indices) {
                            var diffSec = epochFromGetTimeInMillis(
                                recordingList!![i].starting_time.toString(),
                                strDate

                            )
                            // The start and end lists are filled in the same loop, so index i in
                            // each refers to the same recording; they must stay the same length.
                            diffTimeMillSArrStartTime.add(diffSec)
                            var diffSec1 = epochFromGetTimeInMillis(
                                recordingList!![i].ending_time.toString(),
                                strDate
                            )
                            diffTimeMillSArrEndTime.add(diffSec1)

                        }

                        // Runs only after both offset lists are filled for every recording, so the
                        // slot-wise maps are built from the complete day.
                        getSlotWiseHashMapStartAndTime()

                        CustomWidgets.CustomProgressBarVisibility(false)
                        val startRecordingIntent: Intent
                        // Both branches open the same player activity, so the 360 flag does not
                        // change the destination here.
                        if (bean.is360)
                            startRecordingIntent =
                                Intent(
                                    this@Live360StreamActivity,
                                    HistoryPlayerActivityHLS::class.java
                                )
                        else
                            startRecordingIntent =
                                Intent(
                                    this@Live360StreamActivity,
                                    HistoryPlayerActivityHLS::class.java
                                )

                        val extras = Bundle()
                        extras.putStringArrayList("ArrListStart", diffTimeMillSArrStartTime)
                        extras.putStringArrayList("ArrListEnd", diffTimeMillSArrEndTime)
                        extras.putStringArrayList("arrayListMotionAlert", arrayListMotionAlert)
                        extras.putString("strDate", strDate)
                        // The maps are passed as Serializable extras, so the player receives
                        // copies; later changes here do not reach it.
                        startRecordingIntent.putExtra("hashMapStart", hashmapListStart)
                        startRecordingIntent.putExtra("hashMapEnd", hashmapListEnd)
                        startRecordingIntent.putExtra("hashMapSeekPlayer", hashmapForSeekingPlayer)
                        startRecordingIntent.putExtras(extras)
                        startActivity(startRecordingIntent)
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)

                    } else {
                        Utility.createDialog(
                            resources.getString(R.string.record_no_recording),
                            this
                        )

                    }
                } catch (e: Exception) {

                }
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                Utility.createDialog(resources.getString(R.string.record_no_recording), this)

            }
        }
    }
}
