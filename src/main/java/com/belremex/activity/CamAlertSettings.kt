/*
 * Shows and edits the alert weekdays of the camera held by the VmuktiObject singleton, and can
 * copy that camera's slots to every other camera. onCreate wires the switch and back button, loads
 * the camera's day names into days as weekday indexes, draws seven day chips and fills the list.
 * Each chip click writes the database and the preference, then rebuilds the adapter. While the
 * switch is on, the copy runs when it is turned on and again on every onPause.
 */
package com.belremex.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.belremex.BelremexApp
import com.belremex.BeanClasses.AlertSlotsBean
import com.belremex.R
import com.belremex.adapter.AdapterSelectedDays
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.VmuktiObject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.cam_alert_settings.*

class CamAlertSettings : Activity() {
    // Weekday positions in R.array.arrayWeekdays kept as strings, such as "0" or "6"; each one is
    // added only once.
    internal var days: MutableList<String> = ArrayList()
    var TAG: String = "CamAlertSettings"
    // Its beanCamera.deviceid picks the camera that every database call in this screen reads or
    // writes.
    val vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cam_alert_settings)

        initComponent()
        try {
            Log.d("System out", "Selected Days::" + resources.getStringArray(R.array.arrayWeekdays))
            getDaysFromDatabase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initComponent() {
        iv_applyAllCam.isChecked = BelremexApp.prefObj.applyForallCamera

        iv_applyAllCam.setOnCheckedChangeListener { buttonView, isChecked ->
            BelremexApp.prefObj.applyForallCamera = isChecked
            // Turning the switch on copies at once; turning it off only stores the preference and
            // leaves other cameras' rows as they are.
            if (isChecked == true) {
                applyToAllCamera()
            }
        }
        motion_settings_back.setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Copies again on leaving, so day changes made on this screen reach the other cameras.
        if(iv_applyAllCam.isChecked==true)
        {
            applyToAllCamera()
        }
    }

    // Replaces the alert slots of every other camera with the slots of the current camera
    private fun applyToAllCamera() {
        val dbh = DataBaseHelper(this)
        val onecamid = vObjectSetting!!.beanCamera.deviceid
        val cur = dbh.fetchSlotsByCam(onecamid)
        val beanListdata = ArrayList<AlertSlotsBean>()
        // Columns 0 to 3 are read as camera id, day, time slot and on/off; with no rows,
        // beanListdata stays empty.
        cur.moveToFirst()
        if (cur.getCount() > 0) {
            while (!cur.isAfterLast) {
                val al = AlertSlotsBean()
                al.camID = cur.getString(0)
                al.selectedDay = cur.getString(1)
                al.timeSlot = cur.getString(2)
                al.onoff = cur.getString(3)
                beanListdata.add(al)
                cur.moveToNext()
            }
        }

        val cur_allCam = dbh.fetchAllCameraList()
        val allcamidList = ArrayList<String>()
        cur_allCam!!.moveToFirst()
        if (cur_allCam.getCount() > 0) {
            while (!cur_allCam.isAfterLast) {
                // Column 4 holds a device id; each camera other than the current one has its rows
                // deleted and its id queued for refill.
                if (cur_allCam.getString(4)!= vObjectSetting.beanCamera.deviceid) {
                    dbh.deleteCamInfo( cur_allCam.getString(4))
                    allcamidList.add(cur_allCam.getString(4))
                }
                cur_allCam.moveToNext()
            }

        }

        // Each other camera gets one row per copied slot, e.g. 3 cameras and 5 slots give 15
        // inserts; with no slots they are left with none.
        for (s in allcamidList) {
            for (al in beanListdata) {
                val calRecord = AlertSlotsBean()
                calRecord.camID = s
                calRecord.selectedDay = al.selectedDay
                calRecord.timeSlot = al.timeSlot
                calRecord.onoff = al.onoff
                dbh.createDaysList(calRecord)
            }
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> finish()

        }
        return super.onOptionsItemSelected(item)
    }

    fun addDaysView() {
        // Clearing first keeps repeated calls from stacking a second set of chips.
        ll_days.removeAllViews()
        // Indexes 0 to 6 are used, so the weekday array needs at least seven entries.
        for (i in 0..6) {

            val tvDay = TextView(this)
            val params = LinearLayout.LayoutParams(-2, -2)
            params.setMargins(5, 0, 5, 0)
            params.gravity = Gravity.CENTER
            tvDay.setLayoutParams(params)
            tvDay.gravity = Gravity.CENTER
            tvDay.text = resources.getTextArray(R.array.arrayWeekdays)[i]
            if (days.contains(i.toString())) {
                tvDay.setBackgroundResource(R.drawable.daysselected)
            } else {
                tvDay.setBackgroundResource(R.drawable.daysunselected)
            }
            tvDay.setTextColor(resources.getColor(R.color.color_white))
            tvDay.textSize = 12f
            // The view id equals the weekday index, which the click handler matches against days.
            tvDay.id = i
            tvDay.setOnClickListener {
                // days changes by index string, while the database is updated by the chip's day
                // name with "false" or "true".
                if (days.contains(tvDay.id.toString())) {
                    tvDay.setBackgroundResource(R.drawable.daysunselected)
                    days.remove(tvDay.id.toString())
                    Log.d(TAG, "onClick: $days")
                    deleteEntry(tvDay.text.toString(),"false")


                } else {
                    tvDay.setBackgroundResource(R.drawable.daysselected)
                    days.add(tvDay.id.toString())
                    Log.d(TAG, "onClick: $days")
                    deleteEntry(tvDay.text.toString(),"true")


                }
                // Stores the list's string form, e.g. "[0, 3]".
                BelremexApp.prefObj.selectedDays=days.toString()
                notifyadpter()
            }
            try {
                // Runs once per chip, so each call rebuilds the adapter seven times.
                notifyadpter()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ll_days.addView(tvDay)
        }
    }


    // Sets one day's flag for the current camera through updateDay; nothing is removed here.
    private fun deleteEntry(day: String, flag: String) {
        val dbh = DataBaseHelper(this)
        val onecamid = vObjectSetting!!.beanCamera.deviceid
        dbh.updateDay(onecamid, day,flag)
    }

    private fun getDaysFromDatabase() {
        val dbh = DataBaseHelper(this)
        val onecamid = vObjectSetting!!.beanCamera.deviceid
        val cur = dbh.fetchDaysByCamID(onecamid)
        cur.moveToFirst()
        if (cur.count != 0) {
            while (!cur.isAfterLast) {
                val array = resources.getTextArray(R.array.arrayWeekdays)
                // Column 0 holds a day name, mapped to its array index; a name not in the array
                // gives "-1", which matches no chip.
                val pos = array.indexOf(cur.getString(0))
                if (!days.contains(pos.toString())) {
                    days.add(pos.toString())
                }
                cur.moveToNext()
            }

        }
        addDaysView()
        checkTimeValidation()
    }

    // Checks whether a fixed time lies between two fixed times and logs the result
    private fun checkTimeValidation() {
        // With these values 15:00:00 is after 14:49:00 and before 20:11:13, so entre is true and
        // the message is logged on each call.
        try {
            val date1 = SimpleDateFormat("HH:mm:ss").parse("20:11:13")
            val calendar1 = Calendar.getInstance()
            calendar1.time = date1

            val date2 = SimpleDateFormat("HH:mm:ss").parse("14:49:00")
            val calendar2 = Calendar.getInstance()
            calendar2.time = date2

            val date3 = SimpleDateFormat("HH:mm:ss").parse("15:00:00")
            val calendar3 = Calendar.getInstance()
            calendar3.time = date3

            val date4 = calendar3.time
            val entre = date4.after(calendar2.time) && date4.before(calendar1.time)
            if (entre == true) {
                Log.d("System out", "Time truuuueweee")
            }

        } catch (e: ParseException) {

            e.printStackTrace()
        }

    }


    fun notifyadpter() {
        // String sorting matches numeric order because each index is one digit, e.g. ["5", "0",
        // "3"] becomes ["0", "3", "5"].
        days.sort()
        // A new adapter is set on each call over the same days list; the cast holds because days
        // is created as an ArrayList.
        val `is` = AdapterSelectedDays(days as ArrayList<String>, this@CamAlertSettings, vObjectSetting)

        val lsSelectedDays: ListView = findViewById(R.id.lsSelectedDays)
        lsSelectedDays.adapter = `is`
    }
}
