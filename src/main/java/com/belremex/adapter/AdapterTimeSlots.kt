/*
 * Shows the time-slot strings for one camera and day, each row with a slot label and a delete
 * icon; tapping either opens a shared confirmation dialog. On confirm, the slot is removed through
 * DataBaseHelper, the list is rebuilt from fetchSlotsByDay, and both this adapter and the hosting
 * CamAlertSettings are asked to refresh. The items list passed in is the one the ArrayAdapter
 * displays, so clearing and refilling it changes the rows shown.
 */
package com.belremex.adapter

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belremex.BeanClasses.AlertSlotsBean
import com.belremex.R
import com.belremex.activity.CamAlertSettings
import com.belremex.helper.DataBaseHelper

class AdapterTimeSlots(public var items: ArrayList<String>, context: Context, public var day: String, public var camID: String) :
	ArrayAdapter<String>(context, R.layout.layout_timeslots, items) {
	/**
	 * One dialog serves every row, so createDialog resets its content and listeners on each call.
	 */
	val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var holder: AdapterTimeSlotsViewHolder
		var convertViewtmp = convertView
		// Rows are inflated only when no recycled view is given; the holder is kept as the view
		// tag so reused rows skip the view lookups.
		if (convertViewtmp == null) {
			convertViewtmp = LayoutInflater.from(context).inflate(R.layout.layout_timeslots, parent, false)
			holder = AdapterTimeSlotsViewHolder()
			holder.tvslots = convertViewtmp.findViewById(R.id.tvslots) as TextView
			holder.ivdelete = convertViewtmp.findViewById(R.id.ivdelete) as ImageView
			holder.tvslots.id = position
			holder.ivdelete.id = position
			convertViewtmp.setTag(holder)
		} else {
			holder = convertViewtmp.getTag() as AdapterTimeSlots.AdapterTimeSlotsViewHolder
		}
		holder.tvslots.setText(getItem(position))
		// Listeners are set on every bind, so a recycled row acts on the slot it now shows. This
		// handler takes the first child of the icon's parent as the slot TextView, so the row
		// layout must keep that order.
		holder.ivdelete.setOnClickListener { v ->
			val textView = (v.parent as ViewGroup).getChildAt(0) as TextView
			createDialog(textView.text.toString())
		}
		holder.tvslots.setOnClickListener { v -> createDialog(holder.tvslots.text.toString()) }
		return convertViewtmp!!
	}

	/**
	 * Create delete alert dialog
	 * @param slot time slot which we selected to delete
	 */
	fun createDialog(slot: String) {
		try {
			dialog.setContentView(R.layout.layout_cust_dialog)
			dialog.setCancelable(true)
			val tv_header_text = dialog.findViewById(R.id.tv_header_text) as TextView
			val tv_ok = dialog.findViewById(R.id.tv_ok) as TextView
			val tv_cencel = dialog.findViewById(R.id.tv_cencel) as TextView
			tv_cencel.setVisibility(View.VISIBLE)
			tv_header_text.setText("Are you sure? you want to delete this slot?")
			tv_ok.setOnClickListener {
				dialog.dismiss()
				val dataBaseHelper = DataBaseHelper(getContext())
				val isDeleted = dataBaseHelper.deleteItem(camID, day, slot)
				Log.d("System out", "Item size" + items.size)
				// Only a return of 1 from deleteItem rebuilds the list; otherwise items stay as
				// they were, yet both refresh calls below still run.
				if (isDeleted == 1) {
					items.clear()
					val getSlotsList = dataBaseHelper.fetchSlotsByDay(camID, day)
					getSlotsList.moveToFirst()
					val alertSlotsBean = AlertSlotsBean()
					if (getSlotsList.getCount() != 0) {
						while (!getSlotsList.isAfterLast()) {
							// Column index 2 of each cursor row is read as the slot text; an empty
							// cursor leaves items empty.
							items.add(getSlotsList.getString(2))
							getSlotsList.moveToNext()
						}
					}
				}
				// The next line casts the adapter's context, so the adapter must be built with a
				// CamAlertSettings context.
				notifyDataSetChanged()
				(getContext() as CamAlertSettings).notifyadpter()
			}
			tv_cencel.setOnClickListener { view ->
				dialog.dismiss()
			}
			// The check keeps show from being called again while the dialog is already open.
			if (!dialog.isShowing()) {
				dialog.show()
			}
		} catch (mye: Exception) {
		}

	}

	private class AdapterTimeSlotsViewHolder {
		internal lateinit var tvslots: TextView
		internal lateinit var ivdelete: ImageView

	}
}
