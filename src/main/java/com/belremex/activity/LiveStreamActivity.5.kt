package com.belremex.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import java.util.ArrayList
import org.belremex.discovery.Discovery
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

/**
 * Activity that plays one camera's live stream. onPause releases the player only when the screen
 * is not in picture-in-picture, so playback continues in the PiP window.
 */
class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {
    private var discoveryFlag = false
    private var isRegistered = false


    private var mVideoPath: String? = null


    private lateinit var listCameraIP: ArrayList<Discovery.BelremexList>
    private var uuid: String? = null

    private var mqttIpAddr: String? = null
    private var mqttIpGet = false


    lateinit var vObject: VmuktiObject

    lateinit var dlg_share_cam: Dialog
    lateinit var pb_livestreaming: ProgressBar
    lateinit var lay_bottom_menu: LinearLayout
    private var imgType: String? = null
    lateinit var video_view: IjkVideoView







    private lateinit var ReciverSetting: BroadcastReceiver


    /**
     * Picks the stream address for the camera (local RTSP or cloud RTMP),
     * updates the live label to match and starts playback.
     */
    private fun setVideoUrl() {

    // Reset before choosing, so a branch that sets no address leaves an empty path rather than the
    // previous stream's.
    mVideoPath = ""
    // Demo cameras always use the cloud RTMP address built from cameraurl alone, with no
    // listStream entry, and they hide the bottom menu.
    if (vObject.beanCamera.isDemoFrag) {
        if (vObject.beanCamera != null) {
            mVideoPath = if (isThermalRunning) {
                "rtmp://" + vObject.beanCamera.cameraurl + "-thermal"
            } else {
                "rtmp://" + vObject.beanCamera.cameraurl
            }
            Log.e("Video Path: ", "" + mVideoPath)
        }

        lay_bottom_menu.visibility = View.GONE
    } else if (BelremexApp.prefObj.getP2PMode(vObject.beanCamera.deviceid)) {
        var mOnlineIp: String? = null
        var isDeviceOnline = false
        if (discoveryFlag) {

            // Match the camera by deviceid against each discovered uuid, ignoring case. The first
            // match wins.
            if (listCameraIP.size > 0) {
                for (j in listCameraIP.indices) {
                    val belremexList = listCameraIP[j]
                    val mOnlineUUID= belremexList.uuid
                    val mOnlineLanIp = belremexList.ip
                    //Find the LAN ip of this camera among the discovered cameras
                    if (mOnlineUUID.equals(vObject.beanCamera.deviceid, ignoreCase = true)){
                        mOnlineIp = mOnlineLanIp
                        isDeviceOnline = true
                        break
                    }
                }
            }
            if (isDeviceOnline) {
                findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_local_view)
                findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_blue))
                findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(resources.getColor(R.color.color_grey))
                findViewById<TextView>(R.id.tv_live_lbl).setShadowLayer(1.0F, -2.0F, -2.0F, resources.getColor(R.color.color_grey))

                mVideoPath = if (isThermalRunning) {

                    "rtsp://" + mOnlineIp + "/" + "thermal"
                } else {
                    "rtsp://" + mOnlineIp + "/" + 12
                }
            } else {


                // Discovery ran but did not find this camera, so try the MQTT-reported address
                // next.
                if (mqttIpGet) {
                    if (!mqttIpAddr.equals("", ignoreCase = true) && !mqttIpAddr.equals("0.0.0.0", ignoreCase = true)) {
                        findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_local_view)
                        findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_blue))
                        findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(resources.getColor(R.color.color_grey))
                        findViewById<TextView>(R.id.tv_live_lbl).setShadowLayer(1.0F, -2.0F, -2.0F, resources.getColor(R.color.color_grey))

                        mVideoPath = if (isThermalRunning) {

                            "rtsp://" + mqttIpAddr + "/" + "thermal"
                        } else {
                            "rtsp://" + mqttIpAddr + "/" + 12
                        }
                    } else {
                        if (vObject.beanCamera != null) {
                            findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                            findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                            // The cloud label uses a translucent red background (alpha 0x73),
                            // unlike the grey local label.
                            findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                            // Cloud RTMP path is cameraurl followed by the first listStream entry,
                            // with "-thermal" appended while the thermal view runs. listStream
                            // must hold at least one entry here.
                            mVideoPath = if (isThermalRunning) {
                                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                            } else {
                                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                            }
                            Log.e("Video Path: ", "" + mVideoPath)
                        }
                    }
                } else {
                    if (vObject.beanCamera != null) {
                        findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                        findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                        findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                        mVideoPath = if (isThermalRunning) {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                        } else {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                        }
                        Log.e("Video Path: ", "" + mVideoPath)
                    }
                }
            }
        } else {
            // Discovery has not run, so only the MQTT address decides between the local and cloud
            // stream.
            if (mqttIpGet) {
                if (mqttIpAddr.equals("", ignoreCase = true) || mqttIpAddr.equals("0.0.0.0", ignoreCase = true)) {
                    if (vObject.beanCamera != null) {
                        findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                        findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                        findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                        mVideoPath = if (isThermalRunning) {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                        } else {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                        }
                        Log.e("Video Path: ", "" + mVideoPath)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_local_view)
                    findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_blue))
                    findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(resources.getColor(R.color.color_grey))
                    findViewById<TextView>(R.id.tv_live_lbl).setShadowLayer(1.0F, -2.0F, -2.0F, resources.getColor(R.color.color_grey))

                    mVideoPath = if (isThermalRunning) {

                        "rtsp://" + mqttIpAddr + "/" + "thermal"
                    } else {
                        "rtsp://" + mqttIpAddr + "/" + 12
                    }
                }
            } else {
                if (vObject.beanCamera != null) {
                    findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                    findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                    findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                    mVideoPath = if (isThermalRunning) {
                        "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                    } else {
                        "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                    }
                    Log.e("Video Path: ", "" + mVideoPath)
                }
            }
        }
    } else {
        if (vObject.beanCamera != null) {
            findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
            findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
            findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))
            mVideoPath = if (isThermalRunning) {
                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
            } else {
                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
            }
            Log.e("Video Path: ", "" + mVideoPath)
        }
    }
    // Errors from playVideo are logged and swallowed, so the screen stays open even if playback
    // fails to start.
    try {

        Log.e("Video Path: ", "" + mVideoPath)
        playVideo()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    }

    /**
     * Stops the activity, ignoring errors thrown while stopping.
     */
    override fun onStop() {
        try {
            super.onStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the user leaves the screen.
     */
    override fun onPause() {
        super.onPause()
        Log.d("System out", "On pause called.....")


        // In picture-in-picture the activity is paused but still visible. The player, the dialog
        // and the receiver are kept so the stream keeps playing.
        if (!isInPictureInPictureMode()) {

                CustomWidgets.CustomProgressBarVisibility(false)
                pb_livestreaming.visibility = View.GONE

                releasePlayer()

            // dlg_share_cam is lateinit and may never have been created. The check avoids an
            // UninitializedPropertyAccessException.
            if (this::dlg_share_cam.isInitialized) {
                if (dlg_share_cam.isShowing) {
                    dlg_share_cam.dismiss()
                }
            }
            try {
                // Unregistering runs only when isRegistered is set. The catch covers the
                // IllegalArgumentException raised for a receiver that is not registered, for
                // example when onDestroy unregisters it again after onPause.
                if (isRegistered) unregisterReceiver(ReciverSetting)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A frame is captured on every pause once the video view exists, including in
        // picture-in-picture, and tagged as an automatic capture.
        if (this::video_view.isInitialized) {

            CreateBitmapFileManuallyScreenShot()


            imgType = "Automatic"

        }
    }


    /**
     * Closes the whole app on back.
     */
    override fun onBackPressed() {

        // finishAffinity closes every activity in this task, not just this screen.
        finishAffinity()
    }

    /**
     * call when Activity Destroy
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (isRegistered) unregisterReceiver(ReciverSetting)
            // beanCamera is cleared on the shared vObject, so anything that reads it after destroy
            // sees null.
            vObject.beanCamera=null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * These are static, so thermal mode and the other flags outlive the activity instance and are
     * shared across instances.
     */
    companion object {
        var imgTopOffset = 0
        private var videoUrl: String? = null
        private var mqttIpgetFlag = false
        private var isThermalRunning = false

    }

    /**
     * The loop body runs at most once: it breaks either on discoveryFlag or right after the check.
     */
    override fun run() {

        while (true) {
            try {
                if (discoveryFlag) break


            } catch (e: Exception) {
                e.printStackTrace()
            }
            break
        }
    }



    override fun OnAppSettings(group: String?, key: String?, value: String?, deviceId: String?) {

    }

    override fun onAppConnected(deviceId: String?) {

    }

    override fun onAppDisconnected(deviceId: String?) {

    }

    override fun onPixelShotSuccess(path: String?) {

    }

    override fun onPixelShotFailed() {

    }

    override fun operation(command: Int) {

    }

    override fun onResponse(flag: Int, command: String?, result: Any?) {

    }

    override fun InterfaceDocSendInvite(msg: String?, flag: Boolean, titles: Boolean) {

    }
    private fun getDefaultVolume(){
        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as  AudioManager
        val focusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
            }
        }

        // Requests permanent focus on the music stream with a listener that ignores every focus
        // change. Focus is never given up here.
        audioManager.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

}
