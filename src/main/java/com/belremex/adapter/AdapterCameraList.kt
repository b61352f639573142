/*
 * Displays cameras as RecyclerView rows with each camera's name, a stored snapshot or placeholder,
 * and a blinking online or offline status icon, and opens a live stream screen when a row is
 * tapped. Filtering keeps a full copy of the list, matches camera names by case-insensitive
 * prefix, and swaps the matches into camList before refreshing the rows. A tap stores the chosen
 * bean in the shared VmuktiObject and its row position in HomeFragment.selectedPosition, then
 * starts the 360 or the regular stream activity depending on the bean's is360 flag.
 */
package com.belremex.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.activity.Live360StreamActivity
import com.belremex.activity.LiveStreamActivity
import com.belremex.fragments.HomeFragment
import com.belremex.utils.VmuktiObject

import java.io.File

class AdapterCameraList(var camList: ArrayList<CameraBean>, val activity: Activity) :
    RecyclerView.Adapter<AdapterCameraList.camListViewHolder>(), Filterable {

    private val vObject = VmuktiObject.getInstance(activity)
    /**
     * Full, unfiltered list, copied from camList the first time filtering runs; later filters
     * search this copy rather than the already narrowed camList.
     */
    private var mOriginalValues: ArrayList<CameraBean>? = null

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val oReturn = FilterResults()
                val results: ArrayList<CameraBean> = ArrayList()
                if (mOriginalValues == null)
                    mOriginalValues = ArrayList(camList)
                // An empty query hands back the saved list object itself, so after publishing,
                // camList and mOriginalValues are the same instance.
                if (constraint.isEmpty()) {
                    oReturn.count = mOriginalValues!!.size
                    oReturn.values = mOriginalValues
                } else {
                    for (i in 0 until mOriginalValues!!.size)
                        // Only the start of the name is compared, so the query "gate" matches
                        // "Gate 2" but not "Main Gate".
                        if (mOriginalValues!![i].cameraname.toLowerCase().startsWith(constraint.toString().toLowerCase()))
                            results.add(mOriginalValues!![i])
                    oReturn.count = results.size
                    oReturn.values = results
                }
                return oReturn
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                Log.d("System out", "publishResults: " + (results.values as ArrayList<*>).size)
                // getItemCount and onBindViewHolder both read camList, so replacing it before
                // notifyDataSetChanged is what makes the visible rows follow the filter.
                camList = results.values as ArrayList<CameraBean>
                notifyDataSetChanged()
            }
        }
    }

    class camListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val  ll_cams:LinearLayout=itemView.findViewById(R.id.ll_cams)
        val rl_hoverClick: RelativeLayout = itemView.findViewById(R.id.rl_hoverClick)
        val tv_cam_name: TextView = itemView.findViewById(R.id.tv_cam_name)
        val iv_img_cam: ImageView = itemView.findViewById(R.id.iv_img_cam)
        val iv_status: ImageView = itemView.findViewById(R.id.iv_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            camListViewHolder =
        camListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cameras, parent, false))

    override fun getItemCount(): Int {
        return camList.size
    }

    override fun onBindViewHolder(holder: camListViewHolder, position: Int) {
        val bean: CameraBean = camList[position]

        holder.tv_cam_name.text = bean.cameraname
        // The row's position is stored as the clickable view's id so the click handler can read it
        // back; after filtering this is the position in the filtered list.
        holder.rl_hoverClick.id = position
        Log.d(
            "System out",
            "Image Path: " + Environment.getExternalStorageDirectory().toString() + "/" + "Belremex" + "/" + bean.getDeviceid() + "" + ".jpg"
        )
        // For device id cam1 this becomes the external storage root followed by
        // /Belremex/cam1.jpg.
        var imgPath: String =
            Environment.getExternalStorageDirectory().toString() + "/" + "Belremex" + "/" + bean.getDeviceid() + "" + ".jpg"

        val imgFile = File(imgPath)

        // When no snapshot (.jpg) exists for the device id under the Belremex folder, the placeholder is shown.
        if(imgPath.isNotEmpty()){
            if (imgFile.exists()) {
                val bitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                holder.iv_img_cam.setImageBitmap(bitmap)
            }else   {
                holder.iv_img_cam.setImageResource(R.drawable.ic_cam_placeholde)
            }
        }

        if (bean.isDeviceStatus) {
            holder.iv_status.setImageResource(R.drawable.online_status)

            // Fades the status icon from invisible to fully visible over 1000 ms after a 20 ms
            // delay, then reverses and repeats indefinitely, giving a blinking effect.
            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.duration = 1000

            anim.startOffset = 20
            anim.repeatMode = Animation.REVERSE
            anim.repeatCount = Animation.INFINITE
            holder.iv_status.startAnimation(anim)

        } else {
            holder.iv_status.setImageResource(R.drawable.offline_status)

        }

        holder.rl_hoverClick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The bean captured for this row is stored in the shared VmuktiObject before the
                // stream activity starts.
                vObject.beanCamera = bean
                HomeFragment.selectedPosition = view.id
                var intent: Intent
                Log.e("Demo status ", "" + vObject.beanCamera.getDemoFrag())
                if(vObject.beanCamera.is360){
                    intent =
                        Intent(activity, Live360StreamActivity::class.java);
                }
                else
                {
                    intent =
                        Intent(activity, LiveStreamActivity::class.java);
                }
                // The device id is also passed to the stream activity as the uuid extra.
                intent.putExtra("uuid", vObject.beanCamera.deviceid)
                activity.startActivity(intent)

                // Passing 0 for both the enter and exit animations switches off the transition
                // animation for this activity change.
                activity.overridePendingTransition(0, 0)
            }

        })

    }

}
