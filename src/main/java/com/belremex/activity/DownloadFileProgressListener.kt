/*
 * Turns each download progress callback into a whole percent and passes it as a string to the
 * downloadFile task's publishProgress.
 */
package com.belremex.activity

import android.util.Log

import com.androidnetworking.interfaces.DownloadProgressListener

internal class DownloadFileProgressListener(private val file: HistoryPlayerActivityHLS.downloadFile) : DownloadProgressListener {

    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        // Multiplying before dividing keeps small fractions from rounding to zero, e.g. 512 of
        // 2048 bytes gives 25, not 0.
        val progressPercent = 100 * bytesDownloaded / totalBytes
        Log.e("System out", "Progress....." + progressPercent)
        Log.d("System out", "Progress....." + bytesDownloaded + ":" + totalBytes)
        file.publishProgress("" + progressPercent)
    }

}
