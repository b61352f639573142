package com.belremex.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.VmuktiObject
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class HistoryPlayerActivityHLS : BaseActivity() {

    lateinit var rel_scroll: RelativeLayout
    lateinit var lay_history_list: RelativeLayout
    var pDialog: ProgressDialog? = null
    lateinit var history_view: IjkVideoView
    private var widthWithCenter: Int = 0
    private var flagRotation: Boolean = false

    private var vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
    private var selPos: Int = 2880


    private lateinit var downloadTimeStr: String
    private var dialogSuccess: Dialog? = null

    /**
     * Creates Dialog box with Download Succesfull message and enables user to choose optionfrom either forwarding video to friend or download a copy of requested video footage for future reference.
     */
    fun createDialogDownloadSuccess(message: String) {
        try {
            dialogSuccess = Dialog(this@HistoryPlayerActivityHLS, android.R.style.Theme_Translucent_NoTitleBar)
            dialogSuccess!!.setContentView(R.layout.layout_dialog)
            dialogSuccess!!.setCancelable(true)
            val txt_title = dialogSuccess!!.findViewById(R.id.txt_title) as TextView
            val btn_save = dialogSuccess!!.findViewById(R.id.btn_save) as TextView
            val btn_share = dialogSuccess!!.findViewById(R.id.btn_share) as TextView
            txt_title.text = message
            btn_save.text = resources.getString(R.string.vs_save)
            btn_share.text = resources.getString(R.string.vs_share)
            btn_save.setOnClickListener(this.clickOkOnSave)

            btn_share.setOnClickListener(this.clickOkOnShare)


            if (!dialogSuccess!!.isShowing) {
                dialogSuccess!!.show()
            }

        } catch (e: Exception) {

        }

    }

    internal var clickOkOnSave: View.OnClickListener = View.OnClickListener {
        if (dialogSuccess!!.isShowing) {
            dialogSuccess!!.dismiss()
        }

    }

    internal var clickOkOnShare: View.OnClickListener = View.OnClickListener {
        if (dialogSuccess!!.isShowing) {
            dialogSuccess!!.dismiss()
        }


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!flagRotation) {
            //Note: Better to avoid business logic here; Call method to update views only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        } else {
            setOriantionBaseLayout()
        }
    }

    override fun onPause() {
        super.onPause()
        //Stopping Background Audio
        history_view.stopPlayback()
        history_view.release(true)
        history_view.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    private fun setOriantionBaseLayout() {
        val config = getResources().getConfiguration()
        Log.e("Config", "" + config)

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lay_history_list.setVisibility(View.VISIBLE)
            val strRes = getScreenResolution()
            val box = strRes.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            widthWithCenter = Integer.parseInt(box[0]) / 2
            playVideoUsingSelPos(selPos, 0)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            try {
                val paramsExistingScroll = rel_scroll.layoutParams
                val params = RelativeLayout.LayoutParams(paramsExistingScroll)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                params.setMargins(0, 0, 0, 20)

            } catch (ex: Exception) {
            }

        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            lay_history_list.setVisibility(View.GONE)
            val strRes = getScreenResolution()
            val box = strRes.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            widthWithCenter = Integer.parseInt(box[0]) / 2
            playVideoUsingSelPos(selPos, 0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            Log.e("On Config Change", "LANDSCAPE")
        }
    }

    /**
     * Downloads the summary video file
     * */
    inner class downloadSummaryFile : AsyncTask<String, String, String?>() {
        var progressStart: Boolean = false
        override fun onPreExecute() {
            super.onPreExecute()
            progressStart = false
            createProgressbar();
            pDialog!!.setMessage("Fetching video file....");
        }

        override fun doInBackground(vararg f_url: String?): String? {
            var streamName = ""
            val filePath = Ref.ObjectRef<String>()
            filePath.element = ""
            var urlApi = ""
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val accessId = vObject.beanCamera.listStream[0]
            val deviceId = vObject.beanCamera.deviceid
            val groupId = f_url[0]
            val CameraUrl = vObject.beanCamera.cameraurl
            val splitUrl = CameraUrl.split(":")
            val cloudIp = splitUrl[1]
            val str = cloudIp.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            val cloudIpStr = "http://" + splitUrl[0] + ":8088/" + str[1] + "/Summary"
            if (LiveStreamActivity.isThermalRunning()) {
                streamName = accessId + "-thermal"
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + groupId
            } else {
                streamName = accessId
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + groupId
            }

            var time = ""

            //create a directory for this device
            val folderPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" + deviceId + "/"
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            try {
                val instance = java.util.Calendar.getInstance(Locale.US)
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val timezoneCalendar = java.util.TimeZone.getTimeZone(Constants.vodTimeZone)
                format.timeZone = timezoneCalendar
                instance.timeZone = timezoneCalendar
                time = format.format(instance.time)
            } catch (e: Exception) {
            }

            downloadTimeStr = deviceId + "-" + time + "-Summary" + ".mp4"
            downloadTimeStr = downloadTimeStr.replace(" ", "-")
            downloadTimeStr = downloadTimeStr.replace(":", "-")

            AndroidNetworking.download(urlApi, folderPath, downloadTimeStr).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(listener@ DownloadProgressListener { bytesDownloaded, totalBytes ->
                if (progressStart) {
                    if (pDialog!!.isShowing) {
                        var prog = (bytesDownloaded * 100).div(totalBytes)

                        publishProgress("" + prog.toInt())
                    }
                }
            }).startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    if (progressStart) {
                        progressStart = false
                        createDialogDownloadSuccess("Video File Download Successfully!")
                    }
                }

                override fun onError(anError: ANError) {
                    if (progressStart) {
                        progressStart = false
                    }

                }
            })
            return filePath.element
        }

        override fun onProgressUpdate(vararg values: String?) {
            pDialog!!.progress = Integer.parseInt(values[0])
        }
    }


    /**
     * Downloads the selected video clip
     * */
    inner class downloadFile : AsyncTask<String, String, String?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            createProgressbar();
        }

        override fun doInBackground(vararg f_url: String?): String? {
            var streamName = ""
            val filePath = Ref.ObjectRef<String>()
            filePath.element = ""
            var urlApi = ""
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val accessId = vObject.beanCamera.listStream[0]
            val deviceId = vObject.beanCamera.deviceid
            val startTime = f_url[0]
            val endTime = f_url[1]
            val CameraUrl = vObject.beanCamera.cameraurl
            val splitUrl = CameraUrl.split(":")
            val cloudIp = splitUrl[1]
            val str = cloudIp.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            val cloudIpStr = "http://" + splitUrl[0] + ":8088/" + str[1] + "/SocialSharing"
            if (LiveStreamActivity.isThermalRunning()) {
                streamName = accessId + "-thermal"
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + startTime + "&endTime=" + endTime
            } else {
                streamName = accessId
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + startTime + "&endTime=" + endTime
            }

            var time = ""

            //create a directory for this device
            val folderPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + deviceId + "/"
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            try {
                val instance = java.util.Calendar.getInstance(Locale.US)
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val timezoneCalendar = java.util.TimeZone.getTimeZone(Constants.vodTimeZone)
                format.timeZone = timezoneCalendar
                instance.timeZone = timezoneCalendar
                time = format.format(instance.time)
            } catch (e: Exception) {
            }
            downloadTimeStr = deviceId + "-" + time + ".mp4"
            downloadTimeStr = downloadTimeStr.replace(" ", "-")
            downloadTimeStr = downloadTimeStr.replace(":", "-")

            AndroidNetworking.download(urlApi, folderPath, downloadTimeStr).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(listener@ DownloadProgressListener { bytesDownloaded, totalBytes ->
                var prog = (bytesDownloaded * 100).div(totalBytes)
                publishProgress("" + prog.toInt())
            }).startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    createDialogDownloadSuccess("Video File Download Successfully!")
                }

                override fun onError(anError: ANError) {

                }
            })
            return filePath.element
        }

        override fun onProgressUpdate(vararg values: String?) {
            pDialog!!.progress = Integer.parseInt(values[0])
        }
    }

}
