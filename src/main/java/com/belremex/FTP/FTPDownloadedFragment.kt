/*
 * Lists the files kept in a per-device download folder on external storage and lets the user act
 * on one of them. A tap on a row stores the file name in selectedfile and opens an action dialog
 * labelled Play, Open or View, with Delete and Cancel. Every later handler reads selectedfile, so
 * a row tap must come first. Play opens FragmentFTPStreamPlayer, and Open and View pass the file
 * to another app through a view intent. Delete asks for confirmation, then rebuilds the list. The
 * fragment registers with FTPListActivity, which calls FTPDownloadFragmentReload to rescan the
 * folder.
 */
package com.belremex.FTP

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.belremex.R
import com.belremex.utils.VmuktiObject

import java.io.File

//For Download List Fragment
class FTPDownloadedFragment : Fragment(), FTPListActivity.FTPInterface {
    /**
     * Both tab buttons are sized in onCreateView to half of FTPListActivity.scrWidth minus one
     * pixel.
     */
    private var btn_download_ftp: Button? = null
    private var btn_download_download: Button? = null
    lateinit var listDetailsDownloaded: ListView
    private var txt_ftpdownload_novideo: TextView? = null
    private var vObject: VmuktiObject? = null
    /**
     * Holds the names in list-position order, so the item click can read videoFileName[pos]. Only
     * bindListView sets it, and only when the folder has entries.
     */
    lateinit var videoFileName: Array<String?>
    private var pDialog: ProgressDialog? = null
    private var dialogListItemShare: Dialog? = null
    lateinit var dialogExit: Dialog
    lateinit var dialogDownloadPlay: Dialog

    //dialog component
    lateinit var tv_title: TextView
    lateinit var tv_ok: TextView
    lateinit var tv_cancle: TextView

    //dialog component
    lateinit var tv_title1: TextView
    lateinit var tv_ok1: TextView
    lateinit var tv_cancle1: TextView

    /**
     * Set by the item click and read by gotoPlayer, viewImage, openTextFile and the delete
     * handler. Being lateinit, reading it before any row tap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedfile: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ftpdownloaded, container, false)

        listDetailsDownloaded = view.findViewById<View>(R.id.listViewDetailsOffline) as ListView
        txt_ftpdownload_novideo = view.findViewById<View>(R.id.txtFtpDownloadedView) as TextView
        // register this fragment for reload callbacks
        FTPListActivity.reloadFTPFragmentDownloaded(this)
        // for fixing width of ButonList
        btn_download_ftp = view.findViewById<View>(R.id.btndownloadpageftpView) as Button
        btn_download_download = view.findViewById<View>(R.id.btndownloadpagedownloadView) as Button
        // For example, with scrWidth 1080 each button gets 539 pixels, which leaves 2 pixels
        // between the two tabs.
        btn_download_ftp!!.layoutParams.width = FTPListActivity.scrWidth / 2 - 1
        btn_download_download!!.layoutParams.width = FTPListActivity.scrWidth / 2 - 1

        btn_download_ftp!!.setOnClickListener(clickOnFTP)
        // vObject must be set before bindListView, because the folder path is built from
        // vObject.beanCamera.deviceid.
        vObject = VmuktiObject.getInstance(activity)
        bindListView()//fill listview

        // Looks up the tapped name and picks the action label from its extension. Nothing happens
        // if the folder or the file no longer exists.
        listDetailsDownloaded.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view1, pos, id ->
            selectedfile = videoFileName[pos]!!
            val directory = File("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
            if (directory.isDirectory) {
                val fileToPlay = File("$directory/" + selectedfile)
                if (fileToPlay.exists()) {
                    // The checks run against the whole path text in this order, and the first
                    // match wins. A name that matches none of them opens no dialog.
                    if (fileToPlay.toString().contains(".avi") || fileToPlay.toString().contains(".mp4")) {
                        // These labels become the text of the dialog's action item, and
                        // clickOkOnListItemPlay compares against the same literals, so both places
                        // must stay in step.
                        createDialogListFromShare(selectedfile, "Play")
                    } else if (fileToPlay.toString().contains(".txt")) {
                        createDialogListFromShare(selectedfile, "Open")
                    } else if (fileToPlay.toString().contains(".jpg") || fileToPlay.toString().contains(".jpeg") || fileToPlay.toString().contains(".png")) {
                        createDialogListFromShare(selectedfile, "View")
                    }
                }
            }

        }//end of item click
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Left empty because only the downloaded list needs reloading in this fragment.
     */
    override fun FTPFragmentReload() {

    }

    /**
     * FTPListActivity calls this after the registration in onCreateView. It rebuilds the adapter
     * from what is currently on disk.
     */
    override fun FTPDownloadFragmentReload() {
        bindListView()
    }

    override fun BackButtonpressed() {
        // The back press closes the whole host activity, not just this page.
        activity!!.finish()
    }

    internal var clickOnFTP: View.OnClickListener = View.OnClickListener {
        // Moves the host pager to page 0, the other tab.
        FTPListActivity.mViewPager.currentItem = 0
    }

    /**
     * Scans the device folder and builds two parallel arrays, names and a flag of 1 for each
     * regular file. It then attaches an FTPListAdapter, or shows the "no video" text and clears
     * the adapter when the folder is missing or empty.
     */
    private fun bindListView() {
        val direct = File("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
        if (direct.isDirectory) {
            val listAllFiles = direct.listFiles()
            val ln = listAllFiles!!.size
            if (ln > 0) {
                val intArrImages = IntArray(ln)
                // Both arrays are sized by the total entry count. The index i advances for every
                // entry, so a non-file entry leaves a null name and a 0 flag at its position.
                videoFileName = arrayOfNulls(ln)
                var i = 0
                for (file in direct.listFiles()!!) {
                    if (file.isFile) {
                        videoFileName[i] = file.name
                        intArrImages[i] = 1

                    }
                    i++
                    if (i == ln)
                        break
                }

                if (videoFileName.size > 0) {
                    try {
                        txt_ftpdownload_novideo!!.visibility = View.GONE
                        val adapter = FTPListAdapter(activity!!.applicationContext, videoFileName, intArrImages)
                        listDetailsDownloaded.adapter = adapter
                    } catch (ex: Exception) {
                        txt_ftpdownload_novideo!!.visibility = View.VISIBLE
                        listDetailsDownloaded.adapter = null
                    }
                }
            } else {
                txt_ftpdownload_novideo!!.visibility = View.VISIBLE
                listDetailsDownloaded.adapter = null

            }
        } else {
            txt_ftpdownload_novideo!!.visibility = View.VISIBLE
            listDetailsDownloaded.adapter = null

        }
    }

    private fun showMessage(msg: String) {
        Toast.makeText(activity!!.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the absolute path of selectedfile and hands it to FragmentFTPStreamPlayer as the
     * "ftpvideopath" extra.
     */
    private fun gotoPlayer() {
        try {
            // vObject is fetched again if it is null, so this can run even if onCreateView did not
            // set it.
            if (vObject == null)
                vObject = VmuktiObject.getInstance(activity)
            val homeDirectory = File("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)

            val filepath = "$homeDirectory/$selectedfile"

            val videoPlayer = Intent(activity, FragmentFTPStreamPlayer::class.java)
            videoPlayer.putExtra("ftpvideopath", filepath)
            activity!!.startActivity(videoPlayer)
            // Plays a slide-in animation for the player screen.
            activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)

        } catch (ex: Exception) {

            ex.printStackTrace()
        }

    }

    /**
     * Builds a fresh translucent confirmation dialog each time it is called. Its OK button is
     * relabelled to play and shows the given title.
     */
    private fun createDialogForDownloadPlay(title: String) {
        dialogDownloadPlay = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialogDownloadPlay.setContentView(R.layout.layout_dialog)
        initDialogComponentConformDeleteFile(title)
        dialogDownloadPlay.show()
    }

    /**
     * Must run after setContentView, since it looks up the views of dialogDownloadPlay. It also
     * reassigns the tv_*1 fields on every call.
     */
    private fun initDialogComponentConformDeleteFile(title: String) {
        tv_title1 = dialogDownloadPlay.findViewById(R.id.tv_dlg_title) as TextView
        tv_ok1 = dialogDownloadPlay.findViewById(R.id.tv_dlg_ok) as TextView
        tv_cancle1 = dialogDownloadPlay.findViewById(R.id.tv_dlg_cancel) as TextView
        tv_title1.text = title

        tv_ok1.text = resources.getString(R.string.summary_alert_play)
        tv_ok1.setOnClickListener(clickOnDlgPlayOK1)
        tv_cancle1.setOnClickListener(clickOnDlgConformCancel1)
    }

    /**
     * Closes the confirmation first, then creates the device folder if it is missing, then starts
     * the player.
     */
    internal var clickOnDlgPlayOK1: View.OnClickListener = View.OnClickListener {
        dialogDownloadPlay.dismiss()
        try {
            val direct = File("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
            if (!direct.isDirectory) {
                direct.mkdirs()
            }
            val f1 = File("$direct/$selectedfile")
            gotoPlayer()

        } catch (e: Exception) {

        }
    }

    internal var clickOnDlgConformCancel1: View.OnClickListener = View.OnClickListener { dialogDownloadPlay.dismiss() }

    /**
     * Creates a new action dialog on every call and replaces the previous reference in
     * dialogListItemShare. Errors are swallowed, so a failure simply shows nothing.
     */
    fun createDialogListFromShare(message: String, option: String) {
        try {
            dialogListItemShare = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
            dialogListItemShare!!.setContentView(R.layout.layout_dialog_ftp)
            dialogListItemShare!!.setCancelable(true)
            initDialogListFromShare(message, option)
            if (!dialogListItemShare!!.isShowing)
                dialogListItemShare!!.show()
        } catch (e: Exception) {

        }

    }

    /**
     * The file name becomes the title and Option becomes the action item's label. Play, Delete and
     * Cancel each get their own listener.
     */
    private fun initDialogListFromShare(FileName: String, Option: String) {
        try {
            val ListFileTitle = dialogListItemShare!!.findViewById(R.id.tv_dlg_title_ftp) as TextView
            val ListItemDelete = dialogListItemShare!!.findViewById(R.id.tv_dlg_delete_ftp) as TextView
            val ListItemCancel = dialogListItemShare!!.findViewById(R.id.tv_dlg_cancel_ftp) as TextView
            val ListItemPlay = dialogListItemShare!!.findViewById(R.id.tv_dlg_play_ftp) as TextView
            ListFileTitle.text = FileName
            ListItemPlay.text = Option
            ListItemDelete.setOnClickListener(clickOkOnListItemDelete)
            ListItemCancel.setOnClickListener(clickOkOnListItemCancel)
            ListItemPlay.setOnClickListener(clickOkOnListItemPlay)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Closes the action dialog before opening the delete confirmation, so only one dialog is on
     * screen at a time.
     */
    internal var clickOkOnListItemDelete: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        createDialogForConformDeleteFile()
    }
    internal var clickOkOnListItemCancel: View.OnClickListener = View.OnClickListener { try {
        dialogListItemShare!!.dismiss()
    } catch (e: Exception) {

    }
    }

    /**
     * Chooses the action by the clicked item's own text, which initDialogListFromShare set from
     * the option passed in at the item click.
     */
    internal var clickOkOnListItemPlay: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
            val selectedText = (it as TextView).text
            Log.d("System out", "View Text: $selectedText")
            if (selectedText.equals("Open")) {
                openTextFile()
            } else if (selectedText.equals("Play")) {
                gotoPlayer()
            } else if (selectedText.equals("View")) {
                viewImage()
            }


        } catch (e: Exception) {

        }
    }

    /**
     * Reuses the generic layout_dialog, with the title taken from a string resource and the OK
     * label set to vs_confirm.
     */
    private fun createDialogForConformDeleteFile() {
        try {
            dialogExit = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
            dialogExit.setContentView(R.layout.layout_dialog)
            val title = activity!!.resources.getString(R.string.summary_msg_conform_VideoFile_Delete)
            initDialogComponentConformDeleteFile1(title)
            dialogExit.show()
        } catch (ex: Exception) {

        }

    }

    private fun initDialogComponentConformDeleteFile1(title: String) {
        try {
            tv_title = dialogExit.findViewById(R.id.tv_dlg_title) as TextView
            tv_ok = dialogExit.findViewById(R.id.tv_dlg_ok) as TextView
            tv_cancle = dialogExit.findViewById(R.id.tv_dlg_cancel) as TextView
            tv_ok.text = resources.getString(R.string.vs_confirm)
            tv_title.text = title
            tv_ok.setOnClickListener(clickOnDlgComFormOK)
            tv_cancle.setOnClickListener(clickOnDlgConformCancel)
        } catch (ex: Exception) {

        }

    }

    /**
     * Deletes selectedfile and refreshes the list only if the delete succeeds, so a failed delete
     * leaves the rows unchanged.
     */
    internal var clickOnDlgComFormOK: View.OnClickListener = View.OnClickListener {
        try {
            dialogExit.dismiss()
        } catch (e: Exception) {

        }

        try {
            val direct = File("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
            val f = File(direct.toString() + "/" + selectedfile)
            if (f.exists()) {
                if (f.delete()) {
                    bindListView()
                }
            }
        } catch (ex: Exception) {

        }
    }

    internal var clickOnDlgConformCancel: View.OnClickListener = View.OnClickListener { try {
        dialogExit.dismiss()
    } catch (e: Exception) {

    }
    }

    /**
     * Builds the path from the external storage root plus the device folder. It then asks another
     * app to show the file, sending every image type as image/jpeg.
     */
    private fun viewImage() {
        if (vObject == null)
            vObject = VmuktiObject.getInstance(activity)
        val homeDirectory = File(Environment.getExternalStorageDirectory().absolutePath + "/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
        val filepath = homeDirectory.toString() + "/" + selectedfile

        Log.d("System out", "FilePath:  $filepath")
        val mediaFile: File
        var uri: Uri
        mediaFile = File(filepath)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(mediaFile)
        } else {
            uri = FileProvider.getUriForFile(context!!, "com.belremex.fileprovider", mediaFile)
        }
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "image/jpeg")
            // Grants the receiving app temporary read access to the content URI.
            // FLAG_ACTIVITY_NEW_TASK is added because the intent is started from context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context!!.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Follows the same URI choice as viewImage but sends the file as text/plain. If no app can
     * handle it, the exception is only printed.
     */
    private fun openTextFile() {
        if (vObject == null)
            vObject = VmuktiObject.getInstance(activity)

        val homeDirectory = File(Environment.getExternalStorageDirectory().absolutePath + "/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
        val filepath = homeDirectory.toString() + "/" + selectedfile
        val intent: Intent
        val mediaFile: File
        var uri: Uri
        mediaFile = File(filepath)
        Log.d("System out", "FilePath:   $filepath")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(mediaFile)
        } else {
            uri = FileProvider.getUriForFile(context!!, "com.belremex.fileprovider", mediaFile)
        }
        try {
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "text/plain")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context!!.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
