/*
 * Shows one row per weekday, each listing a camera's stored alert time slots in a nested grid,
 * with a button that adds a new slot. Binding a row reads that day's slots from the database and
 * installs a grid adapter. Tapping the add button stores the row's grid and day in adapter-wide
 * fields, then opens a start-time dialog. Confirming the start opens an end-time dialog preset
 * five minutes later; confirming the end checks order and overlap against the day's stored slots,
 * saves the slot and reloads the grid. The start and end strings, selected day and selected grid
 * are shared by that sequence, so starting a second add flow before the first finishes overwrites
 * them.
 */
package com.belremex.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

import com.belremex.BeanClasses.AlertSlotsBean
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.VmuktiObject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Items are weekday indices held as strings, used to index R.array.arrayWeekdays. The init block
 * takes vObjectSetting from VmuktiObject.getInstance, not from the constructor argument, and casts
 * the context to Activity, so a non-Activity context throws.
 */
class AdapterSelectedDays(items: ArrayList<String>, context: Context, vObjectSetting: VmuktiObject?) : ArrayAdapter<String>(context, R.layout.layout_days, items) {
    /**
     * Holds text such as "03:30 PM" built by updateDisplayStart; empty means no start has been
     * chosen yet, and it is cleared after a save or when the message dialog's OK is tapped.
     */
    var startTime: String = ""
    var endTime: String = ""
    /**
     * Set to the tapped row's weekday name, and also overwritten by getSlotList with the day
     * column of the last row it reads.
     */
    var selectedDay: String = ""
    var vObjectSetting: VmuktiObject
    lateinit var startTimeDialog: Dialog
    lateinit var endTimeDialog: Dialog
    /**
     * Either " AM" or " PM", with a leading space; ampm() must run before each display update
     * reads it.
     */
    private lateinit var ampm: String
    var slotList: ArrayList<String>
    private var helper: DataBaseHelper
    /**
     * Grid of the row whose add button was tapped last; getSlotList reloads it after a slot is
     * saved.
     */
    lateinit var selectedview: GridView
    lateinit var gridadaper: AdapterTimeSlots
    lateinit var tpStart: TimePicker
    lateinit var tpEnd: TimePicker
    /**
     * One message dialog, reused by createDialog for every validation message.
     */
    val dialog: Dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView
        val holder: AdapterSelectedDaysViewHolder
        // A new view is inflated and its children cached in a holder stored as the tag; a recycled
        // view reuses that holder.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_days, viewGroup, false)
            holder = AdapterSelectedDaysViewHolder()
            holder.tvDaysName = convertView!!.findViewById<View>(R.id.tvDaysName) as TextView
            holder.addslot = convertView.findViewById<View>(R.id.addslot) as ImageView
            holder.laymain = convertView.findViewById<View>(R.id.laymain) as LinearLayout
            holder.gridTimeSlots = convertView.findViewById<View>(R.id.gridTimeSlots) as GridView
            convertView.tag = holder
        } else {
            holder = convertView.tag as AdapterSelectedDaysViewHolder
        }
        // the weekday index travels with the add button as its id
        holder.addslot.id = getItem(position)!!.toInt()
        // Example: item "2" picks the third entry of arrayWeekdays, and that name is both shown
        // and used as the day key for the database lookup.
        val daysofweek = context.resources.getTextArray(R.array.arrayWeekdays)
        val nameofdays = daysofweek[getItem(position)!!.toInt()].toString()
        // The grid is filled on every bind, so a recycled row drops the slots of the day it showed
        // before.
        getSlotList(nameofdays, holder.gridTimeSlots)
        holder.tvDaysName.setText(nameofdays)
        holder.addslot.setOnClickListener { v: View ->
            val viewone = v.parent as ViewGroup
            val viewtwo = viewone.parent as ViewGroup
            val gridview = viewtwo.getChildAt(1)
            selectedview = gridview as GridView
            // v.id holds the weekday index assigned when the row was bound.
            val day = context.resources.getTextArray(R.array.arrayWeekdays)[v.id]
            selectedDay = day as String
            // Both dialogs are built on each tap, before the start dialog is shown, so the start
            // dialog's confirm handler can open the end dialog.
            startTimeDialog = Dialog(context)
            startTimeDialog.setCancelable(false)
            startTimeDialog.setContentView(R.layout.date_time_pick_custom_layout)
            startTimeDialog.setTitle(context.resources.getString(R.string.vs_start_hint))
            tpStart = startTimeDialog.findViewById<View>(R.id.timePicker1) as TimePicker
            val btCommitTimeStart = startTimeDialog.findViewById<View>(R.id.timedateok) as TextView
            btCommitTimeStart.setOnClickListener(clickOnFinishStartDialog)
            endTimeDialog = Dialog(context)
            endTimeDialog.setCancelable(false)
            endTimeDialog.setContentView(R.layout.date_time_pick_custom_layout)
            endTimeDialog.setTitle(context.resources.getString(R.string.vs_end_hint))
            tpEnd = endTimeDialog.findViewById<View>(R.id.timePicker1) as TimePicker
            val btCommitTimeEnd = endTimeDialog.findViewById<View>(R.id.timedateok) as TextView
            btCommitTimeEnd.setOnClickListener(clickOnFinishEndDialog)
            // Presets the start picker to the current time in Constants.vodTimeZone rather than
            // the device zone, by formatting "HH:mm" and splitting on the colon; 14:05 there gives
            // hour 14 and minute 5.
            val cal = Calendar.getInstance(Locale.US)
            cal.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val dateFormat = SimpleDateFormat("HH:mm", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val cameratime = dateFormat.format(cal.time)
            val tt = cameratime.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // From API 23 the hour and minute properties are used; older releases use currentHour
            // and currentMinute. The same split recurs below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tpStart.hour = tt[0].toInt()
                tpStart.minute = tt[1].toInt()
            } else {
                tpStart.currentHour = tt[0].toInt()
                tpStart.currentMinute = tt[1].toInt()
            }
            if (endTimeDialog.isShowing) {
                endTimeDialog.cancel()
            }
            startTimeDialog.show()
        }
        return convertView!!
    }

    private class AdapterSelectedDaysViewHolder {
        lateinit var tvDaysName: TextView
        lateinit var addslot: ImageView
        lateinit var laymain: LinearLayout
        lateinit var gridTimeSlots: GridView
    }

    /**
     * Reads, on a background thread, only the first slot row for camid and day, and appends its
     * time slot to the shared slotList. onPostExecute adds nothing beyond the superclass call.
     */
    inner class GetSoltList(var camid: String, var day: String) : AsyncTask<String?, String?, String>() {
        public override fun doInBackground(vararg params: String?): String {
            try {
                val helper = DataBaseHelper.getInstance(context)
                val cursor = helper.fetchSlotsByDay(camid, day)
                cursor.moveToFirst()
                val bean = AlertSlotsBean()
                if (cursor.count != 0) {
                    bean.setCamID(cursor.getString(0))
                    bean.setSelectedDay(cursor.getString(1))
                    bean.setTimeSlot(cursor.getString(2))
                    slotList.add(cursor.getString(2))
                }
                Log.d("System out", "SlotLIst" + slotList.size)
                return ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
        }

    }

    /**
     * Column 0 is the camera id, column 1 the day and column 2 the slot text such as "09:00 AM -
     * 10:00 AM"; every row is walked.
     */
    private fun getSlotList(day: String, gridview: GridView) {
        // A new list is made for each day, so grids of different rows do not share one list.
        slotList = ArrayList()
        val cursor = helper.fetchSlotsByDay(vObjectSetting.getBeanCamera().deviceid, day)
        cursor.moveToFirst()
        val bean = AlertSlotsBean()
        if (cursor.count != 0) {
            while (!cursor.isAfterLast) {
                bean.setCamID(cursor.getString(0))
                bean.setSelectedDay(cursor.getString(1))
                bean.setTimeSlot(cursor.getString(2))
                slotList.add(cursor.getString(2))
                selectedDay = cursor.getString(1)
                cursor.moveToNext()
            }
        }
        // The grid adapter is replaced when the day has slots, and removed when the day has none,
        // so a recycled grid does not keep another day's slots.
        if (slotList.size > 0) {
            gridadaper = AdapterTimeSlots(slotList,
                    context, selectedDay, vObjectSetting.getBeanCamera().deviceid)
            gridview.adapter = gridadaper
            setGridViewHeightBasedOnChildren(gridview, 3)
        } else {
            gridview.adapter = null
        }
        Log.d("System out", "SlotLIst" + slotList.size)
    }

    /**
     * Sets the grid's height from its item count by measuring the first cell unconstrained and
     * multiplying by a row count. With 3 columns and 7 items: 7 / 3 = 2, plus 2 gives 4 rows. With
     * 10 items: 3 + 3 = 6 rows. With 3 or fewer items the height is one cell. It returns early
     * when there is no adapter, and getView(0) needs at least one item, which getSlotList
     * guarantees by calling it only when slots exist.
     */
    fun setGridViewHeightBasedOnChildren(gridView: GridView, columns: Int) {
        val listAdapter = gridView.adapter ?: // pre-condition
            return
        val items = listAdapter.count
        val listItem = listAdapter.getView(0, null, gridView)
        listItem.measure(0, 0)
        var totalHeight = listItem.measuredHeight
        if (items > columns) {
            val rows = (items / columns + (if (items >= 10) 3f else if (items > 3) 2f else 1f)).toInt()
            totalHeight *= rows
        }
        val params = gridView.layoutParams
        params.height = totalHeight
        gridView.layoutParams = params
    }

    /**
     * Presets the end picker five minutes after the start, carrying into the hour; 10:57 gives 62
     * minutes, so the hour goes up by 1 and the minute becomes 2, which is 11:02. Exceptions are
     * ignored, so the end dialog is shown either way.
     */
    private fun selectEndTime() {
        try {
            // end time defaults to five minutes after the start time
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (tpStart.minute + 5 >= 60) {
                    val add = (tpStart.minute + 5) / 60
                    val set_minuits = (tpStart.minute + 5) % 60
                    tpEnd.hour = tpStart.hour + add
                    tpEnd.minute = set_minuits
                } else {
                    tpEnd.hour = tpStart.hour
                    tpEnd.minute = tpStart.minute + 5
                }
            } else {
                if (tpStart.currentMinute + 5 >= 60) {
                    val add = (tpStart.currentMinute + 5) / 60
                    val set_minuits = (tpStart.currentMinute + 5) % 60
                    tpEnd.currentHour = tpStart.currentHour + add
                    tpEnd.currentMinute = set_minuits
                } else {
                    tpEnd.currentHour = tpStart.currentHour
                    tpEnd.currentMinute = tpStart.currentMinute + 5
                }
            }
        } catch (e: Exception) {
        }
        if (startTimeDialog.isShowing) {
            startTimeDialog.cancel()
        }
        endTimeDialog.show()
    }

    /**
     * The suffix is taken from the 24-hour value before the hour is converted to 12-hour form, and
     * it must be set before updateDisplayStart reads it. Example: 15:30 gives " PM" and hour 3, so
     * the start becomes "03:30 PM".
     */
    private var clickOnFinishStartDialog = View.OnClickListener {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ampm(tpStart.hour)
            updateDisplayStart(houroftheday(tpStart.hour), tpStart.minute)
        } else {
            ampm(tpStart.currentHour)
            updateDisplayStart(houroftheday(tpStart.currentHour), tpStart.currentMinute)
        }
        startTimeDialog.dismiss()
        selectEndTime()
    }

    /**
     * Formats the end time the same way as the start; updateDisplayEnd then validates and stores
     * the slot.
     */
    private var clickOnFinishEndDialog = View.OnClickListener {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ampm(tpEnd.hour)
            updateDisplayEnd(houroftheday(tpEnd.hour), tpEnd.minute)
        } else {
            ampm(tpEnd.currentHour)
            updateDisplayEnd(houroftheday(tpEnd.currentHour), tpEnd.currentMinute)
        }
        endTimeDialog.dismiss()
    }

    private fun updateDisplayStart(hourOfDay: Int, minute: Int) {
        startTime = pad(hourOfDay) + ":" + pad(minute) + ampm
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateDisplayEnd(hourOfDay: Int, minute: Int) {
        endTime = pad(hourOfDay) + ":" + pad(minute) + ampm
        // Parsing with "hh:mm aa" turns "03:30 PM" back into a time of day.
        if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            // Both times parse onto the same base date, so only the time of day is compared.
            // Parsing uses Locale.US to match the AM and PM suffixes that come from ampm().
            var dateCompareOne = SimpleDateFormat("hh:mm aa", Locale.US).parse(startTime)
            val dateCompareOneCal = Calendar.getInstance()
            dateCompareOneCal.time = dateCompareOne
            dateCompareOne = dateCompareOneCal.time
            var dateCompareTwo = SimpleDateFormat("hh:mm aa", Locale.US).parse(endTime)
            val dateCompareTwoCal = Calendar.getInstance()
            dateCompareTwoCal.time = dateCompareTwo
            dateCompareTwo = dateCompareTwoCal.time
            // The ordering check runs first and the duplicate and overlap check second. Only when
            // both pass is the slot stored as "start - end" text, the grid reloaded and both times
            // cleared for the next add.
            val iscorrect = validateEndTime(dateCompareOne, dateCompareTwo)
            if (iscorrect) {
                val correctslot = validateTimeSlot(dateCompareOne, dateCompareTwo)
                if (correctslot) {
                    val beanCamerasAlerts = AlertSlotsBean()
                    beanCamerasAlerts.setCamID(vObjectSetting.getBeanCamera().deviceid)
                    beanCamerasAlerts.setSelectedDay(selectedDay)
                    beanCamerasAlerts.setTimeSlot("$startTime - $endTime")
                    helper.createDaysList(beanCamerasAlerts)
                    getSlotList(selectedDay, selectedview)
                    startTime =""
                    endTime =""
                }
            }
        }
    }

    /**
     * Rejects an end that is strictly before the start, showing a message. Equal times pass,
     * because before() is strict.
     */
    private fun validateEndTime(startTimeCheck: Date, endTimeCheck: Date): Boolean {
        try {
            if (endTimeCheck.before(startTimeCheck)) {
                createDialog(context.resources.getString(R.string.starttime_validate))
                return false
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return true
    }

    @Throws(ParseException::class)
    private fun validateTimeSlot(startTimeCheck: Date, endTimeCheck: Date): Boolean {
        val helper = DataBaseHelper.getInstance(context)
        val availablecursor = helper.checkSlotAvailablity(vObjectSetting.getBeanCamera().deviceid, selectedDay, "$startTime - $endTime")
        availablecursor.moveToFirst()
        if (availablecursor.count > 0) {
            createDialog(context.resources.getString(R.string.slotalreadyadded))
            return false
        }
        Log.d("System out", "Time truuuueweee")
        val cursor = helper.fetchSlotsByDay(vObjectSetting.getBeanCamera().deviceid, selectedDay)
        cursor.moveToFirst()
        val timeslotlist = ArrayList<String>()
        if (cursor.count != 0) {
            while (!cursor.isAfterLast) {
                timeslotlist.add(cursor.getString(2))
                cursor.moveToNext()
            }
            for (start_end_date in timeslotlist) {
                val dateCompareOne = SimpleDateFormat("hh:mm aa", Locale.US).parse(start_end_date.split("-")[0].trim())
                val dateCompareOneCal = Calendar.getInstance()
                dateCompareOneCal.time = dateCompareOne
                val minDate = dateCompareOneCal.time
                val dateCompareTwo = SimpleDateFormat("hh:mm aa", Locale.US).parse(start_end_date.split("-")[1].trim())
                val dateCompareTwoCal = Calendar.getInstance()
                dateCompareTwoCal.time = dateCompareTwo
                val maxDate = dateCompareTwoCal.time
                // Two ranges overlap when the new start is before the existing end and the new end
                // is after the existing start. Existing 09:00 AM - 10:00 AM against new 09:30 AM -
                // 11:00 AM is rejected. New 10:00 AM - 11:00 AM only touches the existing end and
                // is accepted.
                if (startTimeCheck.before(maxDate) && endTimeCheck.after(minDate)) {
                    createDialog(context.resources.getString(R.string.selectvalidslot))
                    return false
                }
                if (endTimeCheck.after(minDate) && endTimeCheck.before(maxDate)) {
                    createDialog(context.resources.getString(R.string.selectvalidslot))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private fun pad(c: Int): String {
        return if (c >= 10) c.toString() else "0$c"
    }

    /**
     * Hours 12 to 23 give " PM", and 0 to 11 give " AM".
     */
    private fun ampm(c: Int) {
        ampm = if (c >= 12) {
            " PM"
        } else {
            " AM"
        }
    }

    /**
     * Hours 13 to 23 are reduced by 12, so 15 gives 3. Hours 0 through 12 are returned unchanged.
     */
    private fun houroftheday(currentHour: Int): Int {
        return if (currentHour > 12) {
            currentHour - 12
        } else {
            currentHour
        }
    }

    /**
     * Sets the content view on every call, shows the dialog only if it is not already showing, and
     * swallows any exception.
     */
    fun createDialog(message: String) {
        try {
            dialog.setContentView(R.layout.layout_cust_dialog)
            dialog.setCancelable(true)
            initDialogComponent1(message)
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    private fun initDialogComponent1(message: String) {
        try {
            val textViewContent = dialog.findViewById<View>(R.id.message) as TextView
            val textViewOk = dialog.findViewById<View>(R.id.ok) as TextView
            textViewContent.text = message
            // OK clears both chosen times, so after a rejected slot the next add starts from
            // empty.
            textViewOk.setOnClickListener {
                startTime = ""
                endTime =""
                dialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The helper created here serves getSlotList, which runs on every bind, and also the slot
     * insert.
     */
    init {
        this.vObjectSetting = VmuktiObject.getInstance(context as Activity)
        slotList = ArrayList()
        helper = DataBaseHelper(context)
    }
}
