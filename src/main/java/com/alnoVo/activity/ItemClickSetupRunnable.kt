/*
 * Attaches an ItemClickListener to the activity's listView, so it needs that view to exist
 * already.
 */
package com.alnoVo.activity

import android.widget.ListView
import com.belremex.R

class ItemClickSetupRunnable(val activity: CameraListingActivity) : Runnable {
    override fun run() {
        val listView = activity.findViewById<ListView>(R.id.listView)
        listView.onItemClickListener = ItemClickListener(this)
    }
}
