/*
 * Turns each summary download progress callback into a whole percent for the task's
 * publishProgress, e.g. 512 of 2048 bytes gives 25.
 */
package com.belremex.activity

import android.util.Log

import com.belremex.R
import com.androidnetworking.interfaces.DownloadProgressListener

internal class SummaryDownloadProgressListener(private val file: HistoryPlayerActivityHLS.downloadSummaryFile) : DownloadProgressListener {

    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        val progressPercent = 100 * bytesDownloaded / totalBytes
        Log.e("System out", "Progress....." + progressPercent)
        Log.d("System out", "Progress....." + bytesDownloaded + ":" + totalBytes)
        // progressStart makes the dialog message change only on the first callback, not on every
        // progress update.
        if (!file.progressStart) {
            file.progressStart = true
            file.activity.pDialog!!.setMessage(file.activity.resources.getString(R.string.summary_downmsg))
        }

        file.publishProgress("" + progressPercent)
    }

}
