/*
 * Rebinds listView to a new CustomAdapter over the shared list, so the screen shows whatever the
 * list holds when this runs, such as the empty list right after a refresh.
 */
package com.alnoVo.activity

import android.util.Log
import android.widget.ListView
import com.belremex.R
import com.alnoVo.adapter.CustomAdapter

class RefreshRunnable(private val listener: RefreshClickListener) : Runnable {
    override fun run() {
        Log.d("System out", "1.................")
        val listView = listener.activity.findViewById<ListView>(R.id.listView)
        listView.adapter = CustomAdapter(listener.activity, CameraListingActivity.list)
    }
}
