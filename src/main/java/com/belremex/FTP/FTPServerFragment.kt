/*
 * Lists files and directories on an FTP server, downloads a chosen file into a per-device folder
 * on external storage, and opens downloaded files in a player activity. On view creation it reads
 * the host from the activity's intent, connects, logs in and fills three parallel arrays (names,
 * sizes, status codes) that back the list adapter. Tapping a row plays the local copy, starts a
 * downloadFTPFile task, or descends into a directory by extending strRootPath, which
 * BackButtonpressed trims again. The download task, the progress dialog's cancel button and
 * onDestroy coordinate through the downloadingStatus and cancelDialogStatus flags and the
 * companion's countProgress.
 */
package com.belremex.FTP

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.VmuktiObject
import com.dorleDor.ConvertVideoFile

import it.sauronsoftware.ftp4j.FTPClient
import it.sauronsoftware.ftp4j.FTPDataTransferListener
import it.sauronsoftware.ftp4j.FTPFile

import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Registers itself with FTPListActivity in onCreateView so the activity can forward its back
 * button here; the two reload callbacks do nothing.
 */
class FTPServerFragment : Fragment(), FTPListActivity.FTPInterface {
    private var pDialog: ProgressDialog? = null
    private var lst_ftp_files: ListView? = null
    private var btn_ftp_ftp: Button? = null
    private var btn_ftp_download: Button? = null
    /**
     * Written by the transfer listener on the background thread and read by the wait loop in
     * doInBackground; false means the transfer has not reached an end state, and the cancel button
     * and onDestroy set it true to release that wait.
     */
    internal var downloadingStatus: Boolean = false
    private var txt_ftp_novideo: TextView? = null
    /**
     * ftpfiles, ftpFilesSize and ftpFilesStatus are parallel arrays indexed by list position;
     * status 0 means no local copy, 1 a local copy exists, and 2 a directory. Reading them before
     * the first successful listing throws.
     */
    lateinit var ftpfiles: Array<String?>
    lateinit var ftpFilesSize: LongArray
    lateinit var ftpFilesStatus: IntArray
    private var vObject: VmuktiObject? = null
    /**
     * Name of the tapped row, relative both to strRootPath on the server and to the local device
     * folder.
     */
    lateinit var selectedFtpFile: String
    lateinit var rootSelectedFTPFile: String
    /**
     * Divisor for the progress percentage; when it is 0 the division throws inside transferred,
     * the exception is caught there and no progress is published.
     */
    internal var selectedFileSize: Long = 0
    /**
     * Current server directory: "" for the root, otherwise a path such as "/cam/day1" built by
     * specificDirectoryWiseData.
     */
    private var strRootPath = ""
    lateinit var dialogDownloadPlay: Dialog

    // dialog component
    lateinit var tv_title: TextView
    lateinit var tv_ok: TextView
    lateinit var tv_cancle: TextView

    /**
     * Replaced by a fresh client on every connect attempt.
     */
    lateinit var ftp: FTPClient

    internal var header: Array<String>? = null
    internal var hashMapList: HashMap<String, ArrayList<FTPListBean>>? = null
    internal var cancelDialogStatus = false
    /**
     * Remembered so onDestroy can cancel a running download.
     */
    private var downloadTask: downloadFTPFile? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.ftpview, container, false)
        // Registers with the activity before anything else, so back presses reach
        // BackButtonpressed.
        FTPListActivity.reloadFTPFragmentFTP(this)
        lst_ftp_files = view
                .findViewById(R.id.listViewDetailsOnline)
        txt_ftp_novideo = view.findViewById(R.id.txtFtpView)
        btn_ftp_ftp = view.findViewById(R.id.btnftppageftpView)
        btn_ftp_download = view.findViewById(R.id.btnftppagedownloadView)
        // Each tab button gets half the screen width minus one pixel, e.g. a scrWidth of 1080
        // gives 539.
        btn_ftp_ftp!!.layoutParams.width = (FTPListActivity.scrWidth / 2) - 1
        btn_ftp_download!!.layoutParams.width = (FTPListActivity.scrWidth / 2) - 1
        // click on download tab and switch the tab to download tab.
        btn_ftp_download!!.setOnClickListener(clickOnDownload)

        // A setup failure is printed and the view is still returned, possibly with an empty list.
        try {

            downloadingStatus = false
            cancelDialogStatus = false

            lst_ftp_files = view
                    .findViewById(R.id.listViewDetailsOnline)

            strRootPath = ""

            // read the selected ftp ip passed with the intent.
            try {
                // If the intent lacks the extra, getStringExtra returns null and that null
                // replaces the companion's default host.
                FTP_HOST = activity!!.intent.getStringExtra("ftpip")
            } catch (exception: Exception) {
            }

            // Must be set before initComponent, because listing and local path building read
            // vObject!!.beanCamera.deviceid.
            vObject = VmuktiObject.getInstance(activity)

            initComponent()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initComponent() {
        // Connect, list, then attach the click listener; the connection and listing run on the
        // calling thread.
        ftpConnectInitialy()
        bindListViewNew()
        lst_ftp_files!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parenet: AdapterView<*>, view: View, arg2: Int, arg3: Long) {

                // The position indexes ftpfiles, the same array the adapter was built from.
                selectedFtpFile = ftpfiles[arg2]!!
                // An entry with a same-named local file or folder is played without contacting the
                // server.
                if (fileDownloadedOrnot(selectedFtpFile)) {
                    try {
                        gotoPlayer()
                    } catch (e: Exception) {

                    }

                } else {
                    // names containing a "." are files, the rest are directories
                    if (selectedFtpFile.contains(".")) {
                        // Flags are cleared so a cancel from an earlier download does not abort
                        // the new one.
                        downloadingStatus = false
                        cancelDialogStatus = false
                        try {
                            // Reconnects if the session dropped; a failed reconnect is handled
                            // inside ftpConnect.
                            if (!ftp.isConnected) ftpConnect()
                        } catch (e: Exception) {

                        }

                        try {
                            // Size from the same position, used as the progress denominator.
                            selectedFileSize = ftpFilesSize[arg2]
                            // The task takes no parameters; it reads selectedFtpFile and
                            // strRootPath from the fragment.
                            downloadTask = downloadFTPFile().apply { execute() }
                        } catch (e1: Exception) {

                        }

                    } else {
                        // Entries without a dot are treated as directories and opened.
                        specificDirectoryWiseData(selectedFtpFile)
                    }

                }
            }
        }

    }

    /**
     * Maps a flat position over header-grouped lists, where each header takes the slot before its
     * items. With header A holding two items and header B after it, position 0 is A's header, 1
     * and 2 are A's items, 3 is B's header and 4 is B's first item; a header position leaves the
     * selection unchanged.
     */
    private fun positionOnGetItem(pos: Int) {
        var i = 0
        var isDone = false
        for (k in header!!) {
            i++
            val arrayList = hashMapList!![k]
            for (kk in arrayList!!.indices) {
                if (i == pos) {
                    rootSelectedFTPFile = hashMapList!![k]!![kk].getfullPath()
                    selectedFtpFile = hashMapList!![k]!![kk].getfileName()
                    selectedFileSize = hashMapList!![k]!![kk].getfileSize()
                    isDone = true
                    break
                }
                i++
            }
            if (isDone) {
                break
            }
        }
    }

    private fun showMessage(msg: String) {
        // Uses the application context, so the toast does not depend on the fragment's own
        // context.
        Toast.makeText(activity!!.applicationContext, msg, Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Builds a new client, logs in with the credentials from Constants, and on any failure shows
     * the no-video text and clears the list.
     */
    private fun ftpConnectInitialy() {
        ftp = FTPClient()
        try {
            // From API 10 up the thread policy is set to permit everything, so the network calls
            // below are not rejected on the calling thread.
            if (Build.VERSION.SDK_INT > 9) {
                val policy = StrictMode.ThreadPolicy.Builder()
                        .permitAll().build()
                StrictMode.setThreadPolicy(policy)
            }
            ftp.connect(FTP_HOST, Constants.FTP_PORT)
            ftp.login(Constants.FTP_USER, Constants.FTP_PASS)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                // Closing is attempted even after a failed connect; its own exception is printed
                // and ignored.
                ftp.disconnect(true)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            txt_ftp_novideo!!.visibility = View.VISIBLE
            lst_ftp_files!!.adapter = null
        }

    }

    /**
     * Same steps as ftpConnectInitialy; called whenever the existing client reports it is not
     * connected.
     */
    private fun ftpConnect() {
        ftp = FTPClient()
        try {
            if (Build.VERSION.SDK_INT > 9) {
                val policy = StrictMode.ThreadPolicy.Builder()
                        .permitAll().build()
                StrictMode.setThreadPolicy(policy)
            }
            ftp.connect(FTP_HOST, Constants.FTP_PORT)
            ftp.login(Constants.FTP_USER, Constants.FTP_PASS)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                ftp.disconnect(true)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            txt_ftp_novideo!!.visibility = View.VISIBLE
            lst_ftp_files!!.adapter = null
        }

    }

    /**
     * The outer catch also covers ftp not yet being initialised, which throws on access.
     */
    private fun ftpDisonnect() {
        try {
            if (ftp.isConnected) {
                try {
                    ftp.disconnect(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Matches by substring: true when any entry name contains both fileName and ".idx", so "clip"
     * matches "clip.idx" and also "myclip.idx".
     */
    private fun idxFileExist(ftpFiles: Array<FTPFile>, fileName: String): Boolean {
        for (ftpFile in ftpFiles) {
            val filenme = ftpFile.name
            if (filenme.contains(fileName) && filenme.contains(".idx")) return true
        }
        return false
    }

    /**
     * Lists the server root regardless of strRootPath and marks each entry 1 or 0 by whether a
     * same-named local file exists; unlike bindListViewNew it neither flags directories nor hides
     * entries paired with an .idx file.
     */
    private fun bindListView() {
        try {

            // create the local ftp directory if it is not available.
            // path: /sdcard/Belremex/FTP/ + DeviceId
            val ftpDirPath = ("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
            val dirFtpPath = File(ftpDirPath)
            if (!dirFtpPath.isDirectory) {
                // Creates the per-device download folder and any missing parents.
                dirFtpPath.mkdirs()
            }

            if (!ftp.isConnected) ftpConnect()
            val ftpFiles = ftp.list("/")
            ftpfiles = arrayOfNulls(ftpFiles.size)
            ftpFilesSize = LongArray(ftpFiles.size)
            ftpFilesStatus = IntArray(ftpFiles.size)

            var cntr = 0
            for (ftpfile in ftpFiles) {
                val fileName = ftpfile.name
                val fileSize = ftpfile.size.toInt()
                ftpfiles[cntr] = fileName
                ftpFilesSize[cntr] = fileSize.toLong()

                val completeFilePath = dirFtpPath.toString() + "/" + fileName
                if (File(completeFilePath).exists()) {
                    ftpFilesStatus[cntr] = 1
                } else {
                    ftpFilesStatus[cntr] = 0
                }
                cntr++
            }
            // An empty listing shows the no-video text instead of an empty list.
            if (ftpfiles.size <= 0) {
                txt_ftp_novideo!!.visibility = View.VISIBLE
                lst_ftp_files!!.adapter = null
                return
            }
            txt_ftp_novideo!!.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            val adapterNew = FTPListAdapter(activity!!, ftpfiles, ftpFilesStatus)
            lst_ftp_files!!.adapter = adapterNew
        } catch (e: Exception) {

        }

    }

    // create the callback method for play the selected from here.
    internal var clickOnDlgPlayOK: View.OnClickListener = View.OnClickListener {
        // Closed first so the dialog does not stay over the player.
        dialogDownloadPlay.dismiss()
        try {
            // Makes sure the device folder exists before the player is handed a path inside it.
            val ftpDirPath = ("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
            val dirFtpPath = File(ftpDirPath)
            if (!dirFtpPath.isDirectory) {
                dirFtpPath.mkdirs()
            }
            val completeFilePath = dirFtpPath.toString() + "/" + selectedFtpFile
            // gotoPlayer builds the same local path on its own from selectedFtpFile.
            gotoPlayer()
        } catch (e: Exception) {

        }
    }

    // create the callback method for download the selected file from here.
    internal var clickOnDlgDownloadOK: View.OnClickListener = View.OnClickListener {
        dialogDownloadPlay.cancel()
        try {
            // Downloads the current selection; the task reads selectedFtpFile when it runs.
            downloadTask = downloadFTPFile().apply { execute() }
        } catch (e: Exception) {

        }
    }

    /**
     * Closes the confirmation dialog without doing anything else.
     */
    internal var clickOnDlgConformCancel: View.OnClickListener = View.OnClickListener { dialogDownloadPlay.dismiss() }

    /**
     * Deletes depth-first and ignores the children's results; the return value is whether path
     * itself was removed. A missing path goes straight to delete and returns false, while an
     * existing plain file makes listFiles return null, so true is returned without deleting it.
     */
    fun deleteDirectory(path: File): Boolean {
        if (path.exists()) {
            val files = path.listFiles()
                    ?: return true
            for (i in files.indices) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i])
                } else {
                    files[i].delete()
                }
            }
        }
        return path.delete()
    }

    // Create the confirmation dialog for download or play of the selected file.
    private fun createDialogForDownloadPlay(message: String, index: Int) {

        // Full-screen translucent theme without a title bar.
        dialogDownloadPlay = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialogDownloadPlay.setContentView(R.layout.layout_dialog)
        initDialogComponentConformDeleteFile(message, index)
        dialogDownloadPlay.show()
    }

    private fun initDialogComponentConformDeleteFile(message: String, index: Int) {
        tv_title = dialogDownloadPlay.findViewById(R.id.tv_title)
        tv_ok = dialogDownloadPlay.findViewById(R.id.tv_ok)
        tv_cancle = dialogDownloadPlay.findViewById(R.id.tv_cancle)

        tv_title.text = message

        // Index 0 turns the OK button into Play; any other index makes it Download.
        if (index == 0) {
            tv_ok.text = resources.getString(R.string.summary_alert_play)
            tv_ok.setOnClickListener(clickOnDlgPlayOK)
        } else {
            tv_ok.text = resources.getString(R.string.strftpdownload)
            tv_ok.setOnClickListener(clickOnDlgDownloadOK)
        }

        tv_cancle.setOnClickListener(clickOnDlgConformCancel)

    }

    /**
     * The bar runs from 0 to 100 and cannot be dismissed by back or an outside touch, so the
     * negative button is the only way to close it.
     */
    private fun showDialog() {
        pDialog = ProgressDialog(activity)
        pDialog!!.setMessage(resources.getString(R.string.ftp_downmsg))
        pDialog!!.isIndeterminate = false
        pDialog!!.max = 100
        pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pDialog!!.setCancelable(false)
        pDialog!!.setCanceledOnTouchOutside(false)
        pDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE,
                resources.getString(R.string.str_cancel), object : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
                try {
                    // Setting both flags releases the wait in doInBackground; the next transferred
                    // callback sees the cancel flag and aborts the transfer, so aborted records
                    // "cancel".
                    downloadingStatus = true
                    cancelDialogStatus = true
                    pDialog!!.progress = 0
                    dismissDialog()
                } catch (e: Exception) {
                }

            }

        })
        pDialog!!.progress = 0
        pDialog!!.show()
    }

    private fun dismissDialog() {
        // Throws when showDialog has never run; every caller catches that.
        pDialog!!.dismiss()
    }
    ////////////////////////////////asynctask downloading ftp file////////////////////////////////////////////////

    inner class downloadFTPFile : AsyncTask<String, String, String>() {
        /**
         * One of "", "success", "cancel" or "fail"; doInBackground returns it to onPostExecute.
         */
        internal var statusMsg: String = ""
        /**
         * Set in doInBackground; onPostExecute reads it only when the result is success.
         */
        lateinit var sdcardFileDownloadPath: File

        /**
         * Runs on the main thread before the transfer: it resets the shared flags and counter,
         * closes any earlier progress dialog (the exception when none exists is swallowed) and
         * opens a fresh one.
         */
        override fun onPreExecute() {
            try {

                downloadingStatus = false
                cancelDialogStatus = false

                // Lives in the companion, so every task instance shares it; resetting here starts
                // each download at 0%.
                countProgress = 0
                dismissDialog()
            } catch (e1: Exception) {

            }

            try {
                showDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun doInBackground(vararg arg0: String): String {
            try {
                val ftpDirPath = ("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
                val dirFtpPath = File(ftpDirPath)
                if (!dirFtpPath.isDirectory) {
                    dirFtpPath.mkdirs()
                }
                // Local target is the device folder plus "/" plus the selected name.
                sdcardFileDownloadPath = File(dirFtpPath.toString() + "/" + selectedFtpFile)
                // Canonical paths are compared, so a name such as "../x" resolving outside the
                // folder is rejected; the thrown IOException lands in the catch below and yields
                // "fail", or "cancel" if cancel was requested.
                if (!isInsideDir(dirFtpPath, sdcardFileDownloadPath)) {
                    throw java.io.IOException("Invalid file name: $selectedFtpFile")
                }
                // With strRootPath "" and name "a.264" this gives "/a.264"; with "/cam" it gives
                // "/cam/a.264".
                val ftpPathWithFileName = strRootPath + "/" + selectedFtpFile

                ftp.download(ftpPathWithFileName, sdcardFileDownloadPath, object : FTPDataTransferListener {
                    override fun started() {
                        // Keeps the wait below blocked until an end state is reported.
                        downloadingStatus = false
                    }

                    // len is the byte count of this chunk only; the running total lives in
                    // countProgress.
                    override fun transferred(len: Int) {
                        downloadingStatus = true
                        if (cancelDialogStatus == true) {
                            downloadingStatus = false
                            statusMsg = "cancel"
                            try {
                                // Aborting makes the listener report aborted, where the cancel
                                // flag turns the result into "cancel".
                                ftp.abortCurrentDataTransfer(true)
                            } catch (eee: Exception) {
                                eee.printStackTrace()
                            }

                        }
                        try {
                            countProgress += len
                            // Multiplying by 100L does the product in Long; e.g. 512000 bytes of
                            // 1024000 gives 50.
                            val actProgress = countProgress * 100L / selectedFileSize
                            // Sent as a string and parsed back to an Int in onProgressUpdate on
                            // the main thread.
                            publishProgress("" + actProgress)
                        } catch (exxn: Exception) {

                        }

                    }

                    override fun completed() {
                        // Setting the flag true ends the wait loop in doInBackground.
                        downloadingStatus = true
                        statusMsg = "success"
                    }

                    override fun aborted() {
                        // An abort caused by the user counts as "cancel"; any other abort counts
                        // as "fail".
                        downloadingStatus = true
                        if (cancelDialogStatus == true) {
                            statusMsg = "cancel"
                        } else {
                            statusMsg = "fail"
                        }
                    }

                    override fun failed() {
                        downloadingStatus = true
                        statusMsg = "fail"
                    }

                })
            } catch (exe: Exception) {
                // The flag is set so the wait below ends at once after an exception.
                downloadingStatus = true
                if (cancelDialogStatus == true) {
                    statusMsg = "cancel"
                } else {
                    statusMsg = "fail"
                }
                exe.toString()
            }

            // wait until the transfer listener reports an end state
            while (downloadingStatus == false) {
            }
            // Returns whatever the listener or the catch recorded last.
            return statusMsg
        }

        override fun onProgressUpdate(vararg progress: String) {
            try {
                // Set progres percentage
                pDialog!!.progress = Integer.parseInt(progress[0])
            } catch (z: Exception) {
            }

        }

        /**
         * Runs on the main thread; the whole body sits in a catch, so failures such as a detached
         * fragment are swallowed.
         */
        override fun onPostExecute(result: String) {
            try {
                // Flags are cleared so the next download starts clean.
                downloadingStatus = false
                cancelDialogStatus = false
                try {
                    pDialog!!.progress = 0
                    dismissDialog()
                } catch (eeeeee: Exception) {
                }

                if (result.equals("success", ignoreCase = true)) {
                    // Any path containing ".264" is handed to ConvertVideoFile before the list is
                    // refreshed.
                    if (sdcardFileDownloadPath.getAbsolutePath().contains(".264")) {
                        val convert = ConvertVideoFile()
                        convert.convertVideoFile(sdcardFileDownloadPath.getAbsolutePath(), activity!!)
                    }

                    // Relists so the new local copy shows status 1.
                    bindListViewNew()
                } else if (result.equals("cancel", ignoreCase = true)) {
                    val ftpDirPath = ("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
                    var dirFtpPath = File(ftpDirPath)
                    val baseDir = dirFtpPath
                    val completeFilPath = dirFtpPath.toString() + "/" + selectedFtpFile
                    dirFtpPath = File(completeFilPath)
                    // Deletes the partial local file, but only when its canonical path stays
                    // inside the device folder.
                    if (isInsideDir(baseDir, dirFtpPath) && dirFtpPath.exists()) {
                        dirFtpPath.delete()
                    }

                } else {
                    // Every other result, including an empty status, shows the failure toast.
                    showMessage(resources.getString(R.string.ftp_downloadfail))
                }
            } catch (excep: Exception) {

            }

        }

        // Cancelled with the screen, the task ends here instead of in onPostExecute, whose cancel branch
        // removes the partial file.
        override fun onCancelled(result: String?) {
            // A null result is treated as "cancel", so the partial file is still removed.
            onPostExecute(result ?: "cancel")
        }
    }

    private fun gotoPlayer() {
        // The extra carries the local copy's path, not a server path.
        val videoPlayer = Intent(activity, FragmentFTPStreamPlayer::class.java)
        videoPlayer.putExtra("ftpvideopath", "/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid + "/" + selectedFtpFile)
        activity!!.startActivity(videoPlayer)
        activity!!.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        // The trailing separator keeps a sibling such as "/x/abc2" from passing as inside
        // "/x/abc", and the folder itself does not count as inside.
        return file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
    }

    /**
     * Acts only if a progress dialog was ever created: both flags release the wait loop and make
     * the next chunk abort, and cancelling the task routes its end through onCancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (pDialog != null) {
                cancelDialogStatus = true
                downloadingStatus = true
                downloadTask?.cancel(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun BackButtonpressed() {
        // Walks up one level per press: "/cam/day1" becomes "/cam", then "" (lastIndexOf is 0),
        // and the next press finishes the activity.
        if (!strRootPath.equals("/", ignoreCase = true) && strRootPath.length != 0) {
            val lastIndex = strRootPath.lastIndexOf("/")
            strRootPath = strRootPath.substring(0, lastIndex)
            bindListViewNew()
        } else {
            activity!!.finish()
        }
    }


    private fun specificDirectoryWiseData(strPathDir: String) {
        // From the root, "" plus "cam" gives "/cam"; deeper levels append the same way.
        if (strRootPath.equals("/", ignoreCase = true) || strRootPath.length == 0) {
            strRootPath = strRootPath + "/" + strPathDir
        } else {
            // A name that already appears anywhere in the path as a substring is not appended, so
            // the current directory is relisted instead.
            if (!strRootPath.contains(strPathDir)) {
                strRootPath = strRootPath + "/" + strPathDir
            }
        }

        bindListViewNew()
    }


    /*
     *  Check file is downloaded or not
     */

    private fun fileDownloadedOrnot(strFileName: String): Boolean {
        // A missing device folder means nothing was downloaded; otherwise any file or folder with
        // that name counts, judged by name only and not by size.
        val ftpDirPath = ("/sdcard/Belremex/FTP/" + vObject!!.beanCamera.deviceid)
        val dirFtpPath = File(ftpDirPath)
        if (!dirFtpPath.isDirectory) {
            return false
        } else {
            val completeFilPath = dirFtpPath.toString() + "/" + strFileName
            return File(completeFilPath).exists()
        }
    }

    /**
     * Works in two passes: the first counts kept entries to size the arrays and the second fills
     * them, so both passes must apply the same filter or the arrays will not match.
     */
    private fun bindListViewNew() {
        try {

            if (!ftp.isConnected) ftpConnect()
            val ftpFiles = ftp.list(strRootPath)

            var cntr = 0
            for (ftpfile in ftpFiles) {
                if (ftpfile.type != FTPFile.TYPE_DIRECTORY) {
                    val fileName = ftpfile.name
                    // The extension is the text between the first and second dot: "a.264" gives
                    // "264" and "a.b.c" gives "b".
                    val fileExtensiion = fileName.split(".").getOrElse(1) { "" }
                    val notIdxFileName = fileName.replace("." + fileExtensiion, "")
                            .replace("." + fileExtensiion, "")
                    // With "clip.264" and "clip.idx" both listed, the base "clip" matches the .idx
                    // entry, so both are hidden, including the .idx file itself.
                    if (!idxFileExist(ftpFiles, notIdxFileName)) {
                        cntr++
                    }
                } else {
                    cntr++
                }
            }
            ftpfiles = arrayOfNulls(cntr)
            ftpFilesSize = LongArray(cntr)
            ftpFilesStatus = IntArray(cntr)

            cntr = 0
            for (ftpfile in ftpFiles) {
                if (ftpfile.type == FTPFile.TYPE_DIRECTORY) {
                    val dirName = ftpfile.name
                    // Directories get size 0 and status 2.
                    ftpfiles[cntr] = dirName
                    ftpFilesSize[cntr] = 0
                    ftpFilesStatus[cntr] = 2
                    cntr++
                    continue
                } else {
                    val fileName = ftpfile.name
                    Log.d("System out", "Name: $fileName")
                    val fileExtensiion = fileName.split(".").getOrElse(1) { "" }
                    val notIdxFileName = fileName.replace("." + fileExtensiion, "")
                            .replace("." + fileExtensiion, "")
                    if (!idxFileExist(ftpFiles, notIdxFileName)) {
                        val fileSize = ftpfile.size
                        // Status 1 when a same-named local copy exists, else 0.
                        val dwnloadStatus = if (fileDownloadedOrnot(fileName)) 1 else 0
                        ftpfiles[cntr] = fileName
                        ftpFilesSize[cntr] = fileSize
                        ftpFilesStatus[cntr] = dwnloadStatus
                        cntr++
                    }
                }
            }

            // An empty listing shows the no-video text and clears the list.
            if (ftpfiles.size <= 0) {
                txt_ftp_novideo!!.visibility = View.VISIBLE
                lst_ftp_files!!.adapter = null
                return
            }
            txt_ftp_novideo!!.visibility = View.GONE


        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // The adapter receives names and status codes; sizes stay here for the download
            // progress.
            val adapter = FTPListAdapter(activity!!, ftpfiles, ftpFilesStatus)
            lst_ftp_files!!.adapter = adapter
        } catch (e: Exception) {

        }

    }

    /**
     * Both interface callbacks are empty, so reload requests from the activity have no effect on
     * this page.
     */
    override fun FTPDownloadFragmentReload() {
    }

    override fun FTPFragmentReload() {
    }

    internal var clickOnDownload: View.OnClickListener = View.OnClickListener {
        // Switches the activity's pager to its second page.
        FTPListActivity.mViewPager.currentItem = 1
    }

    companion object {
        val progress_bar_type1 = 0
        /**
         * Default host, replaced in onCreateView by the intent's "ftpip" extra.
         */
        internal var FTP_HOST: String? = "192.168.1.92"
        /**
         * Running byte count of the current download, shared by all task instances and reset in
         * onPreExecute.
         */
        var countProgress: Int = 0
    }
}
