/*
 * Streams a network video into a 360-degree renderer drawn on a GLSurfaceView. onCreate first
 * builds the MDVRLibrary, whose surface-ready callback later hands a Surface to the
 * MediaPlayerWrapper. It then sets up the player, opens the stream and prepares it. Video size
 * changes from the player flow back into the library as texture resizes. The lifecycle callbacks
 * forward resume, pause and destroy to both objects, and the companion holds SparseArrays that map
 * numeric mode codes to text labels.
 */
package com.belremex.activity

import android.app.Activity
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.SparseArray
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.CustomProjectionFactory
import com.asha.vrlib.MD360Director
import com.asha.vrlib.MD360DirectorFactory
import com.asha.vrlib.MDVRLibrary
import com.asha.vrlib.model.BarrelDistortionConfig
import com.asha.vrlib.model.MDPinchConfig
import com.fisheye.ui.MediaPlayerWrapper
import tv.danmaku.ijk.media.player.IMediaPlayer

class Player360Activity: Activity() {

    companion object {
        private val TAG = "MD360PlayerActivity"

        /**
         * Labels for display-mode codes; only 101 and 102 have entries.
         */
        private val sDisplayMode = SparseArray<String>()
        init {
            sDisplayMode.put(101, "NORMAL")
            sDisplayMode.put(102, "GLASS")
        }

        /**
         * Labels for interactive-mode codes 1 to 5; code 3, which createVRLibrary passes, is
         * labelled "M & T".
         */
        private val sInteractiveMode = SparseArray<String>()
        init {
            sInteractiveMode.put(3, "M & T")
            sInteractiveMode.put(1, "MOTION")
            sInteractiveMode.put(2, "TOUCH")
            sInteractiveMode.put(4, "CARDBOARD M")
            sInteractiveMode.put(5, "CARDBOARD M&T")
        }

        /**
         * Labels for projection-mode codes, including the code 9611 labelled "CUSTOM MULTI FISH
         * EYE".
         */
        private val sProjectionMode = SparseArray<String>()
        init {
            sProjectionMode.put(201, "SPHERE")
            sProjectionMode.put(202, "DOME 180")
            sProjectionMode.put(203, "DOME 230")
            sProjectionMode.put(204, "DOME 180 UPPER")
            sProjectionMode.put(205, "DOME 230 UPPER")
            sProjectionMode.put(212, "STEREO H SPHERE")
            sProjectionMode.put(213, "STEREO V SPHERE")
            sProjectionMode.put(207, "PLANE FIT")
            sProjectionMode.put(208, "PLANE CROP")
            sProjectionMode.put(209, "PLANE FULL")
            sProjectionMode.put(210, "MULTI FISH EYE HORIZONTAL")
            sProjectionMode.put(211, "MULTI FISH EYE VERTICAL")
            sProjectionMode.put(9611, "CUSTOM MULTI FISH EYE")
        }

        private val sAntiDistortion = SparseArray<String>()
        init {
            sAntiDistortion.put(1, "ANTI-ENABLE")
            sAntiDistortion.put(0, "ANTI-DISABLE")
        }

        private val sPitchFilter = SparseArray<String>()
        init {
            sPitchFilter.put(1, "FILTER PITCH")
            sPitchFilter.put(0, "FILTER NOP")
        }

        private val sFlingEnabled = SparseArray<String>()
        init {
            sFlingEnabled.put(1, "FLING ENABLED")
            sFlingEnabled.put(0, "FLING DISABLED")
        }
    }
    /**
     * Assigned once in onCreate; onResume, onPause, onDestroy and the size listener dereference it
     * with !!, so they rely on onCreate having built it.
     */
    var vRLibrary : MDVRLibrary? = null

    /**
     * createVRLibrary reads this value through displayMode(mode), so it must already hold the
     * wanted code when the builder runs.
     */
    private var mode = 103

    /**
     * Created with the activity, so the surface callback registered in createVRLibrary can reach
     * it whenever the renderer's Surface becomes ready.
     */
    private val mMediaPlayerWrapper = MediaPlayerWrapper()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player360)

        // The library is built before the player is set up, so the asVideo callback is registered
        // before any stream is opened.
        vRLibrary = createVRLibrary()
        mode = 103
        vRLibrary!!.switchDisplayMode(this, 103)
        vRLibrary!!.switchProjectionMode(this, 103)
        vRLibrary!!.notifyPlayerChanged()
        // init runs before the getPlayer()!! calls below, which assume a player object exists once
        // init has returned.
        mMediaPlayerWrapper.init()
        mMediaPlayerWrapper.setPreparedListener(object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: IMediaPlayer?) {}
        })
        mMediaPlayerWrapper.getPlayer()!!
            .setOnErrorListener(object : IMediaPlayer.OnErrorListener {
                override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    // For example, what=1 and extra=-110 produce "Play Error what=1 extra=-110".
                    val errorMsg = String.format("Play Error what=%d extra=%d", what, extra)
                    Toast.makeText(this@Player360Activity, errorMsg, Toast.LENGTH_SHORT).show()
                    // Returning true reports the error as handled to the player.
                    return true
                }
            })
        mMediaPlayerWrapper.getPlayer()!!.setOnVideoSizeChangedListener(object : IMediaPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(iMediaPlayer: IMediaPlayer, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                // Keeps the render texture matched to the decoded frame: a 1920x1080 stream calls
                // onTextureResize(1920f, 1080f).
                vRLibrary!!.onTextureResize(width.toFloat(),height.toFloat())
            }
        })

        val url = Uri.parse(Constants.atHost("rtsp://192.168.0.139/11"))
        // Only a parsed URI is opened, and prepare follows openRemoteFile, so the player prepares
        // the source it was just given.
        if (url != null) {
            mMediaPlayerWrapper.openRemoteFile(url.toString())
            mMediaPlayerWrapper.prepare()
        }

        var clickMe = findViewById<Button>(R.id.clickMe)
        clickMe.setOnClickListener(View.OnClickListener {
        })

    }


    override fun onResume() {
        super.onResume()
        // Library first, then player; onPause and onDestroy use the same order.
        vRLibrary!!.onResume(this)
        mMediaPlayerWrapper.resume()
    }

    override fun onPause() {
        super.onPause()
        vRLibrary!!.onPause(this)
        mMediaPlayerWrapper.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        vRLibrary!!.onDestroy()
        mMediaPlayerWrapper.destroy()
    }

    protected fun createVRLibrary(): MDVRLibrary {
        // Builder settings feed the library together: split mode 1, interactive code 3, video
        // output through the surface callback, pinch zoom, custom director and projection
        // factories, and barrel distortion off by default.
        return MDVRLibrary.with(this)
            .displayMode(mode)
            .setSetSplitMode(1)
            .interactiveMode(3)
            .asVideo(object : MDVRLibrary.IOnSurfaceReadyCallback {
                override fun onSurfaceReady(surface: Surface) {
                    mMediaPlayerWrapper.setSurface(surface)
                }
            })
            .ifNotSupport(object : MDVRLibrary.INotSupportCallback {
                override fun onNotSupport(mode: Int) {
                    // Code 1 gets the "MOTION" label, matching sInteractiveMode; any other
                    // unsupported code is shown as its number.
                    val tip = if (mode == 1) "onNotSupport:MOTION" else "onNotSupport:$mode"
                    Toast.makeText(this@Player360Activity, tip, Toast.LENGTH_SHORT).show()
                }
            })
            .pinchConfig(MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
            .pinchEnabled(true)
            // Each eye/view gets its own director, pitched by 90 degrees per index
            .directorFactory(CreateVRLibraryDirectorFactory())
            .projectionFactory(CustomProjectionFactory())
            .barrelDistortionConfig(BarrelDistortionConfig().setDefaultEnabled(false))
            .build(findViewById<View>(R.id.gl_view) as GLSurfaceView?)
    }
}
