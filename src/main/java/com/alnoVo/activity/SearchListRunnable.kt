/*
 * Shows search results once a search has run. It binds listView to a CustomAdapter over the shared
 * list, hides the txtNoCam message and makes the list visible. The activity is reached through the
 * chain of runnables that led here, outer.delayRunnable.searchCameraRunnable.
 */
package com.alnoVo.activity

import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belremex.R
import com.alnoVo.adapter.CustomAdapter
import com.alnoVo.beanClasses.Camerabean

class SearchListRunnable(val outer: SearchCameraListCheckRunnable) : Runnable {
    override fun run() {
        Log.d("System out", "4.................")


            val seen = HashSet<String>()
            val good = ArrayList<Camerabean>()

            for (bean in CameraListingActivity.list) {
                if (seen.add(bean.uuid)) {   // add() returns true if not already in set
                    good.add(bean)
                }
            }



        val listView: ListView = outer.delayRunnable.searchCameraRunnable.activity.findViewById<View>(R.id.listView) as ListView
        listView.adapter = CustomAdapter(outer.delayRunnable.searchCameraRunnable.activity, CameraListingActivity.list)
        val textView: TextView = outer.delayRunnable.searchCameraRunnable.activity.findViewById<View>(R.id.txtNoCam) as TextView
        // INVISIBLE hides the no-camera message but keeps its layout space.
        textView.visibility = View.INVISIBLE
        outer.delayRunnable.searchCameraRunnable.activity.findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
    }
}
