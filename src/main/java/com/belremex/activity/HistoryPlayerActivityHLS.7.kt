package com.belremex.activity

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.MyHorizontalScrollView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.bottomsheet_livestreaming.view.*
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class HistoryPlayerActivityHLS : BaseActivity() {
    lateinit var mainScroll: MyHorizontalScrollView
    private var viewMain: View? = null
    var widthWithCenter : Int = 0
    private var diffTimeMillSArrStartTimeDur: ArrayList<String>? = ArrayList()
    private var diffTimeMillSArrEndTimeDur: ArrayList<String>? = ArrayList()

    private var hashmapListStart = HashMap<Int, ArrayList<String>>()
    private var hashmapListEnd = HashMap<Int, ArrayList<String>>()
    private var hashmapListSeekPlayer = HashMap<Long, Long>()
    private var ArrayListForMotionAlert: ArrayList<String>? = ArrayList()
    private var dateStr: String? = null
    private var sloatIndex = 0


    private var diffTimeMillSArrStartTime : ArrayList<String> = ArrayList()
    private var diffTimeMillSArrEndTime : ArrayList<String> = ArrayList()

    /**
     * This defaults to 2880, three units per minute times 24 hours times 2.
     */
    private var selPos : Int = 2*24 * 60
    private var lastAvailablePos = 0
    private var recordingStartTime        : ArrayList<String> = ArrayList()
    private var recordingEndTime          : ArrayList<String> = ArrayList()

    lateinit var history_view: IjkVideoView

    private lateinit var mHandler: Handler
    private lateinit var actionRunnable : Runnable
    private var timeFound : String =""
    private val offset = 0

    private val oneMininMilliSec :Long = 20 * 1000
    lateinit var llScroll: RelativeLayout
    private fun getDateData() {

        val data = Bundle()
        val extras = intent.extras!!

        try {
            dateStr = extras.getString("strDate")
            diffTimeMillSArrStartTimeDur = extras.getStringArrayList("ArrListStart")
            diffTimeMillSArrEndTimeDur = extras.getStringArrayList("ArrListEnd")
            ArrayListForMotionAlert = extras.getStringArrayList("arrayListMotionAlert")


            // These unchecked casts throw if an extra is missing or has another type. The catch
            // below then leaves the remaining fields at their defaults.
            hashmapListStart = intent.getSerializableExtra("hashMapStart") as HashMap<Int, ArrayList<String>>
            hashmapListEnd = intent.getSerializableExtra("hashMapEnd") as HashMap<Int, ArrayList<String>>
            hashmapListSeekPlayer = intent.getSerializableExtra("hashMapSeekPlayer") as HashMap<Long, Long>

            // Only slot index 0 is read, and its whole list is turned into one string element by
            // toString.
            diffTimeMillSArrStartTime = arrayListOf(hashmapListStart[sloatIndex].toString())

            diffTimeMillSArrEndTime = arrayListOf(hashmapListEnd[sloatIndex].toString())
            Log.d("System out","diffTimeMillSArrStartTimeDur : $diffTimeMillSArrStartTimeDur \n " +
            "diffTimeMillSArrEndTimeDur: $diffTimeMillSArrEndTimeDur \n hashmapliststart: $hashmapListStart \n hashmapListSeekPlayer: $hashmapListSeekPlayer \n " + "diffTimeMillSArrStartTime: $diffTimeMillSArrStartTime \n diffTimeMillSArrEndTime: $diffTimeMillSArrEndTime s")
            if(intent.hasExtra("timeFound")){
                timeFound = intent.getStringExtra("timeFound")
            }
        } catch (e: Exception) {}
    }


    /**
     * Returns the display size as "width,height" in pixels.
     */
    fun getScreenResolution(): String {
       var width = 0
       var height = 0
       val wm = windowManager
       val display = wm.defaultDisplay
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

    internal fun playVideoUsingSelPos(selPos : Int,findType:Int) {
        Log.d("System out","Time Found: $timeFound")
        var selPost = selPos
        if (timeFound.isNotBlank()) {
            // A non-blank timeFound always overrides the position passed in, so every call lands
            // on the same time while it is set.
            selPost = calculationOfSelPositionByTime(hoursFormatTotalMinutes(timeFound))
        }
        // Removing pending callbacks before posting again keeps exactly one progress runnable
        // queued instead of stacking one more per call.
        removeHandler()
        upDateProgress()

        val availbalePosition = getRecordingUsingPosition(selPost - offset,findType)

        Log.d("System out", "available position:$availbalePosition")

        if (availbalePosition != -1) {

            this@HistoryPlayerActivityHLS.selPos = availbalePosition + offset
            lastAvailablePos = availbalePosition

            // Subtracting widthWithCenter scrolls the strip so the marker sits at the centre of
            // the visible width rather than at its left edge.
            mainScroll.scrollX = availbalePosition + offset - widthWithCenter

            specificPositionOnIndicateView(availbalePosition + offset)
            // Each timeline unit is 20000/3 = 6666 ms after integer division, so position 30 seeks
            // to 199980 ms past midnight of dateStr.
            val seekPlayerTime :Long = (availbalePosition.toLong() * (oneMininMilliSec/3))
            try {
                val seekPlayerGetRightTime = seekPlayerOnGetRightPosition(seekPlayerTime.toInt().toLong())
                if(this::history_view.isInitialized){
                    history_view.seekTo(seekPlayerGetRightTime.toInt())
                }

            }catch (e:Exception){e.printStackTrace()}
        } else {

            // When no recording is found, this falls back to the last position that did resolve,
            // so the view and player stay where they were.
            mainScroll.scrollX = lastAvailablePos + offset - widthWithCenter

            specificPositionOnIndicateView(lastAvailablePos + offset)

            val seekPlayerTime :Long = (lastAvailablePos.toLong() * (oneMininMilliSec/3))
            try {
                val seekPlayerGetRightTime = seekPlayerOnGetRightPosition(seekPlayerTime.toInt().toLong())
                if(this::history_view.isInitialized)
                history_view.seekTo(seekPlayerGetRightTime.toInt())
            }catch (e:Exception){e.printStackTrace()}
        }
    }
    internal fun removeHandler() {

        try {
            actionRunnable?.let { mHandler?.removeCallbacks(it) }
        }catch (e:Exception){e.printStackTrace()}
    }
    fun upDateProgress() {
        try {
            val delay: Long = 1 * 1000L
            mHandler?.let { actionRunnable?.let { it1 -> it.postDelayed(it1, delay) } }
        }catch (e:Exception){ }
    }

    /**
     * Returns the value of the map entry whose key is nearest to the requested epoch, or 0 when no
     * entry qualifies. On equal distances the first entry iterated wins, because the comparison is
     * strict.
     */
    private fun seekPlayerOnGetRightPosition(pos : Long) : Long {

        var seekTime : Long = 0
        var isAvailableTime = false
        var isTimeDiffTemp = 0L
        // Positions are offsets from midnight, so they are turned into absolute epoch milliseconds
        // before comparing them with the map keys.
        val nearestTime = nearestEpochFromTime(pos, dateStr)
        for ((hashKey, hashValue) in hashmapListSeekPlayer){

            var startTime = hashKey
            var endTime = hashValue

            var timeDiff =  startTime - nearestTime

            // only entries before the requested time are limited to 4 seconds away
            if (timeDiff < 0) {
                timeDiff = -timeDiff
                if (timeDiff > 4*1000) continue
            }

            // The first entry that passes the filter seeds the best distance, so later entries
            // only need to beat it.
            if (!isAvailableTime){
                isTimeDiffTemp = timeDiff
                seekTime = endTime
            }

            if (timeDiff< isTimeDiffTemp){
                isTimeDiffTemp = timeDiff
                seekTime = endTime
            }

            isAvailableTime = true
        }

        return seekTime
    }

    /**
     * Only one marker exists at a time. The previous marker is removed before a new 2 px wide, 60
     * px tall view is placed at left margin pos.
     */
    private fun specificPositionOnIndicateView(pos : Int){

        try {
            llScroll.removeView(viewMain)
        }catch (e:Exception){e.printStackTrace()}

        viewMain = View(this)
        val params = RelativeLayout.LayoutParams(2, 60)
        params.setMargins(pos,0,0,0)
        viewMain!!.layoutParams = params

        llScroll.addView(viewMain)
    }

    /**
     * The scale is 3 units per minute, so 14:30 (870 minutes) maps to offset + 2610.
     */
    fun calculationOfSelPositionByTime(totalMinutes : Int): Int{
        var selPost = 0
        try {
            selPost = offset + (3*totalMinutes)
        }catch (e:Exception){e.printStackTrace()}

        return selPost
    }
    /**
     * Returns midnight of curDate in Constants.vodTimeZone plus cur milliseconds. It returns 0
     * when the date cannot be parsed.
     */
    fun nearestEpochFromTime(cur :Long, curDate: String?): Long {

        val strdate = convertDateinyyyyMMMdd(curDate)+" 00:00:00 AM"
        var startTimeEpoch : Long = 0
        val sdf  = SimpleDateFormat("yyyy-MMM-dd hh:mm:ss aa", Locale.US)
        sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
        try {
            val mDate = sdf.parse(strdate)
            startTimeEpoch = cur + mDate.time

        } catch (e:ParseException) {
            e.printStackTrace()
        }

        return startTimeEpoch

    }
    /**
     * This converts "dd-MM-yyyy" to "yyyy-MMM-dd", for example 05-03-2021 to 2021-Mar-05.
     * Unparseable input yields an empty string, which the next parse rejects.
     */
    private fun convertDateinyyyyMMMdd(strdate : String?): String{

        try {
            var sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            val date = sdf.parse(strdate)
            var time = date.time
            sdf = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
            return sdf.format(time).toString()
        }
        catch (e:Exception){
            Log.w("Exception ",e)
            return ""
        }
    }
    /**
     * For example, "02:30 PM" becomes "14:30", which gives 14*60+30 = 870. Any parse failure
     * yields 0, which is midnight.
     */
    fun hoursFormatTotalMinutes(timeformat:String):Int{
        var totalMinute = 0
        try{
            Log.e("System out","before 24 hour---> $timeformat")
            val timeTo24Hour = timeTo24Hour(timeformat)
            Log.e("System out","after 24 hour---> $timeTo24Hour")
            var delimiter = ":"
            val strTime = timeTo24Hour.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strTime2 = strTime as Array<String>
            val hourToMinute = strTime2[0].toInt()*60
            totalMinute = hourToMinute+strTime2[1].toInt()
            Log.e("System out","hourToMinute---> $hourToMinute")
            Log.e("System out","totalMinute---> $totalMinute")

        }catch (e: Exception){
            e.printStackTrace()
        }
        return totalMinute
    }
    fun timeTo24Hour(timeFound : String):String{

        var hour = ""
        try {
            // Both formats use the default locale, so the "AM"/"PM" markers in timeFound must
            // match that locale's names or parsing fails.
            val converter = SimpleDateFormat("HH:mm")
            val sdf = SimpleDateFormat("hh:mm a")
            val dt = sdf.parse(timeFound)
            val time: String = sdf.format(dt)+" = "+ converter.format(dt);
            println(time)
            hour = converter.format(dt)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return hour

    }
    /**
     * recordingStartTime and recordingEndTime are read pairwise by index, so both must have the
     * same size and hold integer strings in ascending order. The method returns pos itself when it
     * falls inside a range and -1 when there are no recordings.
     */
    private fun getRecordingUsingPosition(pos : Int
                                          ,findType:Int
        ): Int {
        var availablePos = -1
        if (recordingStartTime.size > 0){

            var lastPos = 0
            for (i in 0 until recordingStartTime.size) {
                val startVal = recordingStartTime[i].toInt()
                var endVal = recordingEndTime[i].toInt()
               // lastPos is set only for the first entry, so it holds the start of the earliest
               // recording.
               if (i == 0) lastPos = startVal

                // A position beyond the end of the last range returns the earliest recording's
                // start.
                if (i == recordingStartTime.size - 1) {
                    if (pos > endVal) {
                        availablePos = lastPos
                        return availablePos

                    }
                }

                if (startVal <= pos && endVal >= pos) {
                    availablePos = pos
                    break
                }

            }



            // When pos falls in a gap, findType 1 searches backwards and any other value searches
            // forwards.
            if (availablePos == -1){
                var prevLastPos = 0
                for (i in 0 until recordingStartTime.size) {
                    val availableStartVal = recordingStartTime[i].toInt()
                    var availableEndVal = recordingEndTime[i].toInt()

                    when (findType) {
                        1 -> {
                            if (pos > availableStartVal) {
                                prevLastPos = availableStartVal

                            } else if (pos <= availableStartVal) {
                                // This picks the start of the last range that begins before pos.
                                // If none exists, it uses the earliest start.
                                availablePos = if (prevLastPos != 0) prevLastPos else lastPos
                                break
                            }
                        }
                        else -> {

                            // This picks the first range starting at or after pos. If none exists,
                            // the result stays -1.
                            if (pos <= availableStartVal) {
                                availablePos = availableStartVal
                                break
                            }
                        }
                    }
                }

            }

        }
        return availablePos
    }

    private fun showBottomSheetDialog(){
        val view = layoutInflater.inflate(R.layout.bottomsheet_livestreaming,null)
        var dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        view.iv_settings.visibility =View.GONE
        view.iv_screenshot.visibility =View.GONE
        view.iv_sound.visibility =View.GONE
        view.iv_mute.visibility =View.GONE
        view.iv_shareCam.visibility =View.GONE
        view.iv_summary.visibility =View.VISIBLE
        view.iv_clip.visibility =View.VISIBLE

        view.iv_down.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        view.iv_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                iv_backhistoryimg.visibility = View.VISIBLE
                pb_historystreaming.visibility = View.VISIBLE
                // Playback is stopped before the current position is read and passed to
                // setPosition, and the stream is reloaded from that position.
                history_view.stopPlayback()
                setPosition(history_view.getCurrentPosition())
                setVideoURL()
                dialog.dismiss()
            }
        })
        view.iv_summary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                try {
                    setVideotype("Summary")
                    createDialogForSummaryVideoDownload()
                }catch (e:Exception){e.printStackTrace()}
            }
        })
        view.iv_clip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                try {
                    setVideotype("clip")
                    clipDownloadDailog()
                }catch (e:Exception){e.printStackTrace()}
            }
        })
        dialog.show()
    }



}
