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
import com.asha.vrlib.MDVRLibrary
import com.fisheye.ui.MediaPlayerWrapper
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import org.belremex.discovery.Discovery

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable,
    OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    companion object {

        /**
         * This lives in the companion object, so the thermal choice is shared by every instance of
         * this activity and survives recreating it.
         */
        private var isThermalRunning: Boolean = false
    }

    private var discoveryFlag: Boolean = false
    lateinit var dlg_share_cam: Dialog
    lateinit var lay_bottom_menu: LinearLayout
    private var mqttIpAddr: String = ""
    private var mqttIpGet: Boolean = false
    lateinit var pb_livestreaming: ProgressBar
    private var vRLibrary: MDVRLibrary? = null
    lateinit var vObject: VmuktiObject
    private var listCameraIP: ArrayList<Discovery.BelremexList>? = null
    private var uuid: String? = null
    private val mMediaPlayerWrapper: MediaPlayerWrapper = MediaPlayerWrapper(this, null)
    private var ReciverSetting: BroadcastReceiver? = null

    override fun onPause() {
        super.onPause()
        Log.d("System out", "On pause called.....")
        // In picture-in-picture the activity is still visible when paused. The player, dialog and
        // receiver are kept alive then, and released only in normal pause.
        if (!isInPictureInPictureMode) {
            CustomWidgets.CustomProgressBarVisibility(false)
            pb_livestreaming.visibility = View.GONE
            releasePlayer()
            if (this::dlg_share_cam.isInitialized) {
                if (dlg_share_cam.isShowing) dlg_share_cam.dismiss()
            }
            try {
                // isRegistered is cleared before unregistering, so a failed unregister is not
                // retried in onDestroy().
                if (isRegistered) {
                    isRegistered = false
                    unregisterReceiver(ReciverSetting)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (isRegistered) {
                isRegistered = false
                unregisterReceiver(ReciverSetting)
            }
            // All of this teardown shares one try block. If vRLibrary is null, the !! throws after
            // beanCamera is cleared, and mMediaPlayerWrapper.destroy() is skipped.
            vObject.beanCamera = null
            vRLibrary!!.onDestroy()
            mMediaPlayerWrapper.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mVideoPath: String? = null

    /**
     * Picks one stream URL and starts playback. A demo camera always gets an RTMP URL built only
     * from its camera URL. Otherwise the order of preference is: a LAN address found by discovery,
     * then a LAN address reported over MQTT, then the cloud RTMP stream. mVideoPath is reset to ""
     * first, so a branch that assigns nothing still reaches playVideo() with an empty path and not
     * the previous one.
     */
    private fun setVideoUrl() {
        mVideoPath = ""
        // getBeanCamera() is dereferenced here before the null check inside this branch, so a null
        // camera throws at this line and that check is never what stops it.
        if (vObject.getBeanCamera().isDemoFrag) {
            if (vObject.getBeanCamera() != null) {
                if (isThermalRunning) {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera().getCameraurl() + "-thermal"
                } else {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera().getCameraurl()
                }
                Log.e("Video Path: ", "" + mVideoPath)
            }
            // Demo cameras hide the bottom menu. The non-demo branches never show it again, so its
            // visibility comes from the layout or from elsewhere.
            lay_bottom_menu.setVisibility(View.GONE)
        } else {

            // P2P mode is read per device id. When it is off, the local paths are skipped entirely
            // and the cloud URL below is used.
            if (BelremexApp.prefObj.getP2PMode(vObject.getBeanCamera().getDeviceid())) {
                // discoveryFlag decides whether listCameraIP is consulted. With the flag set, a
                // null list throws at the !! below, but an empty list just falls through to the
                // MQTT address.
                if (discoveryFlag) {
                    var boolCameraExist = false
                    var cameraIp: String? = null
                    //check camera ip available in discovery list
                    if (listCameraIP!!.size > 0) {
                        var i = 0
                        val size = listCameraIP!!.size
                        // Linear scan with a case-insensitive UUID match against the device id.
                        // The first match wins, so duplicate UUIDs resolve to the earliest entry.
                        while (i < size) {
                            if (listCameraIP!!.get(i).getUuid()
                                    .equals(vObject.getBeanCamera().getDeviceid(), ignoreCase = true)
                            ) {
                                cameraIp = listCameraIP!!.get(i).getIp()
                                boolCameraExist = true
                                break
                            }
                            i++
                        }
                    }


                    if (boolCameraExist) {


                        // The label switches to the local-view text in blue on grey. The same
                        // styling is repeated in every local branch, so a style change has to be
                        // made in all of them.
                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_local_view))
                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                            getResources().getColor(
                                R.color.color_blue
                            )
                        )

                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                            getResources().getColor(R.color.color_grey)
                        )
                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setShadowLayer(
                            1f,
                            -2f,
                            -2f,
                            getResources().getColor(R.color.color_grey)
                        )

                        if (!isThermalRunning) {
                            mVideoPath =
                                "rtsp://" + cameraIp + "/12"
                        } else {
                            mVideoPath =
                                "rtsp://" + cameraIp + "/thermal"
                        }


                    } else { //Local discovery not working
                        // Discovery found no match, so the address delivered over MQTT is tried
                        // next. mqttIpGet only means an answer arrived; the address itself may
                        // still be unusable.
                        if (mqttIpGet) {  //local ip get from cloud
                            if (!mqttIpAddr.equals("", ignoreCase = true) && !mqttIpAddr.equals(
                                    "0.0.0.0",
                                    ignoreCase = true
                                )
                            ) {

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_local_view))
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                    getResources().getColor(
                                        R.color.color_blue
                                    )
                                )

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                    getResources().getColor(R.color.color_grey)
                                )
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setShadowLayer(
                                    1f,
                                    -2f,
                                    -2f,
                                    getResources().getColor(R.color.color_grey)
                                )

                                if (!isThermalRunning) {
                                    mVideoPath = "rtsp://" + mqttIpAddr + "/12"
                                } else {
                                    mVideoPath = "rtsp://" + mqttIpAddr + "/thermal"
                                }
                            } else {   //cloud ip not available
                                if (vObject.getBeanCamera() != null) {
                                    // Cloud view uses white text on a translucent red background
                                    // ("#73" alpha). Unlike the local style, no shadow layer is
                                    // set, so a shadow left over from an earlier local view is not
                                    // cleared.
                                    findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                                    findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                        getResources().getColor(
                                            R.color.color_white
                                        )
                                    )

                                    findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                        Color.parseColor("#73FF0000")
                                    )
                                    if (isThermalRunning) {
                                        mVideoPath =
                                            "rtmp://" + vObject.getBeanCamera()
                                                .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                                0
                                            ) + "-thermal"
                                    } else {
                                        mVideoPath =
                                            "rtmp://" + vObject.getBeanCamera()
                                                .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                                0
                                            )
                                    }
                                    Log.e("Video Path: ", "" + mVideoPath)
                                }
                            }
                        } else { // mqtt host not Get
                            if (vObject.getBeanCamera() != null) {

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                    getResources().getColor(
                                        R.color.color_white
                                    )
                                )

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                    Color.parseColor("#73FF0000")
                                )
                                if (isThermalRunning) {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        ) + "-thermal"
                                } else {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        )
                                }
                                Log.e("Video Path: ", "" + mVideoPath)
                            }
                        }
                    }
                } else {


                    // Without discovery the MQTT check is the same as above but inverted: an empty
                    // or zero address goes to the cloud stream, and any other value goes to local
                    // RTSP.
                    if (mqttIpGet) {  //local ip get from cloud
                        if (mqttIpAddr.equals("", ignoreCase = true) || mqttIpAddr.equals(
                                "0.0.0.0",
                                ignoreCase = true
                            )
                        ) {
                            if (vObject.getBeanCamera() != null) {
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                    getResources().getColor(
                                        R.color.color_white
                                    )
                                )

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                    Color.parseColor("#73FF0000")
                                )
                                if (isThermalRunning) {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        ) + "-thermal"
                                } else {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        )
                                }
                                Log.e("Video Path: ", "" + mVideoPath)
                            }
                        } else {


                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_local_view))
                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                getResources().getColor(
                                    R.color.color_blue
                                )
                            )

                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                getResources().getColor(R.color.color_grey)
                            )
                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setShadowLayer(
                                1f,
                                -2f,
                                -2f,
                                getResources().getColor(R.color.color_grey)
                            )


                            if (!isThermalRunning) {
                                mVideoPath = "rtsp://" + mqttIpAddr + "/12"
                            } else {
                                mVideoPath = "rtsp://" + mqttIpAddr + "/thermal"
                            }
                        }
                    } else { // mqtt host not Get
                        if (vObject.getBeanCamera() != null) {

                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                getResources().getColor(
                                    R.color.color_white
                                )
                            )

                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                Color.parseColor("#73FF0000")
                            )
                            if (isThermalRunning) {
                                mVideoPath =
                                    "rtmp://" + vObject.getBeanCamera()
                                        .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                        0
                                    ) + "-thermal"
                            } else {
                                mVideoPath =
                                    "rtmp://" + vObject.getBeanCamera()
                                        .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                        0
                                    )
                            }
                            Log.e("Video Path: ", "" + mVideoPath)
                        }
                    }

                }


            } else if (vObject.getBeanCamera() != null) {
                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                    getResources().getColor(R.color.color_white)
                )

                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                    Color.parseColor("#73FF0000")
                )


                if (isThermalRunning) {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera()
                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                            0
                        ) + "-thermal"
                } else {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera()
                            .getCameraurl() + vObject.getBeanCamera().listStream.get(0)
                }
                Log.e("Video Path: ", "" + mVideoPath)
            }
        }
        // Failures from playVideo() are logged and swallowed, so setVideoUrl() never throws from
        // playback.
        try {
            Log.e("Video Path: ", "" + mVideoPath)
            playVideo()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private var isRegistered: Boolean = false


    /**
     * Despite the name, this requests permanent audio focus on the music stream and does not read
     * the volume. The focus listener ignores every change, so the app keeps playing through focus
     * loss, and the focus is not abandoned anywhere shown here.
     */
    private fun getDefaultVolume() {
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
            }
        }
        // Request audio focus for playback
        audio.requestAudioFocus(
            focusChangeListener,
            // Use the music stream.
            AudioManager.STREAM_MUSIC,
            // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN
        )

    }


}
