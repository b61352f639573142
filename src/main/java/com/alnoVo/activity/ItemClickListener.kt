/*
 * Opens LocalPlayerActivity for the tapped row, passing the UID, IP and camera type as cameraUid,
 * cameraIp and cameraType extras.
 */
package com.alnoVo.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView

class ItemClickListener(val listener: ItemClickSetupRunnable) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            // The position indexes the static list directly, so its order must match the adapter's
            // rows. Any exception here, such as an out-of-range index, is swallowed and nothing
            // opens.
            val uid = CameraListingActivity.list[position].uuid
            val ip = CameraListingActivity.list[position].ip
            val cameraType = CameraListingActivity.list[position].cameraType
            val intent = Intent(listener.activity, LocalPlayerActivity::class.java)
            intent.putExtra("cameraUid", uid)
            intent.putExtra("cameraIp", ip)
            intent.putExtra("cameraType", cameraType)
            listener.activity.startActivity(intent)
        } catch (e: Exception) {

        }

    }

}
