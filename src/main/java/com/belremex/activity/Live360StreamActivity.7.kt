package com.belremex.activity

import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.widget.DatePicker
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets.Companion.CustomProgressBar
import com.belremex.utils.CustomWidgets.Companion.CustomProgressBarVisibility
import com.belremex.utils.Utility
import com.belremex.utils.Utility.Companion.createDialog
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.belremex.discovery.Discovery

@Suppress("NAME_SHADOWING", "DEPRECATION", "UNREACHABLE_CODE")
class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,InterfaceReleaseplayer {
    lateinit var rv_history_list: RecyclerView
    private lateinit var baseServerName: String
    private lateinit var streamName: String

    private var discoveryFlag = false
    private var mAudioThread: Thread? = null
    private lateinit var mClient: VMqttClient
    private var isRegistered: Boolean = false
    private var ReciverSetting: BroadcastReceiver? = null
    lateinit var vObject: VmuktiObject
    private var mqttIpGet: Boolean = false

    companion object {
        /**
         * Shared across all instances through the companion object, so one value of playdays
         * applies to every activity.
         */
        private var playdays: Int = 0
    }

    // Fetches the camera settings over MQTT off the main thread; params[0] is the device UUID
    inner class AsyncGetMqttPlayer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            getSettingCall(params[0])
            return ""
        }
    }

    override fun onStart() {
        super.onStart()
        fromStart = true
        loadFirstTime = false
        ptzStatus = false
        try {
            // After one second loadFirstTime is set, and fromStart is cleared only if playback has
            // started by then; until that point fromStart stays true.
            Handler().postDelayed({
                loadFirstTime = true
                if (isPlay) {
                    try {
                        if (loadFirstTime) {
                            fromStart = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The activity needs a selected camera; without one it closes before any MQTT client,
        // receiver or discovery is set up.
        vObject = VmuktiObject.getInstance(this)
        if (vObject.beanCamera == null) {
            finish()
            return
        }


        try {
            // This activity is itself the Runnable, so run() executes on this new thread each time
            // onStart is called.
            mAudioThread = Thread(this)
            mAudioThread!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val file = filesDir.absolutePath + "/RootCa.crt"
            val mId = vObject.beanCamera.deviceid

            val mUrl = BelremexApp.prefObj.getRedirectMqttUrlUUIDWise(mId)


            val email = BelremexApp.prefObj.email
            val password = BelremexApp.prefObj.password
            // The MQTT client uses the root CA file from internal storage and a broker URL looked
            // up per device id. Any failure here is only logged, so mClient may stay
            // uninitialised.
            mClient = VMqttClient(file, mUrl, email, password, 0, this, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val isP2PMode = BelremexApp.prefObj.getP2PMode(vObject.beanCamera.deviceid)
        discoveryFlag = false
        mqttIpGet = false
        isRegistered = true


        // ReciverSetting is never assigned in this class and may still be null when it is
        // registered for the MQTT settings action.
        registerReceiver(ReciverSetting, IntentFilter(Constants.mqttSettingAction))


        // Camera settings are fetched over MQTT only for PTZ-capable cameras, and off the main
        // thread.
        if (vObject.beanCamera.getPTZStatus()) {
            val asyncClass = AsyncGetMqttPlayer()
            asyncClass.execute(vObject.beanCamera.deviceid)
        }

        // In P2P mode the camera IP is discovered on the thread pool before playback. Otherwise
        // the video URL is set directly.
        if (isP2PMode) {
            BelremexApp.prefObj.getSWVerProvisioning(vObject.beanCamera.deviceid)
            try {
                listCameraIP = ArrayList<Discovery.BelremexList>()
                val asyncCls =
                    AsyncGetListForCameraIp()
                asyncCls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            setVideoUrl()
        }
    }

    lateinit var bean: CameraBean

    fun checkCallListFeedApi() {
        // callflag 2 selects the day-plan flow; any other value fetches the recording list via the
        // SOAP request.
        if (bean.callflag == 2) {
            asyncTaskForDate()
        } else {
            getHistoryList()
        }
    }

    private fun getHistoryList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomProgressBar(this@Live360StreamActivity)
            CustomProgressBarVisibility(true)
            val camId = vObject.beanCamera.cameraid
            val email = BelremexApp.prefObj.email
            val local = Locale.getDefault()
            // camId and email are concatenated into the XML unescaped, so any '<' or '&' in them
            // changes the request body.
            val request =
                " <GetRecordingList xmlns=\"http://tempuri.org/\">\n" +
                        "            <cameraid>" + camId + "</cameraid>\n" +
                        "            <email>" + email + "</email>\n" +
                        "            <langflag>" + local.language + "</langflag>\n" +
                        "        </GetRecordingList>"
            Utility.fetchDataFromServer(request, BelremexApp.prefObj.mainUrl, this, Constants.GETRECORDINGLIST).execute()
        } else {
            createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }
    }

    private lateinit var strDate: String
    private fun asyncTaskForDate() {
        try {
            CustomProgressBar(this@Live360StreamActivity)
            CustomProgressBarVisibility(true)
            val imgDatePicker: ImageView = findViewById(R.id.ic_date_picker_360_live)
            val dp = getDaysPlan(bean, rv_history_list, imgDatePicker, this, this, handlerr, runnablee)
            dp.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDatepicker() {
        val calander = Calendar.getInstance()
        val calander1 = Calendar.getInstance(Locale.US)
        calander1.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        // Sets the earliest selectable day to playdays-1 days before today in the VOD time zone,
        // so today counts as one of the playdays. Example: playdays = 7 gives a minimum six days
        // back; playdays = 0 puts the minimum one day ahead of today.
        calander1.add(Calendar.DATE, -playdays + 1)
        val cy = calander[Calendar.YEAR]
        val cm = calander[Calendar.MONTH]
        val cd = calander[Calendar.DATE]
        // monthOfYear is zero-based, hence the +1. Day and month are not zero-padded ("2024-3-5"),
        // which the "yyyy-MM-dd" parser in convertDateinDDMMYYYY still accepts because numeric
        // fields are not length-checked.
        val datePickerDialog = DatePickerDialog(this, R.style.DatePickerDialogTheme, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val month = monthOfYear + 1
            val selectedDate: String
            selectedDate = "$year-$month-$dayOfMonth"
            getListofRecording(selectedDate)
        }, cy, cm, cd)
        datePickerDialog.datePicker.spinnersShown = false
        datePickerDialog.datePicker.calendarViewShown = true

        // The picker range runs from the playdays window start up to now, so future dates cannot
        // be chosen.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.datePicker.minDate = calander1.timeInMillis
        datePickerDialog.show()
    }

    private var recUrl: String = ""
    private lateinit var listCameraIP: ArrayList<Discovery.BelremexList>

    private fun getListofRecording(selecteddate: String) {
        CustomProgressBar(this@Live360StreamActivity)
        CustomProgressBarVisibility(true)
        baseServerName = bean.cameraurl
        streamName = bean.listStream[0]
        var strdate = selecteddate

        strDate = convertDateinDDMMYYYY(strdate)

        var baseServerName = bean.cameraurl.split(":")
        var baseServerName1 = baseServerName[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        recUrl = "http://" + baseServerName[0] + ":8080/" + baseServerName1[1] + "/" + streamName + "/" + strDate + ".m3u8"
        getRecordingList()
    }

    private var recordingList: ArrayList<StreamTimeInfo>? = null

    private fun getRecordingList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            try {
                // Starts each day's query with a fresh empty list so entries from an earlier date
                // are not mixed in.
                recordingList = ArrayList<StreamTimeInfo>()
                recordingList!!.clear()
            } catch (e: Exception) {
            }
            Utility.fetchDataFromServerGet(recUrl, Constants.STREAMLISTOFDAY, this).execute()
        } else {
            CustomProgressBarVisibility(false)
            createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }
    }

    /**
     * Reformats "yyyy-MM-dd" into "dd-MM-yyyy" (e.g. "2024-3-5" becomes "05-03-2024"). On a parse
     * failure the exception is only logged and an empty string is returned, which then lands in
     * the playlist file name.
     */
    private fun convertDateinDDMMYYYY(strdate: String): String {
        var selectedDate = ""
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val dateInput = formatter.parse(strdate)
            val formatdate = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val inActiveDate = formatdate.format(dateInput.time)
            selectedDate = inActiveDate.toString()
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        Log.e("DEBUG", "selected date :" + selectedDate + " strdate " + strdate)

        return selectedDate
    }


    private var loadFirstTime: Boolean = false
    var fromStart: Boolean = false
    var isPlay: Boolean = false
    private var handlerr: Handler? = null
    lateinit var runnable: Runnable
    lateinit var runnablee: Runnable
    private var ptzStatus = false


}
