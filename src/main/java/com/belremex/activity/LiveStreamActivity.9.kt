package com.belremex.activity

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.belremex.BelremexApp
import com.belremex.BaseActivity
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
import java.util.Locale
import java.util.TimeZone
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,
    InterfaceReleaseplayer{


    lateinit var tv_title:TextView
    lateinit var tv_ok:TextView
    lateinit var tv_cancle:TextView

    private var imgType:String?=null

    lateinit var iv_backvideoimg:ImageView

    lateinit var video_view:IjkVideoView

    @Volatile
    private var mIsAudioActiveForSiren:Boolean=false
    private var sirenStatus = false
    lateinit var iv_sound:ImageView
    internal lateinit var vObject: VmuktiObject

    private var Sirendialog: Dialog?=null

    internal lateinit var clickOnDlgSirenOk:View.OnClickListener
    internal lateinit var clickOnDlgSirenCancel:View.OnClickListener

    /**
     * Does nothing when no start times are loaded, leaving any earlier lists for this slot in
     * place. Assumes the end-time list is at least as long as the start-time list, since both are
     * read by the same index.
     */
    private fun getArrayFrom2HourSlot(timeslot:Int){
        if(diffTimeMillSArrStartTime.size>0) {
            val ArrStartTime1 = ArrayList<String>()
            ArrStartTime1.clear()
            val ArrEndTime1 = ArrayList<String>()
            ArrEndTime1.clear()
            val START_POINT = getTimeSlot(timeslot)
            val END_POINT = getTimeSlot(timeslot+2)
            // Clips each recorded segment to the window [START_POINT, END_POINT] and stores the
            // clipped lists under this slot; segments lying entirely outside the window are
            // dropped. Both bounds are inclusive, so a segment ending exactly at START_POINT is
            // kept with zero length.
            for (counterTime in diffTimeMillSArrStartTime.indices) {
                // Whether the start time and the end time fall inside the 2 hour slot.
                val isStartInslot = diffTimeMillSArrStartTime[counterTime].toLong() in START_POINT..END_POINT
                val isEndInslot = diffTimeMillSArrEndTime[counterTime].toLong() in START_POINT..END_POINT
                if (isStartInslot && isEndInslot) {
                    ArrEndTime1.add(diffTimeMillSArrEndTime[counterTime])
                    ArrStartTime1.add(diffTimeMillSArrStartTime[counterTime])
                } else if (!isStartInslot && isEndInslot) {        //startTime=9; endTime=11; start=10; end=12
                    ArrEndTime1.add(diffTimeMillSArrEndTime[counterTime])
                    ArrStartTime1.add(START_POINT.toString())
                } else if (isStartInslot && !isEndInslot) {        //startTime=11; endTime=13; start=10; end=12
                    ArrEndTime1.add(END_POINT.toString())
                    ArrStartTime1.add(diffTimeMillSArrStartTime[counterTime])
                } else if (diffTimeMillSArrStartTime[counterTime].toLong() < START_POINT && diffTimeMillSArrEndTime[counterTime].toLong() > END_POINT) {        //startTime=9; endTime=13 start=10; end=12
                    ArrEndTime1.add(END_POINT.toString())
                    ArrStartTime1.add(START_POINT.toString())
                }
            }
            hashmapListStart[timeslot] = ArrStartTime1
            hashmapListEnd[timeslot] = ArrEndTime1
        }
    }

    private var diffTimeMillSArrStartTime: ArrayList<String> = arrayListOf()
    private var diffTimeMillSArrEndTime: ArrayList<String> = arrayListOf()
    private val hashmapListStart: HashMap<Int, ArrayList<String>> = HashMap()
    private val hashmapListEnd: HashMap<Int, ArrayList<String>> = HashMap()
    private val dayTimeinMilliSec: Long = 24L * 60 * 60 * 1000

    /**
     * Converts an hour of the day into milliseconds from midnight, e.g. slot 10 gives 86,400,000 *
     * 10 / 24 = 36,000,000. Multiplying before dividing keeps the result exact for whole hours.
     */
    private fun getTimeSlot(timeslot: Int): Long {
        val dayTime: Long = dayTimeinMilliSec
        val AMPMTIME = dayTime
        val HOURS = 24
        return AMPMTIME * timeslot / HOURS
    }

    private fun createSiren(view_sound: ImageView) {
        if (ConnectionDetector(applicationContext).isConnectingToInternet()) {
            iv_sound = view_sound
            // A second tap while the siren is on turns it off at once with no confirmation;
            // turning it on always goes through the Yes/No dialog.
            if (sirenStatus) {
                sirenStatus = false
                mIsAudioActiveForSiren = false
                view_sound.setImageResource(R.drawable.siren_off)
            } else {
                // Only one siren dialog is shown at a time; a new one is built only when none
                // exists or the previous one has closed.
                if (Sirendialog != null) {
                    if (!Sirendialog!!.isShowing()) {
                        try {
                            var str = resources.getString(R.string.live_sirenmsg1)
                            createSirenDialog(str)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        var str = resources.getString(R.string.live_sirenmsg1)
                        createSirenDialog(str)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            Toast.makeText(applicationContext, resources.getString(R.string.alert_msg_nointernet), Toast.LENGTH_SHORT).show()
        }
    }

    private fun createSirenDialog(message: String) {
        // Each call builds a new Dialog and rebinds the shared tv_title, tv_ok and tv_cancle
        // fields to its views, so those fields always point at the latest dialog.
        Sirendialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        Sirendialog!!.setContentView(R.layout.layout_dialog)
        initDialogComponentSiren(message)
        Sirendialog!!.show()
    }

    private fun initDialogComponentSiren(message: String) {
        tv_title = Sirendialog!!.findViewById<View>(R.id.tv_title) as TextView
        tv_ok = Sirendialog!!.findViewById<View>(R.id.tv_ok) as TextView
        tv_cancle = Sirendialog!!.findViewById<View>(R.id.tv_cancle) as TextView

        tv_title.text = message
        tv_ok.text = resources.getString(R.string.live_yes)
        tv_cancle.text = resources.getString(R.string.live_no)
        tv_ok.setOnClickListener(clickOnDlgSirenOk)
        tv_cancle.setOnClickListener(clickOnDlgSirenCancel)
    }

    private fun showMessage(msg: String) {


        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun CptureImagemanually() {
        CustomWidgets.CustomProgressBar(this@LiveStreamActivity)
        CustomWidgets.CustomProgressBarVisibility(true)
        imgType = "Manually"
        CreateBitmapFileManuallyScreenShot()
        // Hides the progress bar after 5 seconds even if the capture callback never arrives.
        Handler().postDelayed({ CustomWidgets.CustomProgressBarVisibility(false) }, 5000)
    }

    fun CreateBitmapFileManuallyScreenShot() {
        var back: String?
        back = try {
            val c = Calendar.getInstance(Locale.US)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            df.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            c.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            df.format(c.time)
        } catch (e: Exception) {
            ""
        }
        val root: String = Environment.getExternalStorageDirectory().toString() + File.separator + "Belremex"
        val myDir: File
        var fname: String
        // Manual snapshots get a timestamped name in a per-device folder, so they build up over
        // time; any other capture overwrites one fixed file per device, which imageSetBackground
        // later reads.
        if (imgType == "Manually") {
            val value = root + File.separator + "Screenshot" + File.separator + vObject.beanCamera.deviceid
            myDir = File(value)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            val file = File(value, "$back.jpg")
            if (file.exists()) {
                val d = file.delete()
                Log.e("file exist", "$file,Bitmap= $back Delete $d")
            }
            fname = back
            // The path is relative to external storage, matching root above without the storage
            // prefix.
            PixelShot.pathh="/Belremex/Screenshot/" +vObject.beanCamera.deviceid

            PixelShot.filename=fname
        } else {
            val value = root
            myDir = File(value)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            val file = File(value, vObject.beanCamera.deviceid + ".jpg")
            if (file.exists()) {
                val d = file.delete()
                Log.e(
                    "file exist",
                    "$file,Bitmap= " + vObject.beanCamera.deviceid + " Delete " + d
                )
            }
            fname = vObject.beanCamera.deviceid
            PixelShot.pathh="/Belremex"
            PixelShot.filename=fname

        }

        // Captures the first child of the video view, where the player draws its frames; the
        // result comes back through onPixelShotSuccess or onPixelShotFailed.
        PixelShot.of(video_view.getChildAt(0))
            .setResultListener(this@LiveStreamActivity)
            .save()

    }

    override fun onPixelShotSuccess(path: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        // Only manual snapshots show a success message; background captures finish without one.
        if (imgType == "Manually") {
            var str = resources.getString(R.string.lbl_snap_success)
            showMessage(str)
        }
    }

    override fun onPixelShotFailed() {
        var str = resources.getString(R.string.lbl_snap_fail)
        showMessage(str)
    }

    private fun imageSetBackground() {
        try {
            val directoryPath = Environment.getExternalStorageDirectory().toString()
            val imagePath = directoryPath + "/Belremex/" + vObject.beanCamera.deviceid + ".jpg"
            val imageFile = File(imagePath)
            var x = getScreenResolution()
            // Expects the resolution as "width,height"; the image is scaled to full screen width
            // and a third of the screen height.
            var screenpixel = x.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Always true, because the path is built from fixed parts; the exists() check is what
            // actually skips a missing file.
            if (imagePath.isNotEmpty()) {
                if (imageFile.exists()) {

                    // Any decode or resize failure, such as a null bitmap, is caught below and the
                    // current background is left as it is.
                    val bmp = BitmapFactory.decodeFile(imagePath)
                    val resized = Bitmap.createScaledBitmap(
                        bmp,
                        screenpixel[0].toInt(), (screenpixel[1].toInt()) / 3, true
                    )

                    iv_backvideoimg.setImageBitmap(resized)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getshareCameraList() {
        if (ConnectionDetector(this).isConnectingToInternet()) {
            CustomWidgets.CustomProgressBar(this@LiveStreamActivity)
            CustomWidgets.CustomProgressBarVisibility(true)
            val cameraid = vObject.beanCamera.cameraid
            val UserName = BelremexApp.prefObj.email
            val language: String = Locale.getDefault().language

            // Values are escaped so they cannot alter the XML request structure
            val mRequestBody = " <Getsharecameralist xmlns=\"http://tempuri.org/\">\n" +
                    "            <camID>" + TextUtils.htmlEncode(cameraid.toString()) + "</camID>\n" +
                    "            <Uname>" + TextUtils.htmlEncode(UserName.toString()) + "</Uname>\n" +
                    "            <langflag>" + language + "</langflag>\n" +
                    "        </Getsharecameralist>"

            // The response comes back through ResponseListner, tagged with GETSHAREDCAMLIST so it
            // can be told apart from other requests.
            Utility.fetchDataFromServer(mRequestBody, BelremexApp.prefObj.mainUrl, this, Constants.GETSHAREDCAMLIST).execute()

        } else {
            val msg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(msg, this)
        }
    }
}
