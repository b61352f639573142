package com.belremex.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.opengl.GLSurfaceView
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.VmuktiConfig
import com.belremex.utils.VmuktiObject
import com.asha.vrlib.MDVRLibrary
import com.fisheye.ui.MediaPlayerWrapper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer{


    private val mMediaPlayerWrapper = MediaPlayerWrapper()

    lateinit var iv_sound: ImageView

    lateinit var runnable: Runnable
    lateinit var runnableRefresh: Runnable
    lateinit var runnablee: Runnable


    private var vRLibrary: MDVRLibrary? = null

    private var getSettings: AppSettings? = null
    private var mClient: VMqttClient? = null

    private var mqttIpGet: Boolean = false
    private var mqttIpAddr: String? = null

    lateinit var vObject: VmuktiObject

    private var ptzStatus = false

    private var anim: RotateAnimation? = null

    private var holder: SurfaceHolder? = null


    lateinit var handler: Handler

    private var handlerRefresh = Handler()

    var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }


    companion object {
        private var flagRotation = false
    }


    private var handlerr = Handler()
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    /**
     * Stores the video size and resizes the player view to fit the window with the video's aspect
     * ratio; nothing happens until both dimensions are known and a surface holder exists.
     */
    private fun setSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
        if (mVideoWidth * mVideoHeight <= 1) return
        if (holder == null) return

        val w: Int = window.decorView.width
        val h: Int = window.decorView.height
        val isPortrait =
            resources.configuration.orientation ==
                    Configuration.ORIENTATION_PORTRAIT
        var width1 = w
        var height1 = h
        // The decor view may not yet reflect a rotation, so width and height are swapped to match
        // the current orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            width1 = h
            height1 = w
        }

        // fit the player into the window while keeping the video aspect ratio
        val scalex = mVideoWidth.toFloat() / mVideoHeight.toFloat()
        // Example: a 1080x1920 area with 1920x1080 video gives 0.5625 < 1.777, so the height
        // becomes 1080 / 1.777 = 607 and the width stays 1080.
        if (width1.toFloat() / height1.toFloat() < scalex) {
            height1 = (width1 / scalex).toInt()
        } else {
            width1 = (height1 * scalex).toInt()
        }

        holder!!.setFixedSize(
            mVideoWidth,
            mVideoHeight
        )
        val lp = findViewById<GLSurfaceView>(R.id.gl_live_player).getLayoutParams()
        lp.width = width1
        lp.height = height1
        findViewById<GLSurfaceView>(R.id.gl_live_player).setLayoutParams(lp)
        findViewById<GLSurfaceView>(R.id.gl_live_player).invalidate()
    }



    /**
     * Errors are swallowed so a refresh can go on to restart playback even when the player was
     * never fully created.
     */
    private fun releasePlayer() {
        try {
            vRLibrary!!.onPause(this)
            mMediaPlayerWrapper.pause()
            // The runnables are lateinit and may not be set yet; checking first avoids an
            // UninitializedPropertyAccessException.
            if (this::runnablee.isInitialized) {
                handlerr.removeCallbacks(runnablee)
            }

            if (this::runnableRefresh.isInitialized) {
                handlerRefresh.removeCallbacks(runnableRefresh)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun handlerFlag(flag: Int, mqttStatus: Int) {
        when (flag) {
            1 -> {
                handlerMsgFlag(mqttStatus, flag)
            }
            2 -> {
                handlerMsgFlag(mqttStatus, flag)
            }
        }
    }

    private fun handlerMsgFlag(mqttStatus: Int, flag: Int) {
        when (mqttStatus) {
            0 ->
                if (!ptzStatus) {
                    val ipAddr: String? = getSettings!!.nwInfo.ip
                    if (!ipAddr.equals("0.0.0.0",ignoreCase = true)){
                        mqttIpGet = true
                        mqttIpAddr = ipAddr
                    }
                    setVideoUrl()

                }
            100 ->{
                if (!ptzStatus){
                    mqttFailonError()
                }
            }
            else ->if (!ptzStatus){
                mqttFailonError()
            }
        }
    }

    /**
     * Shows why the stream is unavailable: no internet, a camera still being added (pref value
     * "set"), or not connected. It then unlocks rotation.
     */
    private fun mqttFailonError() {
        if (handler != null)
            handler.removeCallbacks(runnable)
        if (ConnectionDetector(applicationContext).isConnectingToInternet) {
            try {
                BelremexApp.prefObj = SharedPrefObject.newInstance(this)
                val status = BelremexApp.prefObj.getAddCameraView(vObject.getBeanCamera().deviceid)
                if (status == "set") {
                    findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_notConnect_360_live).text = this.resources.getString(R.string.live_lbl_add_cam_until_view_not_get_on_player)
                } else {
                    findViewById<TextView>(R.id.tv_notConnect_360_live).text = this.resources.getString(R.string.live_lbl_cam_not_connected)
                    findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tv_notConnect_360_live).text = this.resources.getString(R.string.live_lbl_cam_not_connected)
                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_notConnect_360_live).text = resources.getString(R.string.alert_msg_nointernet)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        flagRotation = true
        try {
            // This sleep blocks the calling thread for one second.
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }





    private fun showBottomSheetDialog() {
        val view = layoutInflater.inflate(R.layout.bottomsheet_livestreaming, null)
        val dialog = BottomSheetDialog(this@Live360StreamActivity)
        dialog.setContentView(view)


        val DownImageButton = view.findViewById<ImageView>(R.id.iv_down)
        DownImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        val RefreshImageButton = view.findViewById<ImageView>(R.id.iv_refresh)
        RefreshImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                iv_backvideoimg.visibility = View.VISIBLE
                pb_livestreaming.visibility = View.VISIBLE
                // Playback is released before replaying so the old player and refresh callbacks
                // don't run alongside the new one.
                releasePlayer()
                playVideo()
                dialog!!.dismiss()
            }
        })

        val SettingImageButton = view.findViewById<ImageView>(R.id.iv_settings)
        SettingImageButton.setVisibility(View.VISIBLE)
        val RecordImageButton = view.findViewById<ImageView>(R.id.iv_clip)
        RecordImageButton.setVisibility(View.GONE)
        SettingImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
                val intent = Intent(this@Live360StreamActivity, ActivitySettings::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            }
        })

        val ShareToImageButton = view.findViewById<ImageView>(R.id.iv_shareCam)
        ShareToImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
                try {
                    // Rotation handling is turned off before the share flow starts.
                    flagRotation = false
                    getshareCameraList()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })



        val ScreenShotImageButton = view.findViewById<ImageView>(R.id.iv_screenshot)
        ScreenShotImageButton.setVisibility(View.VISIBLE)
        ScreenShotImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog!!.dismiss()
                try {
                    CptureImagemanually()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        val talkbackimg = view.findViewById<ImageView>(R.id.iv_sound)
        talkbackimg.setVisibility(View.VISIBLE)
        talkbackimg!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                createSiren(view.findViewById<ImageView>(R.id.iv_sound))
            }
        })
        dialog.show()
        // Cancelling the sheet stops an active siren; the talkback thread sees the cleared flag
        // and closes the session.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (sirenStatus) {
                    sirenStatus = false
                    mIsAudioActiveForSiren = false
                }
            }
        })

    }

    override fun run() {
        try {
            var status = -1
            var isRecording = false
            var bufSiren: ByteBuffer? = null
            // The buffer is twice the platform minimum for mono 16-bit PCM at the configured rate,
            // giving the recorder headroom while the loop waits on the network write.
            val minBufferSize = AudioRecord.getMinBufferSize(
                VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            ) * 2
            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.DEFAULT,
                VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize
            )
            // Each talkback chunk is exactly sndSize shorts; the read loop below blocks until that
            // many samples have been filled, so a zero or negative TALKBACK_SND_SIZE would skip
            // sending entirely.
            val sndSize = VmuktiConfig.TALKBACK_SND_SIZE
            val sndShort = ShortArray(sndSize)
            try {
                // The whole siren clip is loaded once, sized by available(), and read as
                // little-endian 16-bit samples; if loading fails bufSiren stays null and the siren
                // loop below throws, which the outer catch turns into ending the thread.
                val `is`: InputStream = assets.open("siren.wav")
                val bLength: Int = `is`.available()
                val b = ByteArray(bLength)
                `is`.read(b, 0, bLength)
                `is`.close()
                bufSiren = ByteBuffer.wrap(b)
                bufSiren!!.order(ByteOrder.LITTLE_ENDIAN)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            isRecording = false
            mIsRunning = true
            mIsAudioActive = false
            mIsAudioActiveForSiren = false
            while (mIsRunning) {
                while (mIsAudioActive) {
                    if (isRecording == false) {
                        audioRecord.startRecording()
                        // Talkback is opened only on the first chunk; a non-zero status drops
                        // straight out of the microphone loop without sending.
                        status = mClient!!.startTalkBack(false, 4)
                        isRecording = if (status != 0) {
                            mIsAudioActive = false
                            false
                        } else {
                            true
                        }
                    }
                    var numBytesRead = 0
                    // read() may return fewer samples or a negative error code; only positive
                    // counts advance the offset, so an error repeats the read instead of
                    // corrupting it.
                    while (numBytesRead < sndSize) {
                        val retb: Int = audioRecord.read(sndShort, numBytesRead, sndSize - numBytesRead)
                        if (retb > 0) {
                            numBytesRead += retb
                        }
                    }
                    if (sndSize > 0) {
                        status =
                            mClient!!.writeTalkBackAudio(vObject.getBeanCamera().getDeviceid(), sndShort, sndSize)
                        Log.e("Talkback", "Snd Audio : " + sndSize)
                        if (status != 0) {
                            mIsAudioActive = false
                        }
                    } else {
                        Log.e("Talkback", "Ignoring while dialog is shown")
                    }
                }
                while (mIsAudioActiveForSiren) {
                    if (isRecording == false) {
                        status = mClient!!.startTalkBack(false, 4)
                        isRecording = if (status != 0) {
                            mIsAudioActiveForSiren = false
                            false
                        } else {
                            true
                        }
                    }
                    val sndSiren = ShortArray(VmuktiConfig.TALKBACK_SND_SIZE)
                    val sndSirenSize: Int = VmuktiConfig.TALKBACK_SND_SIZE
                    // Rewinding makes every pass of the siren loop replay the clip from the first
                    // sample, so the siren repeats until mIsAudioActiveForSiren is cleared.
                    bufSiren?.rewind()
                    val bufferOfSiren: ShortBuffer = bufSiren?.asShortBuffer()!!
                    while (bufferOfSiren.hasRemaining()) {
                        // Checked between chunks so closing the sheet stops the siren within one
                        // chunk and closes the talkback session at once.
                        if (!mIsAudioActiveForSiren) {
                            try {
                                mClient!!.stopTalkBack()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            break
                        }
                        try {
                            // get() throws once fewer than sndSirenSize shorts remain; the catch
                            // then breaks out, so a trailing partial chunk of the clip is never
                            // sent.
                            bufferOfSiren.get(sndSiren, 0, sndSirenSize)
                            status = mClient!!.writeTalkBackAudio(vObject.getBeanCamera().getDeviceid(), sndSiren, sndSiren.size)
                            if (status != 0) {
                                mIsAudioActiveForSiren = false
                            }
                            // The pause between siren chunks paces the clip; shortening it pushes
                            // audio to the camera faster than real time.
                            Thread.sleep(600)
                        } catch (e: Exception) {
                            break
                        }
                    }
                }
                // Shared cleanup for both the microphone and siren paths: talkback and the
                // recorder are stopped whenever either loop ends while a session is open.
                if (isRecording) {
                    try {
                        mClient!!.stopTalkBack()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        audioRecord.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        isRecording = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Idle polling interval while neither microphone nor siren is active.
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Reached only after onStop clears mIsRunning, which releases the recorder once the
            // thread leaves its loop.
            audioRecord.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        // Clearing the flag lets the talkback thread finish its current pass and exit; the
        // volatile fields below make the change visible to that thread.
        if (mIsRunning) mIsRunning = false
        super.onStop()
    }

    /**
     * Written from the UI thread and read from the talkback thread, hence volatile.
     */
    @Volatile
    private var mIsRunning = false

    @Volatile
    private var mIsAudioActive = false


    @Volatile
    private var mIsAudioActiveForSiren = false

    private var sirenStatus = false

}
