/*
 * Reports the end of a summary download run by a downloadSummaryFile task: either outcome writes
 * "success" or "fail" into the shared result holder and hands that same value to the activity's
 * completeDownload, so success and error end in one call.
 */
package com.belremex.activity

import android.util.Log

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener

import kotlin.jvm.internal.Ref

class SummaryDownloadCompletionListener(private val file: HistoryPlayerActivityHLS.downloadSummaryFile, private val result: Ref.ObjectRef<String>) : DownloadListener {
    override fun onDownloadComplete() {
        result.element = "success"
        Log.d("System out", "Download Completed.....")
        file.activity.completeDownload(result.element)
    }

    override fun onError(error: ANError) {
        result.element = "fail"
        Log.d("System out", "Downloading Error.....")
        file.activity.completeDownload(result.element)
    }
}
