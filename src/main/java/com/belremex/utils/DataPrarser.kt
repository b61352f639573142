/*
 * Turns server stream listings into display-ready video-on-demand data. Either an XML document of
 * Stream elements or a JSON array of epoch ranges becomes a list of ListofSubStreams, each
 * carrying its raw range plus day, clock-time, compact URL-time and duration strings. Both paths
 * send every range through the same four formatting helpers and the same day-based sort.
 * dataParserChildData then groups such a list by start day into ChildData. All formatters parse
 * and print in Constants.vodTimeZone, so day boundaries follow that zone rather than the device's,
 * and failures are logged and come back as null or empty results instead of exceptions.
 */
package com.belremex.utils

import android.util.Log
import com.belremex.BeanClasses.ChildData
import com.belremex.BeanClasses.FeedsStream
import com.belremex.BeanClasses.ListofSubStreams
import com.belremex.activities.utils.Constants
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Element

/**
 * Holds the raw response and the XML helper; the XML path needs the String constructor, while the
 * JSON path, the formatters and the grouping use neither field.
 */
class DataPrarser {
    lateinit var parser: XMLParser
    lateinit var res: String

    /**
     * Leaves parser and res unset; dataParserFeeds then fails on first access, and its catch turns
     * that into a null result.
     */
    constructor() {}

    /**
     * Stores the XML response text and creates the parser that dataParserFeeds and
     * dataParserSubStream read through.
     */
    constructor(res: String) {
        this.res = res
        parser = XMLParser()
    }

    /**
     * Parse Vod Feeds Stream Data
     */
    fun dataParserFeeds(): FeedsStream? {
        var feedsStream: FeedsStream? = null
        try {
            val doc = parser.getDomElement(res)
            // Each Stream element overwrites feedsStream, so with several streams only the last
            // one is returned, and with none the result stays null.
            val nl = doc!!.getElementsByTagName("Stream")
            Log.e("System out", "NodeList " + nl!!.length)
            val nlLength = nl.length
            for (i in 0 until nlLength) {
                val e = nl.item(i) as Element
                val Name = parser.getValue(e, "Name")
                val isLive = parser.getValue(e, "isLive")
                val hasAudio = parser.getValue(e, "hasAudio")
                val hasVideo = parser.getValue(e, "hasVideo")
                val dvrStart = parser.getValue(e, "dvrStart")
                val dvrEnd = parser.getValue(e, "dvrEnd")
                val duration = parser.getValue(e, "duration")
                val packetStart = parser.getValue(e, "packetStart")
                val packetEnd = parser.getValue(e, "packetEnd")
                val utcStart = parser.getValue(e, "utcStart")
                val utcEnd = parser.getValue(e, "utcEnd")
                // Sub-streams are looked up beneath this Stream element only, not across the whole
                // document.
                val subStreamArr: ArrayList<ListofSubStreams>? = dataParserSubStream(e)
                feedsStream = FeedsStream(Name, isLive, hasAudio, hasVideo, dvrStart, dvrEnd, duration, packetStart,
                        packetEnd, utcStart, utcEnd, subStreamArr)
            }
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return feedsStream
    }

    /**
     * Parse Individual Vod Sub Stream Data
     */
    fun dataParserSubStream(element: Element): ArrayList<ListofSubStreams>? {
        val listSubStream = ArrayList<ListofSubStreams>()
        var tempSubStream: ArrayList<ListofSubStreams>? = null
        try {
            val subStreamdata = element.getElementsByTagName("SubStream")
            val subStreamdataNoOfNode = subStreamdata.length
            for (j in 0 until subStreamdataNoOfNode) {
                val e2 = subStreamdata.item(j) as Element
                val Start = parser.getValue(e2, "Start")
                val End = parser.getValue(e2, "End")
                // Start and End are expected in yyyy-MMM-dd HH:mm:ss; a value that does not parse
                // leaves the derived strings null and the duration empty, but the entry is still
                // added.
                val Date = dateFormate(Start)
                val EndDate = dateFormate(End)
                val DayDiffrance = diffranceBetweenDate(Start, End)
                val urlStartDate = urlDateFormate(Start)
                val startTime = timeFormate(Start)
                val endTime = timeFormate(End)
                val obj = ListofSubStreams(Start, End, Date, EndDate, DayDiffrance, urlStartDate, startTime, endTime)
                listSubStream.add(obj)
            }
            Log.e("System out", "Size sub Stream " + listSubStream.size)
            // The sorted copy is assigned before its first item is read, so when no SubStream
            // exists the read throws and the caller receives an empty list, whereas a failure
            // before this point returns null.
            tempSubStream = ArrayList(SortDataDateWise(listSubStream))
            val ss = tempSubStream[0]
            Log.e("System out", "Size sub Stream 2 " + ss!!.startDate)
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return tempSubStream
    }

    // Sorts newest day first, then reverses the list to oldest first
    private fun SortDataDateWise(listSubStream: ArrayList<ListofSubStreams>): ArrayList<ListofSubStreams> {
        // Compares only the day part of startDate, so streams on the same day keep their relative
        // order through the stable sort, and the reverse below then flips their order within that
        // day.
        val comparator: Comparator<ListofSubStreams> = object : Comparator<ListofSubStreams> {
            var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            override fun compare(ord1: ListofSubStreams, ord2: ListofSubStreams): Int {
                var date1:Date?=null
                var date2:Date?=null
                try {
                    // The zone is set on every comparison because the formatter lives in the
                    // comparator object; both sides are parsed in the same zone so their
                    // millisecond values compare consistently.
                    sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
                     date1 = sdf.parse(ord1.startDate)
                     date2 = sdf.parse(ord2.startDate)
                } catch (e: Exception) {
                    Log.w("Exception ", e)
                }
                return if (date1!!.time > date2!!.time) {
                    -1
                } else if (date1.time == date2.time) {
                    0
                } else 1
            }
        }
        Collections.sort(listSubStream, comparator)
        Collections.reverse(listSubStream)
        return listSubStream
    }

    /**
     * Rewrites a yyyy-MMM-dd HH:mm:ss value as 14 digits in yyyyMMddHHmmss; parsing and printing
     * share one zone, so the wall-clock fields are unchanged. Returns null when the input does not
     * parse.
     */
    fun urlDateFormate(parsedate: String): String? {
        var outputFormat: String? = null
        try {
            val inputFormat: DateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
            val outputFormat1: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            outputFormat1.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            inputFormat.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            val date = inputFormat.parse(parsedate)
            outputFormat = outputFormat1.format(date)
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return outputFormat
    }

    /**
     * Keeps only the calendar day as yyyy-MM-dd, the same pattern the day sort and the grouping
     * comparator parse back.
     */
    fun dateFormate(parsedate: String): String? {
        var outputFormat: String? = null
        try {
            val inputFormat: DateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
            val outputFormat1: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            outputFormat1.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            inputFormat.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            val date = inputFormat.parse(parsedate)
            outputFormat = outputFormat1.format(date)
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return outputFormat
    }

    /**
     * Produces a 12-hour clock string, so 13:04:09 becomes 01:04:09 PM; returns null on unparsable
     * input.
     */
    fun timeFormate(parsedate: String): String? {
        var outputFormat: String? = null
        try {
            val inputFormat: DateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
            val outputFormat1: DateFormat = SimpleDateFormat("hh:mm:ss aa", Locale.US)
            outputFormat1.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            inputFormat.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            val date = inputFormat.parse(parsedate)
            outputFormat = outputFormat1.format(date)
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return outputFormat
    }

    /**
     * Returns the span in milliseconds as text: start 10:00:00 and end 11:30:00 on the same day
     * give 5400000, an end before the start gives a negative number, and a parse failure gives an
     * empty string.
     */
    fun diffranceBetweenDate(StartDate: String, EndDate: String): String {
        var differenceInMillies = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val startDate = sdf.parse(StartDate)
            val endDate = sdf.parse(EndDate)

            val difference = endDate.time - startDate.time
            differenceInMillies = difference.toString() + ""
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return differenceInMillies
    }

    /*New Method*/
    /**
     * Vod SubStream New Method
     */
    fun dataParserSubStreamNew(resp: String): ArrayList<ListofSubStreams>? {
        // Each JSON object supplies starting_time and ending_time as epoch milliseconds; they are
        // first rendered as yyyy-MMM-dd HH:mm:ss so the same helpers as the XML path can derive
        // the other fields.
        val listSubStream = ArrayList<ListofSubStreams>()
        var tempSubStream: ArrayList<ListofSubStreams>? = null
        try {
            var ja: JSONArray? = null
            try {
                // An unparsable response leaves ja null, which the throw below turns into a logged
                // exception and a null result.
                ja = JSONArray(resp)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (ja != null) {
                for (j in 0 until ja.length()) {
                    var e2: JSONObject? = null
                    try {
                        e2 = ja.getJSONObject(j)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (e2 != null) {
                        val starting_time = e2.optString("starting_time").toString()
                        val ending_time = e2.optString("ending_time").toString()
                        val streamName = e2.optString("streamname").toString()
                        // A missing key gives an empty string from optString, so toLong throws and
                        // the whole call returns null rather than skipping that one entry.
                        val s = starting_time.toLong()
                        val Start = Epoch2DateString(s, "yyyy-MMM-dd HH:mm:ss")
                        val e = ending_time.toLong()
                        val End = Epoch2DateString(e, "yyyy-MMM-dd HH:mm:ss")
                        val Date = dateFormate(Start)
                        val EndDate = dateFormate(End)
                        val DayDiffrance = diffranceBetweenDate(Start, End)
                        val urlStartDate = urlDateFormate(Start)
                        val startTime = timeFormate(Start)
                        val endTime = timeFormate(End)
                        val obj = ListofSubStreams(Start, End, Date, EndDate, DayDiffrance, urlStartDate, startTime, endTime)
                        listSubStream.add(obj)
                    } else {
                        // A failure on any element aborts the whole list; entries built so far are
                        // discarded because the sorted copy is never assigned.
                        throw NullPointerException();
                    }
                }
            } else {
                throw NullPointerException();
            }
            Log.e("System out", "Size sub Stream " + listSubStream.size)
            // As in dataParserSubStream, an empty array yields an empty list, while every earlier
            // failure yields null.
            tempSubStream = ArrayList(SortDataDateWise(listSubStream))
            val ss = tempSubStream[0]
            Log.e("System out", "Size sub Stream 2 " + ss!!.startDate)
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return tempSubStream
    }

    /*Parser For Child Data*/
    fun dataParserChildData(listSubStream: ArrayList<ListofSubStreams>?, days: Int): ChildData? {
        // Groups the sub-streams by start day and keeps only the newest days, at most days plus
        // one of them.
        var childData: ChildData? = null
        val listOfDate = ArrayList<String?>()
        val listOfChild: MutableMap<String, ArrayList<ListofSubStreams>> = HashMap()
        try {
            // A null list throws here, and the method returns null.
            for (streams in listSubStream!!) {
                listOfDate.add(streams.startDate)
            }
            // Passing the day strings through a HashSet drops duplicates, so each day appears once
            // before sorting, though in no set order.
            val hashSet = HashSet<String?>()
            hashSet.addAll(listOfDate)
            listOfDate.clear()
            listOfDate.addAll(hashSet)
            // Orders day strings newest first, parsed as yyyy-MM-dd in the VOD zone.
            val comparator: Comparator<String?> = object : Comparator<String?> {

                var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)


                override fun compare(ord1: String?, ord2: String?): Int {

                    var date1:Date?=null
                    var date2:Date?=null
                    try {
                        sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
                        date1 = sdf.parse(ord1)
                        date2 = sdf.parse(ord2)
                    } catch (e: Exception) {
                        Log.w("Exception ", e)
                    }
                    return if (date1!!.time > date2!!.time) {
                        -1
                    } else 1
                }
            }
            Collections.sort(listOfDate, comparator)
            val listOfDate2 = ArrayList<String?>()
            Log.e("Data parser ", "" + listOfDate.size)
            val listOfDateSize = listOfDate.size
            // The break comes after the add, so index days is included: with days = 2 and five
            // distinct days, indexes 0, 1 and 2 are kept, three days in all; a negative days keeps
            // every day.
            for (i in 0 until listOfDateSize) {
                listOfDate2.add(listOfDate[i])
                if (i == days) {
                    break
                }
            }
            listOfDate.clear()
            val parentList = ArrayList<String?>(listOfDate2)
            val databaseExpandableTextView: MutableList<String?> = ArrayList(listOfDate2)
            val databaseExpandableTextViewSize = databaseExpandableTextView.size
            for (i in 0 until databaseExpandableTextViewSize) {
                val listsubstreams = ArrayList<ListofSubStreams>()
                // Matching is case-insensitive on the day text, and each day's streams keep the
                // order they had in the input list.
                for (streams in listSubStream) {
                    if (databaseExpandableTextView[i].equals(streams.startDate, ignoreCase = true)) {
                        listsubstreams.add(streams)
                    }
                }
                listOfChild[databaseExpandableTextView[i]!!] = listsubstreams
            }
            val bySize: Comparator<String> = Comparator { s, t1 -> t1.compareTo(s) }
            val treeMap = TreeMap<String, ArrayList<ListofSubStreams>>(bySize)
            treeMap.putAll(listOfChild)
            // parentList carries the newest-first day order, since the map copy has no order of
            // its own.
            childData = ChildData(parentList, HashMap(listOfChild), "")
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return childData
    }

    companion object {
        /**
         * Formats epoch milliseconds in Constants.vodTimeZone with the given pattern; being in the
         * companion object, it can be called without building a parser.
         */
        fun Epoch2DateString(epochMillis: Long, formatString: String): String {
            val date = Date(epochMillis)
            val format: DateFormat = SimpleDateFormat(formatString, Locale.US)
            format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val date1 = format.format(date)
            return date1
        }
    }
}
