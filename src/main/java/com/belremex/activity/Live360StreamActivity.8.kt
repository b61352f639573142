package com.belremex.activity

import android.util.Log
import com.belremex.BaseActivity
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.DataPrarser
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

// Parses HLS playlist text into recording fragments, builds seek and motion-alert data,
// and splits times into two-hour slots.
class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,
    InterfaceReleaseplayer {

    private val HEADER = "#EXTM3U"
    private val FRAGMENT = "#EXTINF:"
    private val ENDLIST = "#EXT-X-ENDLIST"
    private val DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    private var arrayListMotionAlert: ArrayList<String>? = null
    private var strDate = ""

    private var recordingList: ArrayList<StreamTimeInfo>? = null

    private var diffTimeMillSArrStartTime = ArrayList<String>()
    private var diffTimeMillSArrEndTime = ArrayList<String>()

    private val hashmapListStart = HashMap<Int, ArrayList<String>>()
    private val hashmapListEnd = HashMap<Int, ArrayList<String>>()
    private var twoHourSlotArr = intArrayOf()
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null

    fun getFragments(
        data: String,
        _base: String,
        level: Int
    ): ArrayList<StreamTimeInfo>? {
        var duration = 0.0.toFloat()
        var totalDuration: Long = 0
        val streamTimes = data.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var fragDuration = 0.toLong()
        var tempSize = false
        var chunkFragList = LinkedList<String>()


        for (line in streamTimes) {

            val recordingInfo = StreamTimeInfo()

            // A discontinuity or end marker closes the current run of segments; the run's start is
            // the first segment name's numeric prefix in seconds, times 1000.
            if (line.indexOf(DISCONTINUITY) == 0) {
                if (chunkFragList.size > 0) {
                    recordingInfo.starting_time =
                        chunkFragList[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    // The end adds the last fragment's duration, e.g. last segment "1700000100.ts"
                    // with a 6 s fragment gives 1700000100000 + 6000 ms.
                    recordingInfo.ending_time =
                        chunkFragList[chunkFragList.size - 1].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + fragDuration * 1000
                    recordingInfo.duration = totalDuration
                }
                chunkFragList = LinkedList()
                totalDuration = 0
                fragDuration = 0
            } else if (line.indexOf(FRAGMENT) == 0) {
                val comma = line.indexOf(',')
                duration =
                    if (comma == -1) line.substring(FRAGMENT.length).toFloat() else line.substring(
                        FRAGMENT.length, comma
                    ).toFloat()

                // Durations are truncated to whole seconds, so 5.9 counts as 5 in both the end
                // time and the total.
                fragDuration = duration.toInt().toLong()
                totalDuration += fragDuration
                tempSize = true
            } else if (tempSize) {
                tempSize = false
                // A URI line counts only when it directly follows an #EXTINF line; the tempSize
                // flag pairs each duration with exactly one segment name.
                chunkFragList.add(line)


            } else if (line.indexOf(ENDLIST) == 0) {
                if (chunkFragList.size > 0) {
                    recordingInfo.starting_time =
                        chunkFragList[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    recordingInfo.ending_time =
                        chunkFragList[chunkFragList.size - 1].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + fragDuration * 1000
                    recordingInfo.duration = totalDuration
                }
                chunkFragList = LinkedList()
                totalDuration = 0
                fragDuration = 0
            }

            // Only closed runs set duration, so ordinary lines and empty runs add nothing; a run
            // whose whole-second durations sum to zero is also dropped.
            if (recordingInfo.duration > 0) {
                // recordingList must be non-null before this is called, or this throws.
                recordingList!!.add(recordingInfo)
            }

        }
        return recordingList


    }

    /**
     * Returns the milliseconds between the day's midnight in Constants.vodTimeZone and the given
     * epoch millis, or "" if parsing fails.
     */
    fun epochFromGetTimeInMillis(time: String, curDate: String): String {
        DataPrarser.Epoch2DateString(time.toLong(), "yyyy-MMM-dd")
        val timeMsec = DataPrarser.Epoch2DateString(time.toLong(), "yyyy-MMM-dd hh:mm:ss aa")
        // curDate is expected as dd-MM-yyyy; if it fails to parse, the start string lacks a date
        // and the parse throws, giving "".
        val startDayTime = convertDateinyyyyMMMdd(curDate) + " 00:00:00 AM"
        val format = SimpleDateFormat("yyyy-MMM-dd hh:mm:ss aa", Locale.US)
        format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        var result: String
        try {
            val startDate = format.parse(startDayTime)
            val timeDate = format.parse(timeMsec)
            result = (timeDate.time - startDate.time).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            result = ""
        }
        return result
    }

    // Maps each segment timestamp to its start offset in the playlist and collects motion alert times.
    private fun playerSeekingForHashMap(result: String) {

        hashmapForSeekingPlayer = HashMap()

        arrayListMotionAlert = ArrayList()

        var temp = 0L
        var temp2 = 0L
        val list = result.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (line in list) {
            try {

                if (line.contains(FRAGMENT) || line.contains(".ts")) {

                    if (line.contains(FRAGMENT)) {

                        val fragmentLine =
                            line.split(FRAGMENT.toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        val fragmentParams =
                            fragmentLine[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()

                        // Only an #EXTINF with exactly two comma fields carries a motion marker; a
                        // missing "MD:" makes ss[1] throw and the catch skips the line.
                        if (fragmentParams.size == 2) {

                            val ss = fragmentParams[1].split("MD:")
                                .dropLastWhile { it.isEmpty() }.toTypedArray()

                            // The motion timestamp after "MD:" is in seconds; it is scaled to
                            // milliseconds before conversion.
                            val tempVal = (ss[1].toLong() * 1000).toString()

                            val nNewData = epochFromGetTimeInMillis(tempVal, strDate)
                            arrayListMotionAlert!!.add(nNewData)
                        }

                        val dura = (fragmentParams[0].toFloat()).toInt()

                        // Fragments longer than 100 seconds do not advance the running offset.
                        if (dura <= 100) {
                            val total = (fragmentParams[0].toFloat() * 1000).toInt() + temp
                            // temp2 keeps the offset before the latest fragment, so the segment
                            // line that follows maps to where that fragment starts; e.g. after 4.0
                            // and 6.0 the second segment maps to 4000.
                            temp2 = temp
                            temp = total
                        }

                    } else {

                        val split = line.split(".ts".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        // The key is the segment name's numeric prefix in seconds, scaled to
                        // milliseconds.
                        val key = split[0].toLong() * 1000
                        hashmapForSeekingPlayer!![key] = temp2

                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Converts dd-MM-yyyy to yyyy-MMM-dd in US locale, returning "" on failure.
     */
    private fun convertDateinyyyyMMMdd(strdate: String): String {
        var convertedDate = ""
        try {
            val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val oldDate = dateFormat.parse(strdate)
            val pDateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
            convertedDate = pDateFormat.format(oldDate.time).toString()
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return convertedDate
    }


    private fun _parseLevelPlaylist(
        str: String?,
        _url: String,
        level: Int
    ): ArrayList<StreamTimeInfo>? {
        if (str != null) {
            recordingList = getFragments(str, _url, level)
        }
        return recordingList
    }

    private fun _parseManifest(
        str: String,
        requrl: String
    ): ArrayList<StreamTimeInfo>? {

        // Only text starting with #EXTM3U and containing an #EXTINF after it is parsed; otherwise
        // null.
        if (str.indexOf(HEADER) == 0) {
            if (str.indexOf(FRAGMENT) > 0) {
                recordingList = _parseLevelPlaylist(str, requrl, 0)
                return recordingList
            }
        }
        return null
    }

    private fun getSlotWiseHashMapStartAndTime() {
        for (i in twoHourSlotArr.indices) {
            getArrayFrom2HourSlot(twoHourSlotArr[i])
        }
    }

    // Clips each recorded range to the two-hour slot that starts at timeSlot.
    private fun getArrayFrom2HourSlot(timeSlot: Int) {
        if (diffTimeMillSArrStartTime.size > 0 ) {
            val arr = ArrayList<String>()
            arr.clear()
            val arrEnd = ArrayList<String>()
            arrEnd.clear()
            // Slot bounds come from getTimeSlot for this slot and the one two hours later.
            val slot = getTimeSlot(timeSlot)
            val slotEnd = getTimeSlot(timeSlot + 2)

            for (index in diffTimeMillSArrStartTime.indices) {
                // Both bounds are inclusive, so a range touching a slot edge counts as inside.
                val stl: Boolean = diffTimeMillSArrStartTime[index].toLong() >= slot && diffTimeMillSArrStartTime[index].toLong() <= slotEnd
                // The start and end lists are read by the same index, so they must be the same
                // length.
                val edtl: Boolean = diffTimeMillSArrEndTime[index].toLong() >= slot && diffTimeMillSArrEndTime[index].toLong() <= slotEnd

                // A range that starts before and ends in the slot is clipped to the slot start,
                // one that starts in and ends after is clipped to the slot end, and one spanning
                // the whole slot becomes the slot itself; ranges wholly outside are dropped.
                when {
                    stl && edtl -> {
                        arrEnd.add(diffTimeMillSArrEndTime[index])
                        arr.add(diffTimeMillSArrStartTime[index])
                    }
                    edtl -> {
                        arrEnd.add(diffTimeMillSArrEndTime[index])
                        arr.add(slot.toString())
                    }
                    stl -> {
                        arrEnd.add(slotEnd.toString())
                        arr.add(diffTimeMillSArrStartTime[index])
                    }
                    diffTimeMillSArrStartTime[index].toLong() < slot && diffTimeMillSArrEndTime[index].toLong() > slotEnd -> {
                        arrEnd.add(slotEnd.toString())
                        arr.add(slot.toString())
                    }
                }
            }
            // Each slot's start and end lists stay index-aligned, and a recomputed slot replaces
            // the earlier entry.
            hashmapListStart[timeSlot] = arr
            hashmapListEnd[timeSlot] = arrEnd
        }

    }


}
