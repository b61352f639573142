package com.belremex.activity

import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.ChildData
import com.belremex.BeanClasses.ListofSubStreams
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterDayList
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.belremex.discovery.Discovery

class LiveStreamActivity : BaseActivity(), ResponseListner,
        InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    companion object {
        var isThermalRunning = false
        var createdDate: String = ""
        var widthVideoLand: Int = 0
        var heightVideoLand: Int = 0
        var currentDate: String = ""
        var difference: Long = 0L
        var playdays: Int = 0
        var daysToShow: String = ""
    }

    private var uuid: String? = null

    private var discoveryFlag = false

    private var listCameraIP: ArrayList<Discovery.BelremexList>? = null

    lateinit var runnable: Runnable

    lateinit var runnablee: Runnable

    lateinit var pb_livestreaming: ProgressBar
    lateinit var handler: Handler
    private val handlerr = Handler()

    lateinit var bean: CameraBean
    lateinit var vObject: VmuktiObject

    lateinit var rv_history_list: RecyclerView

    /**
     * Stops playback, hides the spinner and cancels the pending runnablee; runnablee must be
     * initialized before this is called.
     */
    override fun relesePlayerrr() {
        releasePlayer()
        pb_livestreaming.visibility = View.GONE
        handlerr.removeCallbacks(runnablee)
    }

    override fun getRecordingFromDate(selecteddate: String) {
        getListofRecording(selecteddate)
    }

    override fun onServerRestart() {
    }

    override fun onDisconnect() {
    }

    inner class GETIntentAsync : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String?): String {
            try {
                val db = DataBaseHelper(this@LiveStreamActivity)
                db.getDb(db)
                // uuid must be set before this task runs; any failure, including a null uuid or
                // cursor, is caught and leaves vObject.beanCamera unchanged.
                val cursor = db.fetchCamraData(uuid!!)
                cursor!!.moveToFirst()

                if (cursor.count != 0) {

                    // Column order 0 to 13 is fixed by fetchCamraData; numeric and boolean columns
                    // are parsed from strings, and a bad number aborts the whole load.
                    val httpRtsp = cursor.getString(0)

                    val httpRtspDomain = ArrayList<String>()
                    httpRtspDomain.add(httpRtsp)

                    val camraPassword = cursor.getString(1)
                    val camraUsername = cursor.getString(2)
                    val deviceid = cursor.getString(3)
                    val manufacturerId = cursor.getString(4)
                    val camraName = cursor.getString(5)
                    val modelName = cursor.getString(6)
                    val wentLive = java.lang.Boolean.parseBoolean(cursor.getString(7))

                    val framePerSecond = Integer.parseInt(cursor.getString(8))
                    val daylightFlag = cursor.getString(9)
                    val timezone = Integer.parseInt(cursor.getString(10))
                    val alertFlag = java.lang.Boolean.parseBoolean(cursor.getString(11))
                    val autoSleep = java.lang.Boolean.parseBoolean(cursor.getString(12))
                    val ipaddress = cursor.getString(13)

                    // The second boolean argument is always false here.
                    val bean = CameraBean(deviceid, modelName, httpRtspDomain, camraPassword, camraUsername, camraName,
                        manufacturerId, wentLive, false, framePerSecond, daylightFlag, timezone, alertFlag, autoSleep, ipaddress)
                    vObject.beanCamera = bean
                    // Layout changes touch views, so they are posted to the UI thread from this
                    // background task.
                    runOnUiThread { setOriantionBaseLayout() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }
    }


    inner class AsyncGetListForCameraIp :
        AsyncTask<List<Discovery.BelremexList>, Unit, List<Discovery.BelremexList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: List<Discovery.BelremexList>?): List<Discovery.BelremexList>? {
            try {
                val discovery = Discovery()
                // Searches for 5 with the discovery library; on failure listCameraIP keeps its
                // earlier value and that is returned.
                listCameraIP = discovery.searchBelremex(5) as java.util.ArrayList<Discovery.BelremexList>
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return listCameraIP
        }

        override fun onPostExecute(result: List<Discovery.BelremexList>) {
            super.onPostExecute(result)
            try {
                listCameraIP = result as ArrayList<Discovery.BelremexList>?
                if (listCameraIP != null) {

                    // Look for the selected camera among the devices found on the local network
                    var isDeviceFind = false
                    // Device ids are compared ignoring case.
                    for (i in listCameraIP!!.indices) {
                        if (listCameraIP!![i].uuid.equals(
                                vObject.beanCamera.deviceid,
                                true
                            )
                        ) {
                            isDeviceFind = true
                            break
                        }
                    }
                    // A camera found on the local network is played through the local url with
                    // discoveryFlag set; otherwise the url is set and settings are requested over
                    // MQTT for the device id.
                    if (isDeviceFind) {
                        discoveryFlag = true
                        setVideoUrl()
                        setOriantionBaseLayout()

                    } else {
                        setVideoUrl()
                        AsyncGetMqttPlayer().execute(vObject.getBeanCamera().getDeviceid())

                    }
                } else {
                    AsyncGetMqttPlayer().execute(vObject.getBeanCamera().getDeviceid())
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }

    inner class AsyncGetMqttPlayer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            getSettingCall(params[0])
            return ""
        }
    }

    inner class AsyncSetMqttPlayer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String?): String {
            setSettingCall()
            return ""
        }
    }

    /**
     * Static nested task: the activity and views are passed in explicitly, while results are also
     * written to the companion fields playdays, createdDate, currentDate and difference.
     */
    class getDaysPlan(
            val bean: CameraBean,
            val rv_history_list: RecyclerView,
            val ic_date_picker: ImageView,
            val activity: LiveStreamActivity,
            val interfaceReleaseplayer: InterfaceReleaseplayer,
            val handler: Handler,
            val runnable: Runnable
    ) : AsyncTask<String, String, String>() {

        var data: ChildData? = null

        override fun doInBackground(vararg params: String?): String {
            data = getPreviousDatesUsingDvrPlan(bean)
            return ""
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // data is set by doInBackground, which runs first, so it is non-null here unless that
            // call threw.
            Log.e("system out", "Previous dates " + "${data!!.listDataHeader.toString()}")
            CustomWidgets.CustomProgressBarVisibility(false)
            val adapterDayList =
                AdapterDayList(activity, data!!, bean, interfaceReleaseplayer, handler, runnable)
            rv_history_list.adapter = adapterDayList
            // The date picker is only needed when the plan covers more days than the 8 listed.
            if (bean.planDays <= 8)
                ic_date_picker.visibility = View.GONE
            else
                ic_date_picker.visibility = View.VISIBLE
        }

        private fun getPreviousDatesUsingDvrPlan(bean: CameraBean): ChildData {
            val dates = java.util.ArrayList<String>()
            // Returned empty; recordings per day are filled in elsewhere.
            val recordingHashmap = HashMap<String, List<ListofSubStreams>>()
            playdays = bean.planDays
            createdDate = bean.createdDate
            Log.d(
                "System out", "Created Date: " + createdDate + " DVR Plan: " + bean.planDays
            )
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone =
                TimeZone.getTimeZone(Constants.vodTimeZone)
            currentDate = sdf.format(Date())
            val sdf1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            try {
                sdf1.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
                val date1 = sdf1.parse(createdDate)
                val date2 = sdf1.parse(currentDate)
                difference = date2.time - date1.time
                // Milliseconds to whole hours, then to whole days; integer division truncates, so
                // both dates are parsed at midnight in the same zone to keep the result exact.
                difference = difference / 1000 / 60 / 60
                difference = difference / 24

                // Limit the playable days to the days since the camera was created
                if (difference == 0L) {
                    playdays = 1
                } else if (difference < playdays) {
                    playdays = difference.toInt() + 1
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // The list never shows more than 8 days, today first; older days are reached through
            // the date picker, which is shown only when the plan exceeds 8 days.
            val li = if (playdays < 8) playdays else  8
            for (i in 0 until li) {
                val cal = Calendar.getInstance(Locale.US)
                cal.timeZone =
                    TimeZone.getTimeZone(Constants.vodTimeZone)
                // i = 0 is today; each later i steps back one calendar day, so the list runs
                // newest to oldest.
                if (i != 0)
                    cal.add(Calendar.DATE, -i)
                dates.add(getFormattedDate(cal.timeInMillis))
            }

            return ChildData(dates, recordingHashmap, "")
        }

        /**
         * Formats with the device default time zone, while the calendar was set to the vod zone,
         * so near midnight a listed day can differ from one computed in that zone.
         */
        fun getFormattedDate(smsTimeInMilis: Long): String {
            var date = ""
            val smsTime = Calendar.getInstance(Locale.US)
            try {
                smsTime.timeInMillis = smsTimeInMilis
                val now = Calendar.getInstance(Locale.US)
                val dateTimeFormatString = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(dateTimeFormatString, Locale.US)
                date = sdf.format(smsTime.time).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return date
        }
    }
}
