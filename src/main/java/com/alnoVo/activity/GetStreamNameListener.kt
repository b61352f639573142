/*
 * Handles the text reply from a camera's getosdattr request by stripping quotes, splitting it into
 * semicolon-separated script lines and taking the value assigned to cont_1. That value goes into
 * the streamName reference shared with GetUUIDErrorRunnable, which starts it empty. When a value
 * was found, getStreamNameCoroutine is started on GlobalScope. A reply of fail, or any parse
 * exception, ends with no name and no coroutine.
 */
package com.alnoVo.activity

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class GetStreamNameListener(val runnable: GetUUIDErrorRunnable,val streamName: Ref.ObjectRef<String>): StringRequestListener{
    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: GetStreamName PATANG Camera $response")
        if (response != "fail") {
            try {
                var str = response.replace("\"", "")
                val lines = str.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in lines.indices) {
                    val data = lines[i].split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                    // The key keeps its leading CRLF after splitting, so only a line such as
                    // \r\nvar cont_1=main matches, setting streamName to main. A key with an empty
                    // value loses it to dropLastWhile, and data[1] then throws, which the catch
                    // below handles.
                    if (data[0].equals("\r" + "\n" + "var cont_1", ignoreCase = true)) {
                        streamName.element = data[1]
                    }


                }
                // Still empty means no cont_1 entry matched, so no coroutine is started.
                if(streamName.element.isNotEmpty()){
                    GlobalScope.async {
                        getStreamNameCoroutine(this)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError GetStreamNameThread: " + anError)
    }

}
