package com.belremex.activity

import android.util.Log
import com.belremex.BaseActivity
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.DataPrarser
import com.belremex.utils.Utility
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

/**
 * Activity that loads a day's recordings from a playlist and builds the offset and alert data used
 * to seek the player.
 */
class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
        Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,
        InterfaceReleaseplayer {
    private var recUrl: String? = ""
    private var recordingList: ArrayList<StreamTimeInfo>? = null
    private val HEADER: String = "#EXTM3U"
    private val FRAGMENT: String = "#EXTINF:"
    private val DISCONTINUITY: String = "#EXT-X-DISCONTINUITY"
    private val ENDLIST: String = "#EXT-X-ENDLIST"
    private var strDate: String = ""
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null
    private var arrayListMotionAlert: ArrayList<String>? = null
    private var twoHourSlotArr: IntArray = IntArray(0)

    private fun getRecordingList() {
        val cd = ConnectionDetector(this@LiveStreamActivity)
        if (cd.isConnectingToInternet) {
            try {
                recordingList = ArrayList()
                recordingList!!.clear()
            } catch (ex: Exception) {
            }

            Utility.fetchDataFromServerGet(recUrl, Constants.STREAMLISTOFDAY, this).execute()
        } else {
            CustomWidgets.CustomProgressBarVisibility(false)
            val msg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(msg, this)
        }
    }

    private fun convertDateinDDMMYYYY(strdate: String): String {
        var date = ""
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val d = inputFormat.parse(strdate)

            val outputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            date = outputFormat.format(d.time).toString()
        } catch (pe: Exception) {
            Log.w("Exception ", pe)
        }
        Log.e("DEBUG", "selected date :$date strdate $strdate")
        return date
    }


    /** Parses a level playlist into recording segments, split at discontinuities and at the end tag. **/
    fun getFragments(data: String, _base: String, level: Int): ArrayList<StreamTimeInfo>? {
        // Splitting on newline keeps any carriage return, so CRLF playlists leave a trailing '\r'
        // on each line.
        val lines = data.split("\n").dropLastWhile { it.isEmpty() }
        var newbyte: Long = 0
        var duration = 0L
        var next = false
        var fragments = LinkedList<String>()
        for (line in lines) {
            val streamTimeInfo = StreamTimeInfo()
            if (line.indexOf(DISCONTINUITY) == 0) {
                if (fragments.size > 0) {
                    streamTimeInfo.starting_time =
                        fragments[0].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    streamTimeInfo.ending_time =
                        fragments[fragments.size - 1].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + newbyte * 1000
                    streamTimeInfo.duration = duration
                }
                fragments = LinkedList()
                duration = 0
                newbyte = 0
            } else if (line.indexOf(FRAGMENT) == 0) {
                var index = line.indexOf(',')
                if (index == -1) {
                    // Without a comma the whole rest of the tag is the duration. The fraction is
                    // cut off, so "#EXTINF:5.9," counts as 5 seconds.
                    index = line.substring(FRAGMENT.length).toFloat().toInt()
                } else {
                    index = line.substring(FRAGMENT.length, index).toFloat().toInt()
                }
                newbyte = index.toLong()
                duration += index
                next = true
            } else if (next) {
                // the line following a segment tag holds the segment file name
                fragments.add(line)
                next = false
            } else if (line.indexOf(ENDLIST) == 0) {
                if (fragments.size > 0) {
                    streamTimeInfo.starting_time =
                        fragments[0].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    streamTimeInfo.ending_time =
                        fragments[fragments.size - 1].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + newbyte * 1000
                    streamTimeInfo.duration = duration
                }
                fragments = LinkedList()
                duration = 0
                newbyte = 0
            }

            // Only a run closed by a discontinuity or the end tag gets a duration, so every other
            // line adds nothing to the list. A run still open when the lines run out is dropped.
            if (streamTimeInfo.duration > 0) {
                // The list must already exist, because getRecordingList creates it before
                // fetching; calling this first throws.
                recordingList!!.add(streamTimeInfo)
            }
        }
        return recordingList
    }


    fun epochFromGetTimeInMillis(time: String, curDate: String): String {
        var timeStamp: String
        DataPrarser.Epoch2DateString(
            time.toLong(),
            "yyyy-MMM-dd"
        )
        val currentline: String = DataPrarser.Epoch2DateString(
            time.toLong(),
            "yyyy-MMM-dd hh:mm:ss aa"
        )
        val tempdate = convertDateinyyyyMMMdd(curDate)
        // Midnight of the selected day, in the same pattern as the alarm time so both parse alike.
        val stradate = "$tempdate 00:00:00 AM"
        val formatter = SimpleDateFormat(
            "yyyy-MMM-dd hh:mm:ss aa",
            Locale.US
        )
        // Both times are read in this zone, so their difference is the offset from that day's
        // midnight there.
        formatter.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        try {
            val date = formatter.parse(stradate)
            val date1 = formatter.parse(currentline)
            // The offset is in milliseconds, and it is negative if the alarm falls before the
            // selected day.
            val millis = (date1.time - date.time)
            timeStamp = millis.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            // On a parse failure the result is an empty string, which is still added to the alert
            // list.
            timeStamp = ""
        }
        return timeStamp
    }

    // Maps each segment's start time to its playback offset and collects motion alert offsets.
    private fun playerSeekingForHashMap(result: String) {
        hashmapForSeekingPlayer = HashMap()
        arrayListMotionAlert = ArrayList()
        val arrPlayLiID = result.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
        var previousTime = 0L
        var duration = 0L
        for (strPlayLI in arrPlayLiID) {
            try {
                // A segment tag sets the running offset, and the next ".ts" line is keyed to the
                // offset that was in place before that segment.
                if (strPlayLI.contains(FRAGMENT) || strPlayLI.contains(".ts")) {
                    if (strPlayLI.contains(FRAGMENT)) {
                        val strByte =
                            strPlayLI.split(FRAGMENT).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val strFrag =
                            strByte[1].split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                        // A second comma-separated field is taken to carry "MD:" followed by epoch
                        // seconds of a motion alert.
                        if (strFrag.size == 2) {
                            val strMD =
                                strFrag[1].split("MD:").dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            val md = strMD[1].toLong().times(1000).toString()
                            val alarmtime = epochFromGetTimeInMillis(md, strDate)
                            arrayListMotionAlert!!.add(alarmtime)

                        }
                        // Segments longer than 100 seconds are skipped, so they neither move the
                        // offset nor change the value stored for the next segment.
                        if (strFrag[0].toFloat().toInt() <= 100) {
                            duration = previousTime
                            // For example, with tags of 4.0 and 6.0, the first segment maps to 0
                            // and the second to 4000.
                            previousTime += (strFrag[0].toFloat() * 1000).toInt()
                        }
                    } else {
                        val strFrag2 = strPlayLI.split(".ts".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()


                        val strFrg = strFrag2[0]
                        val startTime = strFrg.toLong().times(1000)
                        hashmapForSeekingPlayer!![startTime] = duration
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun convertDateinyyyyMMMdd(strdate: String): String {
        var date = ""
        try {
            val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val d = inputFormat.parse(strdate)
            val outputFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
            date = outputFormat.format(d.time).toString()
        } catch (pe: Exception) {
            Log.w("Exception ", pe)
        }
        return date
    }

    private fun _parseManifest(str: String, requrl: String): ArrayList<StreamTimeInfo>? {
        // The header must open the text and at least one segment tag must follow; otherwise the
        // result is null and the list is left as it was.
        if (str.indexOf(HEADER) == 0 && str.indexOf(FRAGMENT) > 0) {
            recordingList = _parseLevelPlaylist(str, requrl, 0)
            return recordingList
        }
        return null
    }

    private fun _parseLevelPlaylist(str: String?, _url: String, level: Int): ArrayList<StreamTimeInfo>? {
        if (str != null) {
            recordingList = getFragments(str, _url, level)
        }
        return recordingList
    }

    private fun getSlotWiseHashMapStartAndTime() {
        for (i in twoHourSlotArr.indices) {
            getArrayFrom2HourSlot(this.twoHourSlotArr[i])
        }
    }
}
