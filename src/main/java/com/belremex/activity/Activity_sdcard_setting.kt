/*
 * Shows a remote device's SD card status from launch extras and lets the user walk its directory
 * tree and request a file download, all keyed by the uuid extra. Directory listings are requested
 * through BelremexApp.getList and come back through getListCallback, which parses the
 * comma-separated reply into a FileListAdapter. Tapping a directory extends the shared
 * totalFilePath and requests its listing, the bBack button trims the path back one level, and
 * tapping a name containing a dot offers to download it through requestToVideoPackets. Leaving
 * through the home button or system back disconnects and closes VMqttClient.mClient before
 * finishing.
 */
package com.belremex.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.R
import com.belremex.utils.DownloadedFileListActivity

import encoder.vmukti.provisioning.VMqttClient

import java.util.Timer
import java.util.TimerTask

import org.eclipse.paho.client.mqttv3.MqttException

class Activity_sdcard_setting : Activity() {
    companion object {
        /**
         * Held in the companion, so the browsing path outlives any one instance of this activity;
         * bGetList and the back-at-root case replace it with a new empty builder. After a
         * directory tap the path ends in a slash, e.g. "DCIM/100/".
         */
        var totalFilePath: StringBuilder = StringBuilder()
        var dialog: AlertDialog? = null
        var builder: AlertDialog.Builder? = null
        var connectionbuilder: AlertDialog.Builder? = null
        /**
         * The progress and alert dialogs live in the companion so code outside this activity can
         * reach and dismiss them; showProgress, showProgressDownloading and showAlert build the
         * instances.
         */
        var progressDoalog: ProgressDialog? = null
        var progressDoalogDownloading: ProgressDialog? = null
    }

    private var context: Context? = null
    private var sdStatus: String = ""
    private var sdSize: String = ""
    private var sdRemainingSize: String = ""
    private var application: BelremexApp? = null
    private var alertDialog: AlertDialog? = null

    private var Connectiondialog: AlertDialog? = null
    private var uuid: String = ""

    private fun initActionBar() {
        actionBar!!.setDisplayShowHomeEnabled(true)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setHomeButtonEnabled(true)
        actionBar!!.setDisplayShowTitleEnabled(true)
        actionBar!!.title = resources.getString(R.string.setting_sd_card_info)
        actionBar!!.setIcon(R.drawable.camera_small)
        actionBar!!.setBackgroundDrawable(
                ColorDrawable(Color.parseColor("#04A0E5")))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                try {
                    // Disconnect runs before close; an MqttException from either is only printed,
                    // and the activity still finishes.
                    VMqttClient.mClient!!.disconnect()
                    VMqttClient.mClient!!.close()
                } catch (e: MqttException) {
                    e.printStackTrace()
                }
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        try {
            VMqttClient.mClient!!.disconnect()
            VMqttClient.mClient!!.close()
        } catch (e: MqttException) {
            e.printStackTrace()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_sd_card)
        context = this@Activity_sdcard_setting
        // loadBundle must run before init, since init writes sdStatus, sdSize and sdRemainingSize
        // into the text views.
        loadBundle()
        init()
    }
    private var TAG : String = Activity_sdcard_setting::class.java.simpleName

    @SuppressLint("UseCompatLoadingForDrawables")
    fun init() {
        application = getApplication() as BelremexApp
        var rvFileList = findViewById<RecyclerView>(R.id.rvFiles)
        rvFileList.layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tvSdStatus).setText(sdStatus)
        findViewById<TextView>(R.id.tvSdSize).setText("$sdSize (MB) ")
        findViewById<TextView>(R.id.tvSdRemanSize).setText("$sdRemainingSize (MB) ")
        // Unlike the home and system back paths, this only finishes and leaves the MQTT client
        // connected.
        findViewById<ImageView>(R.id.iv_back_settings).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.bConnect).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Requests a fixed name and extension rather than anything picked from the list.
                application!!.requestToVideoPackets(uuid,"SampleVideo","mp4")
            }

        })
        findViewById<Button>(R.id.bBrowse).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val in1 =Intent(this@Activity_sdcard_setting,DownloadedFileListActivity::class.java);
                in1.putExtra("uuid", uuid)
                startActivity(in1)
            }
        })

        // for back button
        findViewById<Button>(R.id.bBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                Log.d("System out", "totalFilePath: $totalFilePath")

                if (totalFilePath.toString().isNotEmpty()) {
                    getFileType(totalFilePath.toString())

                    // Drops one trailing slash so that the last remaining slash separates the
                    // parent from the current directory. For example, "DCIM/100/" becomes
                    // "DCIM/100", the cut from index 4 leaves "DCIM", and that listing is
                    // requested.
                    if (totalFilePath.toString().substring(totalFilePath.toString().length - 1).equals("/", true)) {
                        totalFilePath.deleteCharAt(totalFilePath.toString().length - 1)
                    }

                    // With no slash left, the path named a top-level entry, e.g. "DCIM/" trimmed
                    // to "DCIM". The path is therefore reset and the root listing fetched.
                    if (!totalFilePath.toString().contains("/")) {
                        totalFilePath = StringBuilder()
                        application!!.getList(uuid, getListCallback, "")
                        return
                    }

                    if (totalFilePath.toString().contains("/")) {
                        totalFilePath.delete(totalFilePath.lastIndexOf("/", totalFilePath.length), totalFilePath.length)
                    }

                    // The path sent here has no trailing slash; the next item tap adds one back
                    // before appending the child name.
                    application!!.getList(uuid, getListCallback, totalFilePath.toString())
                    Log.e(TAG, "builder---> " + totalFilePath)

                    Log.d("System out", "totalFilePath: $totalFilePath")
                }
            }
        })
        // for get list button
        findViewById<Button>(R.id.bGetList).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                totalFilePath = StringBuilder()
                application!!.getList(uuid,getListCallback,"")
            }
        })
    }
    /**
     * Callback passed to getList. The reply string is the comma-separated directory listing that
     * getListCallback parses.
     */
    interface getListData{
        fun GetListData(list : String)
    }
    /**
     * Cancellation callback passed to cancelPacket; it only logs the reply.
     */
    var getcancelDownloading : getCancelDownloading = object : getCancelDownloading{
        override fun GetCancelDownloading(list: String) {
            Log.e(TAG, "Directory list in callback---> "+list)


        }

    }
    var getListCallback : getListData = object : getListData{
        override fun GetListData(list: String) {
            Log.e(TAG, "Directory list in callback---> "+list)
            // The reply is split on commas with any surrounding whitespace, and trailing empty
            // pieces are dropped. So "DCIM:0, clip.mp4:2048," yields two entries, "DCIM:0" and
            // "clip.mp4:2048".
            var filesList = list.split(Regex("\\s*,\\s*")).dropLastWhile { it.isEmpty() }.toTypedArray().copyOf().asList()
    // The adapter is swapped on the main thread, whatever thread delivers the callback.
    runOnUiThread {

        val filesAdapter: FileListAdapter? = FileListAdapter(filesList)

        findViewById<RecyclerView>(R.id.rvFiles).adapter = filesAdapter
    }

        }
    }
    /**
     * Each list entry is read as name:size. The part before the first colon is the name shown on
     * screen and used in paths.
     */
    inner class FileListAdapter(private val fileList : List<String>) : RecyclerView.Adapter<FileListAdapter.MyViewHolder>(){
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
            var tvFileName: TextView
            var tvFileSize : TextView
            internal var llTop : LinearLayout
            init {
                tvFileName = view.findViewById(R.id.tvFileName)
                tvFileSize = view.findViewById(R.id.tvFileSize)
                llTop = view.findViewById(R.id.llTop)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.file_list_item, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // For "clip.mp4:2048" the name is "clip.mp4" and the size "2048", which is shown with
            // the name recoloured. For "DCIM:0" the one-character size hides the size view and the
            // name keeps its default colour.
            val fileName = fileList[position].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val fileSize = fileList[position].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            holder.tvFileName.text = fileName
            if(fileSize.length == 1) {
                holder.tvFileSize.visibility = View.GONE
            } else {
                holder.tvFileSize.visibility = View.VISIBLE
                holder.tvFileSize.text = fileSize
                holder.tvFileName.setTextColor(resources.getColor(R.color.more_subtitle))
            }

            // The listener captures the position from this bind. The entry is trimmed before
            // splitting so that leading spaces left by the list parsing do not enter the path.
            holder.llTop.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val Value = fileList[position].trim().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

                    Log.d("System out", "Valueeeeeeeeeeeeee: $Value")

                    val cFile = getFileType(Value)

                    // The path is normalised before the tapped name is used. If its text contains
                    // a dot, it is cut back to its last slash; otherwise a missing trailing slash
                    // is added, as needed after bBack leaves "DCIM".
                    if (totalFilePath.toString().isNotEmpty()) {
                        if (getFileType(totalFilePath.toString()).isFile) {
                            totalFilePath.delete(totalFilePath.lastIndexOf("/", totalFilePath.length), totalFilePath.length)
                        } else {
                            if (!totalFilePath.toString().substring(totalFilePath.toString().length - 1).equals("/", true)) {
                                totalFilePath.append("/")
                            }
                        }
                    }

                    // A dot anywhere in the name counts as a file, so only such names prompt a
                    // download; every other name is treated as a directory.
                    if (cFile.isFile) {
                        Log.d("System out", "Value: $Value, Extension: ${cFile.extension}, UUID: $uuid")

                        val alertDialogBuilder = AlertDialog.Builder(this@Activity_sdcard_setting)
alertDialogBuilder.setMessage("Are you sure, you want to download this file?")
                        alertDialogBuilder.setPositiveButton("Yes",
        DialogInterface.OnClickListener { dialog, which ->
            application!!.requestToVideoPackets(uuid, Value, cFile.extension)

            // The download request has already been sent at this point. The progress and alert
            // dialogs are set up only if the client reports a connection at this moment.
            if (VMqttClient.mClient!!.isConnected) {
                showProgress()
                // showProgressDownloading and showAlert only build their dialogs and do not show
                // them; showProgress is the one displayed here.
                showProgressDownloading()
                showAlert()
            }

            // alertDialog holds the confirmation dialog created below, so both buttons dismiss the
            // dialog currently shown.
            alertDialog!!.dismiss()
        })
                        alertDialogBuilder.setNegativeButton("No",
                                DialogInterface.OnClickListener { dialog, which ->
                                    alertDialog!!.dismiss()
                                })


                        alertDialog = alertDialogBuilder.create()
                        alertDialog!!.show()
                    }
                    else{
                        // Each directory tap appends the name plus a slash, e.g. "DCIM/" and then
                        // "DCIM/100/", and requests that path's listing.
                        totalFilePath.append(Value).append("/")
                        application!!.getList(uuid,getListCallback, totalFilePath.toString())
                        Log.e(TAG, "builder---> "+totalFilePath)
                    }

                }

            })

        }

        override fun getItemCount(): Int {
            return fileList.size
        }
    }
    /**
     * Result holder for getFileType; extension stays empty for directories.
     */
    inner class CheckFileOrDirectory {
        internal var isFile = false
        internal var extension = ""
    }

    /**
     * Classifies a name by whether it contains a dot and takes the text after the last dot as the
     * extension. "clip.mp4" gives isFile true and "mp4", while "DCIM" gives false and an empty
     * extension.
     */
    fun getFileType(fileName: String): CheckFileOrDirectory {

        val fileType = CheckFileOrDirectory()

        if (fileName.contains(".")) {
            fileType.isFile = true
            fileType.extension = fileName.split("\\.".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()[fileName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
        } else {
            fileType.isFile = false
            fileType.extension = ""
        }

        return fileType
    }

    fun loadBundle(){
        // Each extra is required through !!, so a missing one throws. The catch then sets status
        // to "Error" and both sizes to "0", even if some were already read. Because uuid is read
        // last, it stays empty whenever the catch runs.
        try{
            sdRemainingSize = intent.getStringExtra("rSize")!!
            sdSize = intent.getStringExtra("size")!!
            sdStatus = intent.getStringExtra("status")!!
            uuid =  intent.getStringExtra("uuid")!!
        } catch (e: Exception){
            sdStatus = "Error"
            sdSize = "0"
            sdRemainingSize = "0"
            e.printStackTrace()
        }
    }

    ////////////////////////////////////////////////////video download//////////////////////////////////



    fun showAlert() {
        // The dialog is only created here and kept in the companion field dialog. Its Ok button
        // cancels the transfer, disconnects and closes the MQTT client, then requests the root
        // listing without resetting totalFilePath.
        builder = AlertDialog.Builder(this)
        builder!!.setTitle("Connection Error")
        builder!!.setMessage("Connection lost, please try again.")
        builder!!.setCancelable(false)
        builder!!.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                application!!.cancelPacket(uuid,getcancelDownloading)
                try {
                    VMqttClient.mClient!!.disconnect()
                    VMqttClient.mClient!!.close()
                } catch (e: MqttException) {
                    e.printStackTrace()
                }
                application!!.getList(uuid,getListCallback,"")
            }
        })
        dialog = builder!!.create()
    }
    @SuppressLint("ResourceType")
    private fun showConnectingAlert(message:String) {
        connectionbuilder = AlertDialog.Builder(this)
        connectionbuilder!!.setTitle("Connection")
        connectionbuilder!!.setMessage(message)
        connectionbuilder!!.setCancelable(false)
        Connectiondialog = connectionbuilder!!.create()
        Connectiondialog!!.show()

        val timer2 = Timer()
        timer2.schedule(object : TimerTask() {
            override fun run() {
                Connectiondialog!!.dismiss()
                timer2.cancel()
            }
        }, 5000) // dismiss after 5 seconds
    }

    @SuppressLint("SdCardPath")
    fun showProgress() {
        progressDoalog = ProgressDialog(context)
        // Max is 0 with the horizontal style. Cancel asks the application to cancel the packet
        // transfer through getcancelDownloading, then dismisses this dialog, printing any
        // exception.
        progressDoalog!!.max = 0
        progressDoalog!!.setMessage("Please Wait...")
        progressDoalog!!.setCancelable(false)
        progressDoalog!!.setTitle("Downloading File")
        progressDoalog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDoalog!!.setButton("Cancel",object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                try {
                    application!!.cancelPacket(uuid, getcancelDownloading)
                    progressDoalog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        progressDoalog!!.show()
    }

    fun showProgressDownloading() {
        // The spinner dialog is created and stored for later use; it is not shown here.
        progressDoalogDownloading = ProgressDialog(context)
        progressDoalogDownloading!!.setCancelable(false)
        progressDoalogDownloading!!.setTitle("Saving File")
        progressDoalogDownloading!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
    }

    /**
     * Callback shape passed to cancelPacket from showAlert and showProgress.
     */
    interface getCancelDownloading{
        fun GetCancelDownloading(message: String)
    }
}
