/*
 * Refresh handler: it clears isRunning and the shared list, posts RefreshRunnable to rebind the
 * emptied list, then calls searchCamera to scan again.
 */
package com.alnoVo.activity

import android.view.View

class RefreshClickListener(val activity: CameraListingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.isRunning = false
        CameraListingActivity.list.clear()
        activity.runOnUiThread(RefreshRunnable(this))
        activity.searchCamera()
    }

}
