package com.belremex.activity

import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.MediaController
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.VmuktiMethodLib
import com.belremex.utils.VmuktiObject
import java.io.File

class HistoryPlayerActivityHLS : BaseActivity() {

    private lateinit var videoFileName: Array<String?>
    private lateinit var videoSummaryFileName: Array<String?>
    private lateinit var alertList: Array<String>

    lateinit var lay_clip_video: LinearLayout
    lateinit var lay_summary_video: LinearLayout
    lateinit var lst_motion_alert: ListView
    lateinit var lst_video_clip: ListView
    lateinit var lst_video_summary: ListView

    @get:JvmName("getMediaController_2")
    lateinit var mediaController: MediaController

    private var dialogListItemShare: Dialog? = null

    private var dateStr: String? = null
    internal lateinit var beanCamera: CameraBean

    /**
     * This runs while the activity is being constructed, before any lifecycle callback. The
     * binders and the play handler fetch the instance again before using it.
     */
    private var vObject = VmuktiObject.getInstance(this)

    internal var clickOkOnListItemCancel: View.OnClickListener = View.OnClickListener { dialogListItemShare!!.dismiss() }

    internal var clickOkOnListItemPlay: View.OnClickListener = View.OnClickListener {
        val intent: Intent
        try {
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            // If this lookup fails, beanCamera keeps its earlier value. If it was never set,
            // reading deviceid below throws.
            beanCamera = vObject.beanCamera
        } catch (ignored: Exception) {
        }

        if (dialogListItemShare != null) {
            dialogListItemShare!!.dismiss()
        }
        // playlink is cleared before every launch so a path from an earlier play never carries
        // over into a 102 or other launch.
        VmuktiMethodLib.playlink = ""
        if (dlg_token == 101) {
            // Only the 101 branch sets playlink to a downloaded clip; the other branches open
            // PlayerActivity with playlink left as the empty string set just above. indexForPlay
            // must index the reversed videoFileName, the same order the list view shows.
            val fileName = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/"+beanCamera.deviceid+"/" + videoFileName[indexForPlay]
            VmuktiMethodLib.playlink = fileName
            intent = Intent(baseContext, PlayerActivity::class.java)
        } else if (dlg_token == 102) {
            intent = Intent(baseContext, PlayerActivity::class.java)
        } else {
            intent = Intent(baseContext, PlayerActivity::class.java)
        }
        startActivity(intent)
    }

    internal var clickOkOnListItemDelete: View.OnClickListener = View.OnClickListener {
        if (dialogListItemShare != null) {
            dialogListItemShare!!.dismiss()
        }

        if (dlg_token == 101) {
            createDialogForWhenDebug(getString(R.string.are_you_sure_to_delete_this_file))
        } else if (dlg_token == 102) {
            createDialogForWhenDebug(getString(R.string.are_you_sure_to_delete_this_file))
        }
    }

    internal var clickOnDlgComFormOK: View.OnClickListener = View.OnClickListener {
    }

    internal var clickOnDlgConformCancel: View.OnClickListener = View.OnClickListener {
    }

    // Removes the camera's download folder once it holds no more files
    private fun SharingFolderNotVideoOnRemove(){

        try {
            val MyPath: String

            vObject =   VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceid=vObject.getBeanCamera().getDeviceid()

             MyPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/"+deviceid+"/"
            val videoFolder = File(MyPath)
            if (videoFolder.exists()) {

                val listFile = videoFolder.listFiles()

                // listFiles() returns null if the path is not a directory or cannot be read. In
                // that case the !! throws and the catch ignores it. File.delete() only removes an
                // empty directory, so this check matches that rule.
                if (listFile!!.isEmpty()) {

                    videoFolder.delete()

                }
            }
        }catch (e:Exception){

        }


    }

    internal var clickOnListItemShare: View.OnClickListener = View.OnClickListener {
    }

    private fun bindSummaryListView() {


        try {
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceid=vObject.getBeanCamera().getDeviceid()
            val MyPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/"+deviceid+"/"
            val videoFolder = File(MyPath)
            var listFile: Array<File> ? = null

            if (videoFolder.exists()) {
                listFile = videoFolder.listFiles()
                if (listFile!!.size > 0) {
                    videoSummaryFileName = arrayOfNulls(listFile.size)

                    // Entries that are not files stay null; the index advances for every entry
                    var i = 0
                    // The folder is listed a second time here, so its contents can differ from the
                    // first listing that sized the array. The break stops the loop once the array
                    // is full.
                    for (file in videoFolder.listFiles()!!) {
                        if (file.isFile) {
                            videoSummaryFileName[i] = file.name
                        }
                        i++
                        if (i == listFile.size) break
                    }
                    // Reversing shows the listing in the opposite order to listFiles(). Null slots
                    // for non-file entries move along with the names and are handed to the adapter
                    // as they are.
                    val list = videoSummaryFileName.toMutableList()

                    list.reverse()
                    videoSummaryFileName = list.toTypedArray()


                    try {
                        val itemsAdapter = ArrayAdapter(this@HistoryPlayerActivityHLS, R.layout.listtextcenter, R.id.textItem, videoSummaryFileName)

                        lst_video_summary.setAdapter(itemsAdapter)
                    } catch (e: Exception) {
                    }

                } else {
                    try {
                        lst_video_summary.setAdapter(null)
                    } catch (e: Exception) {

                    }


                }
            } else {
                try {
                    lst_video_summary.setAdapter(null)
                } catch (e: Exception) {

                }


            }

            // Clicking the summary tab runs whatever that tab's click handler does, for both
            // filled and empty lists.
            lay_summary_video.performClick()
        } catch (e: Exception) {

        }

    }

    private fun bindMotionAlertListview() {
        val dbh = DataBaseHelper(this@HistoryPlayerActivityHLS)
        // dateStr must be set before this call, or the !! throws. Unlike the other binders, this
        // one has no surrounding try, so a failure here reaches the caller.
        val list =  dbh.fetchNotificationList(beanCamera.deviceid, dateStr!!)

        // An entry is made for each notification, formatted as its text followed by " at " and its
        // time.
        alertList = Array(list.size) { "" }
        for (i in list.indices) {
            alertList[i] = list[i].notificationText + " at " + list[i].notificationTime
        }
        try {
            val itemsAdapterAlert = ArrayAdapter(this@HistoryPlayerActivityHLS, R.layout.listtextcenter, R.id.textItem, alertList)
            lst_motion_alert.setAdapter(itemsAdapterAlert)
        } catch (e: Exception) {
        }


    }

    private fun bindListView() {


        try {
            // The array is reset first, so videoFileName is never left uninitialised. If anything
            // below throws, the old array is replaced by an empty one.
            videoFileName = arrayOf()

            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceid=vObject.getBeanCamera().getDeviceid()
            val MyPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/"+deviceid+"/"
            val videoFolder = File(MyPath)
             var listFile: Array<File> ? = null

            if (videoFolder.exists()) {
                listFile = videoFolder.listFiles()
                if (listFile!!.size > 0) {
                    videoFileName = arrayOfNulls(listFile.size)
                    try {
                        // Each pass lists the folder again. If an entry is added during the loop,
                        // index i runs past the array and the catch below ends the loop, keeping
                        // whatever names were filled in so far.
                        for (i in videoFolder.listFiles()!!.indices) {
                            val file = videoFolder.listFiles()!![i]
                            if (file.isFile) {
                                videoFileName[i] = file.name
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The reversed order is what the list view shows and what the play handler
                    // indexes into.
                    val list = videoFileName.toMutableList()

                    list.reverse()
                    videoFileName = list.toTypedArray()
                    try {
                        val itemsAdapter = ArrayAdapter(this@HistoryPlayerActivityHLS, R.layout.listtextcenter, R.id.textItem, videoFileName)
                        lst_video_clip.setAdapter(itemsAdapter)
                    } catch (e: Exception) {
                    }




                } else {
                    try {
                        lst_video_clip.setAdapter(null)
                    } catch (e: Exception) {
                    }

                }
            } else {
                try {
                    lst_video_clip.setAdapter(null)
                } catch (e: Exception) {
                }

            }

            // Clicking the clip tab runs its handler in every case, including an empty or missing
            // folder.
            lay_clip_video.performClick()
        } catch (e: Exception) {
        }

    }

    fun createDialogListFromShare(message: String?) {

        try {
            // Each call builds a new dialog and replaces the reference, so the old one can no
            // longer be dismissed through this field.
            dialogListItemShare = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialogListItemShare!!.setContentView(R.layout.layout_dialog_sharevideo)
            dialogListItemShare!!.setCancelable(true)
            // The content view must be set before initDialogListFromShare runs, because it looks
            // up the dialog's views. A null message throws and the dialog is never shown.
            initDialogListFromShare(message!!)
            if (!dialogListItemShare!!.isShowing)
                dialogListItemShare!!.show()
        } catch (e: Exception) {
        }

    }

    private fun initDialogListFromShare(message: String) {

        try {
            val txt_dialog_item_name = dialogListItemShare!!.findViewById<View>(R.id.tv_item_name) as TextView
            val txt_share = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_share) as TextView
            val txt_delete = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_delete) as TextView
            val txt_cancel = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_cancel) as TextView
            val txt_play_dialog = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_play) as TextView


            txt_dialog_item_name.text = message


            // Share, delete, cancel and play all act on whichever dialog dialogListItemShare
            // points to at the time of the click.
            txt_share.setOnClickListener(clickOnListItemShare)

            txt_delete.setOnClickListener(clickOkOnListItemDelete)

            txt_cancel.setOnClickListener(clickOkOnListItemCancel)

            txt_play_dialog.setOnClickListener(clickOkOnListItemPlay)


        } catch (e: Exception) {

        }
    }
}
