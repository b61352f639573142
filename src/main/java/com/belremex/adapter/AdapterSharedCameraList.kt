/*
 * Lists shared cameras as tappable tiles, filters them by name prefix, and opens the shared player
 * for the tapped camera. getFilter copies camList into mOriginalValues the first time it runs and
 * builds each result from that copy; publishResults swaps the result in as camList and redraws.
 * onBindViewHolder loads a thumbnail from external storage by shareDeviceId, and a tap hands the
 * camera to the VmuktiObject instance before starting ActivitySharedPlayer.
 */
package com.belremex.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BeanClasses.DialogShareBean
import com.belremex.R
import com.belremex.activity.ActivitySharedPlayer
import com.belremex.utils.VmuktiObject
import java.io.File

class AdapterSharedCameraList(
    var camList: ArrayList<DialogShareBean>,
    val activity: Activity
) :

    RecyclerView.Adapter<AdapterSharedCameraList.camListViewHolder>(), Filterable {

    /**
     * Null until the first filter pass; after that it holds the full list and is never reset, so
     * an empty constraint restores every camera even after camList was narrowed.
     */
    private var mOriginalValues: ArrayList<DialogShareBean>? = null
    private val vObject = VmuktiObject.getInstance(activity)

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Case-insensitive prefix match on cameraname: "ca" keeps "Camera 1" and drops "Front
             * Cam". An empty constraint returns the copied list itself rather than a new one.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()

                val filterResults = FilterResults()

                val tempList: ArrayList<DialogShareBean> = ArrayList()

                if (mOriginalValues == null) {
                    mOriginalValues = ArrayList(camList)
                }

                if (constraint.isEmpty()) {
                    filterResults.count = mOriginalValues!!.size
                    filterResults.values = mOriginalValues

                } else {

                    for (i in 0 until mOriginalValues!!.size) {

                        if (mOriginalValues!![i].cameraname.toLowerCase()
                                .startsWith(constraint.toString().toLowerCase())
                        ) {
                            tempList.add(mOriginalValues!![i])
                        }
                    }
                    filterResults.count = tempList.size
                    filterResults.values = tempList

                }
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                Log.d("System out", "publishResults: ${(filterResults.values as ArrayList<*>).size}")
                // The unchecked cast holds because performFiltering only stores an ArrayList of
                // DialogShareBean in values.
                camList = filterResults.values as ArrayList<DialogShareBean>
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): camListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cameras, parent, false)
        return camListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return camList.size
    }

    override fun onBindViewHolder(holder: camListViewHolder, position: Int) {

        val bean = camList[position]

        holder.tv_cam_name.text = bean.cameraname
        Log.d(
            "System out",
            "Image Path: " + Environment.getExternalStorageDirectory().toString() + "/Belremex/" + bean.shareDeviceId + ".jpg"
        )
        // The thumbnail is looked up as <external storage>/Belremex/<shareDeviceId>.jpg. If the
        // file is missing, the placeholder is shown.
        val path =
            Environment.getExternalStorageDirectory().toString() + "/Belremex/" + bean.shareDeviceId + ".jpg"

        val f = File(path)
        if (path.isNotEmpty())
            if (f.exists()) {
                // decodeFile returns null for a file it cannot decode, which also falls back to
                // the placeholder.
                val myBitmap: Bitmap? = BitmapFactory.decodeFile(f.absolutePath)
                if (myBitmap != null) holder.iv_img_cam.setImageBitmap(myBitmap)
                else holder.iv_img_cam.setImageResource(R.drawable.ic_cam_placeholde)
            } else {
                holder.iv_img_cam.setImageResource(R.drawable.ic_cam_placeholde)
            }


        holder.rl_hoverClick.setOnClickListener {

            // Setting shareBeanCamera and clearing beanCamera leaves only the shared camera set on
            // the instance when ActivitySharedPlayer starts.
            vObject.shareBeanCamera = bean
            vObject.beanCamera = null

            val intent = Intent(activity, ActivitySharedPlayer::class.java)
            activity.startActivity(intent)
            // Zero for both animations starts the player with no transition.
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Looks up the tile's views once per holder; onBindViewHolder uses the name text, the
     * thumbnail and the click area.
     */
    class camListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ll_cams = itemView.findViewById<LinearLayout>(R.id.ll_cams)
        val rl_hoverClick = itemView.findViewById<RelativeLayout>(R.id.rl_hoverClick)
        val tv_cam_name = itemView.findViewById<TextView>(R.id.tv_cam_name)
        val iv_img_cam = itemView.findViewById<ImageView>(R.id.iv_img_cam)
        val iv_status = itemView.findViewById<ImageView>(R.id.iv_status)
    }
}
