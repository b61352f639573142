/*
 * Shows one card per recording day from childData.listDataHeader and turns each yyyy-MM-dd header
 * into a localized label. onBindViewHolder parses the header and passes its millis to
 * getFormattedDate, which picks today, yesterday, same-year or older wording and uses getDay and
 * getMonth to swap English names for string resources. A tap cancels the caller's runnable on the
 * shared handler and asks InterfaceReleaseplayer to release the player. It then requests
 * recordings for that day and blocks further taps on that card for three seconds.
 */
package com.belremex.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.ChildData
import com.belremex.R
import com.belremex.activity.InterfaceReleaseplayer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * mcontext supplies colors and strings; handler and runnable come from the caller, and this
 * adapter only cancels that runnable, never posts it.
 */
class AdapterDayList(var mcontext: Activity, var childData: ChildData, var bean: CameraBean, val interfaceRelesePlayer: InterfaceReleaseplayer, val handler: Handler, val runnable: Runnable) : RecyclerView.Adapter<AdapterDayList.DaylistHolder>() {

    /**
     * Reassigned on every view creation and again on every tap, so it points to the holder most
     * recently created or tapped; reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var holderr: AdapterDayList.DaylistHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DaylistHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_day_list, parent, false)
        holderr = DaylistHolder(view)
        return holderr
    }

    override fun getItemCount(): Int {
        // One row per header string; nothing else in childData is read here.
        return childData.listDataHeader.size
    }

    override fun onBindViewHolder(holder: DaylistHolder, position: Int) {

        // Headers must be in yyyy-MM-dd form or parse throws ParseException; the Date it returns
        // is midnight of that day in the default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = sdf.parse(childData.listDataHeader[position])

        holder.tv_day_name.text = getFormattedDate(mcontext, date.time)

        holder.cardView.setOnClickListener {

            holderr = holder

            // Assumes the card's first child is the day TextView; any other view there makes this
            // cast throw ClassCastException.
            val item: TextView = holder.cardView.getChildAt(0) as TextView
            item.setTextColor(mcontext.resources.getColor(R.color.color_black))

            // Drops any pending run of the caller's runnable before the player is released and the
            // new day is requested.
            handler.removeCallbacks(runnable)
            interfaceRelesePlayer.relesePlayerrr()

            // The raw yyyy-MM-dd header is passed on, not the formatted label.
            interfaceRelesePlayer.getRecordingFromDate(childData.listDataHeader[position])
            // Only this card is disabled; other day cards stay clickable during the delay.
            holder.cardView.isClickable = false

            item.setTextColor(mcontext.resources.getColor(R.color.color_acc_gray))
            // Re-enable the card after a short delay to block repeated taps
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    holder.cardView.isClickable = true
                }
            }, 3000)
        }
    }

    class DaylistHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_day_name: TextView = itemView.findViewById(R.id.tv_day_name)
        var cardView: CardView = itemView.findViewById(R.id.cardView)

    }

    /**
     * Checks run in order: same calendar day as now, same day as yesterday, same year, then
     * anything else. For a header on the 5th of an earlier month this year, the third branch gives
     * the weekday resource, a comma, the month resource, then " 5 " and the year, with the leading
     * space coming from the " d yyyy" pattern.
     */
    fun getFormattedDate(context: Context, smsTimeInMilis: Long): String {
        val smsTime = Calendar.getInstance(Locale.US)
        smsTime.setTimeInMillis(smsTimeInMilis)

        val now = Calendar.getInstance(Locale.US)
        val yesterday = Calendar.getInstance(Locale.US)
        // Comparing YEAR as well as DAY_OF_YEAR lets yesterday match on the first day of a year,
        // when yesterday falls in the previous year.
        yesterday.add(Calendar.DATE, -1)
        val dateTimeFormatString = "MMMM dd yyyy, h:mm aa"
        if (now[Calendar.YEAR] == smsTime[Calendar.YEAR] && now[Calendar.DAY_OF_YEAR] == smsTime[Calendar.DAY_OF_YEAR]) {
            var mon: String = SimpleDateFormat("MMMM", Locale.US).format(smsTime.getTime()).toString()
            var year: String = SimpleDateFormat(" d yyyy", Locale.US).format(smsTime.getTime()).toString()

            return context.resources.getString(R.string.today) + ", " + getMonth(mon) + year


        } else if (yesterday[Calendar.YEAR] == smsTime[Calendar.YEAR] && yesterday[Calendar.DAY_OF_YEAR] == smsTime[Calendar.DAY_OF_YEAR]) {

            var mon: String = SimpleDateFormat("MMMM", Locale.US).format(smsTime.getTime()).toString()
            var year: String = SimpleDateFormat(" d yyyy", Locale.US).format(smsTime.getTime()).toString()

            return context.resources.getString(R.string.yesterday) + ", " + getMonth(mon) + year

        } else if (now[Calendar.YEAR] == smsTime[Calendar.YEAR]) {

            var day: String = SimpleDateFormat("EEEE", Locale.US).format(smsTime.getTime()).toString()
            var mon: String = SimpleDateFormat("MMMM", Locale.US).format(smsTime.getTime()).toString()
            var year: String = SimpleDateFormat(" d yyyy", Locale.US).format(smsTime.getTime()).toString()

            return getDay(day) + ", " + getMonth(mon) + year

        } else {
            // Only this branch keeps the Locale.US month name and adds a time; parsed headers are
            // midnight, so it shows 12:00 AM.
            return SimpleDateFormat(dateTimeFormatString, Locale.US).format(smsTime.getTime())
                .toString()
        }

    }

    /**
     * Maps a Locale.US weekday name to its string resource, ignoring case; a name that matches
     * none of the seven is left blank.
     */
    private fun getDay(day: String): String {

        var day_string: String = ""
        if (day.equals("Sunday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.sun)
        } else if (day.equals("Monday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.mon)
        } else if (day.equals("Tuesday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.tue)
        } else if (day.equals("Wednesday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.wed)
        } else if (day.equals("Thursday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.thu)
        } else if (day.equals("Friday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.fri)
        } else if (day.equals("Saturday", ignoreCase = true)) {
            day_string = mcontext.resources.getString(R.string.sat)
        }
        return day_string
    }

    /**
     * SimpleDateFormat with Locale.US and "MMMM" yields exactly these twelve English names, so
     * each call from getFormattedDate finds a match.
     */
    private fun getMonth(month: String): String {

        var month_string: String = ""
        if (month.equals("January", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.jan)
        } else if (month.equals("February", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.feb)
        } else if (month.equals("March", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.mar)
        } else if (month.equals("April", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.apr)
        } else if (month.equals("May", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.may)
        } else if (month.equals("June", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.jun)
        } else if (month.equals("July", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.jul)
        } else if (month.equals("August", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.aug)
        } else if (month.equals("September", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.sep)
        } else if (month.equals("October", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.oct)
        } else if (month.equals("November", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.nov)
        } else if (month.equals("December", ignoreCase = true)) {
            month_string = mcontext.resources.getString(R.string.dec)
        }
        return month_string;
    }

}
