/*
 * Rebuilds camera JSON that arrives over TcpClient in pieces, with the task's messageFromCamera
 * buffer holding the partial text, so the pieces must arrive in order. Each complete object
 * becomes a TempData record that is added to the activity and sets its frame height and width. If
 * body temperature exceeds LocalPlayerActivity.H_TEMP, an alert plays. The record's data array
 * then goes to thermalToImage. An "error" message instead starts a new ConnectTask.
 */
package com.alnoVo.activity

import android.media.MediaPlayer
import android.util.Log
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.alnoVo.beanClasses.TempData
import com.alnoVo.utils.TcpClient
import org.json.JSONArray
import org.json.JSONObject

internal class ConnectTaskMessageListener(private val task: LocalPlayerActivity.ConnectTask) : TcpClient.OnMessageReceived {
    override fun messageReceived(message: String) {

        if ("error" == message) {

            // Keeps only what follows the first "//", so the scheme is dropped before the address
            // is reused.
            task.activity.cameraIpAddrr = Constants.atHost("http://192.168.0.7").substringAfter("//")
            task.activity.ConnectTask()
                    .execute(task.activity.cameraIpAddrr)
        } else {
            // The camera sends its JSON in pieces: "{" starts a new object, "]" closes its data array.
            if (message.contains("{")) {
                task.messageFromCamera = ""
                task.messageFromCamera = message.trim().replace("}{", "{")
            } else if (message.contains("]")) {
                // The closing brace is appended so the buffer parses as one JSON object.
                task.messageFromCamera = task.messageFromCamera+ message.trim() + "}"
                Log.d("test", "messagemessage " + task.messageFromCamera)

                val data = TempData()
                val jobj = JSONObject(task.messageFromCamera)
                data.sensor = jobj.optString("sensor")
                data.array_size = jobj.optString("array_size")
                data.ambient_temp = jobj.optString("ambient_temp")
                data.body_temp = jobj.optString("body_temp")
                data.data = jobj.opt("data") as JSONArray

                task.activity.tempDataArray.add(data)
                // array_size is read as height x width: "32x24" gives height 32 and width 24. A
                // value without "x" throws here.
                task.activity.height = data.array_size.split("x")[0].trim().toInt()
                task.activity.width = data.array_size.split("x")[1].trim().toInt()

                Log.d("System out", "Body_Temp: " + data.data)

                task.messageFromCamera = ""
                if (data.body_temp.toDouble() > LocalPlayerActivity.H_TEMP) {
                    val mediaPlayer = MediaPlayer.create(task.activity.mContext, R.raw.tempalert)
                    mediaPlayer.start()
                    // Blocks the calling thread for one second so the alert is heard before it is
                    // stopped.
                    Thread.sleep(1000)
                    mediaPlayer.stop()
                }
                task.activity.thermalToImage(data.data)
            } else
                task.messageFromCamera = task.messageFromCamera + message.trim()
        }
    }
}
