package com.belremex.activity

import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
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
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.belremex.discovery.Discovery

/**
 * This class is used for recorded video streaming as well as live streaming.
 */
class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
        Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    internal lateinit var vObject: VmuktiObject
    private var uuid: String? = null

    lateinit var pb_livestreaming: ProgressBar

    lateinit var rv_history_list: RecyclerView

    lateinit var bean: CameraBean

    private var listCameraIP: ArrayList<Discovery.BelremexList>? = null
    private var discoveryFlag: Boolean = false

    lateinit var handler: Handler
    lateinit var runnable: Runnable

    private var handlerr = Handler()
    lateinit var runnablee: Runnable

    override fun onRedirect(mqttUrl: String) {
        // The redirect URL is stored per device id, overwriting any earlier one for the same
        // device.
        BelremexApp.prefObj.setRedirectMqttUrlUUIDWise(vObject.beanCamera.deviceid, mqttUrl)
    }

    /**
     * Stops playback, hides the spinner and removes the pending runnablee, so runnablee must be
     * initialised before this is called.
     */
    override fun relesePlayerrr() {
        releasePlayer()
        pb_livestreaming.visibility = View.GONE
        handlerr.removeCallbacks(runnablee)

    }

    override fun getRecordingFromDate(selecteddate: String) {
        getListofRecording(selecteddate)
    }

    override fun onDisconnect() {

    }

    override fun onServerRestart() {

    }



    inner class AsyncGetListForCameraIp : AsyncTask<List<Discovery.BelremexList>, Void, List<Discovery.BelremexList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg arg0: List<Discovery.BelremexList>): List<Discovery.BelremexList> {

            try {
                val discovery = Discovery()

                // The argument to searchBelremex is passed through as given. On an exception
                // listCameraIP keeps its earlier value, which may be null, and the cast on return
                // then throws.
                listCameraIP = discovery.searchBelremex(5) as ArrayList<Discovery.BelremexList>
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return listCameraIP as List<Discovery.BelremexList>
        }

        override fun onPostExecute(list: List<Discovery.BelremexList>) {
            super.onPostExecute(list)

            try {

                listCameraIP = list as ArrayList<Discovery.BelremexList>

                if (listCameraIP != null) {

                    var isExist = false

                    for (index in listCameraIP!!.indices) {

                        // A camera counts as local when a discovered uuid matches its deviceid,
                        // ignoring case.
                        if (listCameraIP!!.get(index).uuid.equals(vObject.beanCamera.deviceid, ignoreCase = true)) {
                            isExist = true
                            break
                        }
                    }

                    // A locally found camera sets discoveryFlag and builds the layout. Otherwise
                    // the URL is still set, but settings are fetched from the camera UUID off the
                    // main thread.
                    if (isExist) {
                        discoveryFlag = true

                        setVideoUrl()
                        setOriantionBaseLayout()

                    } else {
                        setVideoUrl()
                        AsyncGetMqttPlayer().execute(vObject.beanCamera.deviceid)

                    }
                } else {
                    AsyncGetMqttPlayer().execute(vObject.beanCamera.deviceid)
                }

            } catch (ex: Exception) {
                ex.printStackTrace()

            }


        }
    }


    inner class AsyncGetMqttPlayer : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {

            // Only params[0] is used, so execute must be given the device id.
            getSettingCall(params[0])

            return ""
        }

    }

    inner class AsyncSetMqttPlayer : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {

            setSettingCall()

            return ""
        }

    }


    /**
     * This async class loads the camera's data from the DB into vObject.
     */
    internal inner class GETIntentAsync : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {

            try {
                val dbhelper = DataBaseHelper(this@Live360StreamActivity)
                dbhelper.getDb(dbhelper)

                // uuid must be set before this task runs; the !! throws otherwise, and the catch
                // below swallows it.
                val cur = dbhelper.fetchCamraData(uuid!!)

                // moveToFirst is called before the count check, and on an empty cursor nothing is
                // loaded, so vObject.beanCamera keeps its previous value.
                cur!!.moveToFirst()

                if (cur.count != 0) {
                    val uuidList = ArrayList<String>()
                    uuidList.add(cur.getString(0))

                    // Columns are read by fixed index; columns 8 and 10 must hold integer text or
                    // parseInt throws, and columns 7, 11 and 12 yield true only for "true",
                    // ignoring case.
                    val bean = CameraBean(cur.getString(3), cur
                            .getString(6), uuidList, cur
                            .getString(1), cur.getString(2), cur
                            .getString(5), cur.getString(4),
                            java.lang.Boolean.parseBoolean(cur
                                    .getString(7)), false,
                            Integer.parseInt(cur.getString(8)), cur
                            .getString(9), Integer.parseInt(cur
                            .getString(10)),
                            java.lang.Boolean.parseBoolean(cur
                                    .getString(11)), java.lang.Boolean
                            .parseBoolean(cur.getString(12)), cur
                            .getString(13))

                    vObject!!.beanCamera = bean

                    // AsyncTask.execute must be called from the UI thread, hence the post from
                    // this background thread.
                    this@Live360StreamActivity.runOnUiThread {
                        AsyncGetListForCameraIp().execute()
                    }

                }
            } catch (e: Exception) {

                e.printStackTrace()
            }

            return ""
        }
    }

    companion object {

        var difference: Long = 0
        var playdays: Int = 0

        var createdDate = ""
        var currentDate = ""

        var isThermalRunning = false
        var widthVideoLand = 0
        var heightVideoLand = 0
        var daysToShow = ""
    }

    /**
     * This async class is used for get previous dates of camera.
     */
    class getDaysPlan(val bean: CameraBean, val rv_history_list: RecyclerView, val ic_date_picker: ImageView, val activity: Live360StreamActivity, val interfaceReleaseplayer: InterfaceReleaseplayer, val handler: Handler, val runnable: Runnable) : AsyncTask<String, String, String>() {
        var data: ChildData? = null
        override fun doInBackground(vararg params: String): String {
            data = getPreviousDatesUsingDvrPlan(bean)
            return ""
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            // data is always assigned in doInBackground, since getPreviousDatesUsingDvrPlan
            // returns non-null.
            Log.e("system out", "Previous dates " + data!!.listDataHeader.toString())

            CustomWidgets.CustomProgressBarVisibility(false)

            // The header list is built here, while listDataChild is left empty for the adapter to
            // fill.
            rv_history_list.adapter = AdapterDayList(activity, data!!, bean, interfaceReleaseplayer, handler, runnable)

            if (bean.planDays <= 8) {
                ic_date_picker.visibility = View.GONE
            } else {
                ic_date_picker.visibility = View.VISIBLE
            }
        }

        private fun getPreviousDatesUsingDvrPlan(bean: CameraBean): ChildData {

            val listDataHeader = ArrayList<String>()
            val listDataChild = HashMap<String, List<ListofSubStreams>>()

            // These write shared companion fields, so every instance and any other reader sees the
            // last camera processed.
            playdays = bean.planDays

            createdDate = bean.createdDate


            Log.d("System out", "Created Date: " + createdDate + " DVR Plan: " + bean.planDays)
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            formatter.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val currentTimeStamp = formatter.format(Date())

            currentDate = currentTimeStamp
            var formatter1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            try {

                formatter1.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)

                val firstDate = formatter1.parse(createdDate)
                val secondDate = formatter1.parse(currentDate)

                difference = secondDate.time - firstDate.time // in milliseconds


                // Whole days between creation and today, as both dates are parsed at midnight in
                // the same zone: 3 days is 259,200,000 ms, which divided by 1000, 60, 60 and 24
                // gives 3.
                difference /= 1000

                difference /= 60

                difference /= 60

                difference /= 24


                // A camera created today still offers one day. If it is younger than its plan,
                // today is counted too, so a camera 3 days old on a 30-day plan gets 4 days;
                // otherwise playdays keeps the plan length.
                if (difference == 0L) {
                    playdays = 1
                } else if (difference < playdays) {
                    playdays = difference.toInt() + 1
                }

            } catch (e: ParseException) {
                e.printStackTrace()
            }


            // At most 8 dates are listed, newest first; the date picker is shown in onPostExecute
            // only when the plan exceeds 8 days.
            var size = 8

            if (playdays < 8) {
                size = playdays
            } else {
                size = 8
            }

            for (i in 0 until size) {
                val calendar = Calendar.getInstance(Locale.US)
                calendar.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
                // Entry i is today minus i days in the VOD zone, so entry 0 is today.
                if (i != 0) {
                    calendar.add(Calendar.DATE, -i)
                }

                val millis = calendar.timeInMillis
                val sdf = getFormattedDate(millis)
                listDataHeader.add(sdf)
            }

            return ChildData(listDataHeader, listDataChild, "")
        }

        /**
         * The string is formatted in the device default zone, not Constants.vodTimeZone, so near
         * midnight a label can differ from currentDate.
         */
        fun getFormattedDate(smsTimeInMilis: Long): String {
            val calendar = Calendar.getInstance(Locale.US)
            calendar.timeInMillis = smsTimeInMilis

            // This value is never read.
            val date = Calendar.getInstance(Locale.US).time
            var strDate = ""
            try {
                val dateFormat: DateFormat
                dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                strDate = dateFormat.format(calendar.time).toString()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return strDate
        }
    }

}
