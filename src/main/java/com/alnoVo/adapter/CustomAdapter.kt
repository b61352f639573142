/*
 * Lists cameras as one text row each, showing the UUID or the IP address when the UUID is empty.
 * The adapter keeps the caller's own list, so after the caller changes it, updateAdapter makes the
 * list view redraw with the new contents.
 */
package com.alnoVo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.belremex.R
import com.alnoVo.activity.CameraListingActivity
import com.alnoVo.beanClasses.Camerabean

import java.util.ArrayList

class CustomAdapter(mainActivity: CameraListingActivity, private val result: ArrayList<Camerabean>) : BaseAdapter() {
    internal lateinit var context: Context

    init {
        context = mainActivity
        // The inflater lives in the companion object, so all instances share it and each new
        // adapter replaces it.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return result.size

    }

    /**
     * Returns the position itself, not the Camerabean at that position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class Holder {
        internal lateinit var uid: TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = Holder()
        val rowView: View
        // A new row is inflated on every call; convertView is not reused and the Holder is not
        // attached to the row.
        rowView = inflater!!.inflate(R.layout.listview_item, null)
        holder.uid = rowView.findViewById(R.id.textuid) as TextView
        // Show the IP address when the camera has no UUID
        if (result[position].uuid.isEmpty()) {
            holder.uid.setText(result[position].ip)
        } else {
            holder.uid.setText(result[position].uuid)
        }

        return rowView
    }

    /**
     * Call after changing the list given to the constructor; getCount reads its size on each
     * refresh.
     */
    fun updateAdapter() {
        notifyDataSetChanged()
    }

    companion object {
        private var inflater: LayoutInflater? = null
    }
}
