/*
 * Lists shared camera names, each with a delete icon. itemname and sharingID are parallel arrays
 * read at the same position, and tapping a row's icon hands that row's sharing ID to the
 * InterfaceDocSendInvite callback.
 */
package com.belremex.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belremex.R
import com.belremex.activity.InterfaceDocSendInvite

class CameraShareAdapter
(private val activity: Activity, private val itemname: Array<String>,
 private val sharingID: Array<String>, private val interfaceDocSendInvite: InterfaceDocSendInvite) : ArrayAdapter<String>(activity, R.layout.listviewsharecamera, itemname) {

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        // A fresh row is inflated on every call; the recycled view argument is not used.
        val rowView = inflater.inflate(R.layout.listviewsharecamera, null, true)
        val txttitle = rowView.findViewById<TextView>(R.id.lst_item_cam)
        val deleteIcon = rowView.findViewById<ImageView>(R.id.lst_del_icon)

        deleteIcon.setOnClickListener(object : View.OnClickListener {
            var s: String? = null

            // The ID is captured when the listener is built, so sharingID needs at least as many
            // entries as itemname.
            init {
                s = sharingID[position]
            }

            override fun onClick(v: View) {
                if (s != null)
                    interfaceDocSendInvite.methodDeleteShareCamClick(s!!)
            }
        })
        txttitle.text = itemname[position]
        return rowView
    }
}
