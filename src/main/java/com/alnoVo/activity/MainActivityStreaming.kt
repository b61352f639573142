/*
 * The encoder's screen, plus the static hooks in the companion (mHandler, mSurfaceHolder,
 * isResumed). onCreate either redirects to SettingActivity, or builds the view and registers a
 * main-looper handler with BelremexApp. surfaceCreated then hands over the preview surface and
 * starts the service. onServiceMessage turns the service's messages into status text kept in three
 * strings, which showStatus joins, so each message type updates only its own line.
 */
package com.alnoVo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.belremex.BelremexApp
import com.belremex.R

import encoder.vmukti.gui.PowerOnOffSettingActivity
import encoder.vmukti.gui.SettingActivity
import encoder.vmukti.gui.SettingsManager
import encoder.vmukti.services.StreamingUtility
import encoder.vmukti.services.VmuktiService

/**
 * The encoder's main screen: shows the camera preview, hands its surface and a handler to
 * BelremexApp, starts VmuktiService and shows the connection, GPS and bit-rate states the service
 * sends. Opened with the extra "notify" = "yes" from the streaming notification, it only takes the
 * running stream back on screen.
 */
class MainActivityStreaming : Activity(), SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Assigned only after the configuration check, so showStatus must not run on the redirect
     * path.
     */
    private lateinit var mStatus: TextView
    /**
     * Connection, battery and storage messages all overwrite this one line, so only the latest one
     * shows.
     */
    private var mConnState = "Connecting..."
    private var mGpsState = ""
    private var mBitrateState = ""
    private var mFromNotification = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFromNotification = "yes" == intent.getStringExtra("notify")
        // The stream needs a stream name first; SettingActivity comes back here once it is saved.
        if (!mFromNotification && !SettingsManager.get(this).isConfigured) {
            startActivity(Intent(this, SettingActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main_streaming)
        mStatus = findViewById<TextView>(R.id.tvStreamStatus)
        findViewById<Button>(R.id.btnEncoderSettings).setOnClickListener(this)
        findViewById<Button>(R.id.btnPowerSettings).setOnClickListener(this)
        findViewById<SurfaceView>(R.id.surfaceStreaming).holder.addCallback(this)
        showStatus()

        // When the callback returns false, messages of other kinds go on to the Handler's own
        // handleMessage.
        mHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg -> onServiceMessage(msg) })
        BelremexApp.app!!.setHandler(mHandler!!)
    }

    override fun onResume() {
        super.onResume()
        MainActivityStreaming.isResumed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending service messages and clears the static reference, because its callback
        // refers to this finished activity.
        if (mHandler != null) {
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.i(TAG, "surfaceCreated")
        // Runs each time the surface is created, so a returning screen hands its new holder over
        // again.
        BelremexApp.app!!.setSurfaceHolder(holder, SettingsManager.get(this))
        // The service is skipped only when the screen was opened from the notification while the
        // service is running. From the notification with the service stopped, the service is
        // started.
        if (!(mFromNotification && BelremexApp.app!!.isServiceRunning)) {
            StreamingUtility.startVmuktiService(this)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The service shows its preview on this surface only while it exists.
        if (mSurfaceHolder === holder) {
            mSurfaceHolder = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnEncoderSettings -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.btnPowerSettings -> startActivity(Intent(this, PowerOnOffSettingActivity::class.java))
        }
    }

    private fun onServiceMessage(msg: Message): Boolean {
        when (msg.what) {
            VmuktiService.CONN_CHECKING -> mConnState = "Checking connection..."
            VmuktiService.CONN_AVAILABLE -> mConnState = "Connected, streaming"
            VmuktiService.CONN_NOTAVAILABLE -> mConnState = "Server not reachable"
            VmuktiService.CONN_NOSTORAGE -> mConnState = "Storage full"
            VmuktiService.BAT_VERY_LOW -> mConnState = "Battery very low"
            VmuktiService.GPS_FIX -> mGpsState = "GPS: " +
                    msg.data.getDouble(VmuktiService.KEY_LATITUDE) + ", " + msg.data.getDouble(VmuktiService.KEY_LONGITUDE)
            VmuktiService.ABR_BR -> mBitrateState = "Bitrate: " + msg.data.getInt(VmuktiService.KEY_ABR_BR) + " kbps"
            VmuktiService.SHOW_TOST -> Toast.makeText(this, msg.data.getString(VmuktiService.KEY_TOAST_MSG), Toast.LENGTH_SHORT).show()
            else -> return false
        }
        // Each handled message redraws the status, including the toast message, which changes no
        // string.
        showStatus()
        return true
    }

    private fun showStatus() {
        // Empty states are dropped, so "Connected, streaming", "" and "Bitrate: 512 kbps" show as
        // two lines.
        mStatus.text = listOf(mConnState, mGpsState, mBitrateState).filter { it.isNotEmpty() }.joinToString("\n")
    }

    companion object {
        private const val TAG = "MainActivityStreaming"
        // Matched against the running services' class names.
        const val VMUKTI_SERVICE = "encoder.vmukti.services.VmuktiService"
        /**
         * Set by onCreate and cleared by onDestroy.
         */
        var mHandler: Handler? = null
        var mSurfaceHolder: SurfaceHolder? = null
        // Set on every resume; VmuktiService reads and clears it.
        var isResumed: Boolean? = false
    }
}
