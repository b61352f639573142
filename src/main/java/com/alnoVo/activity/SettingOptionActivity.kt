/*
 * Shows a settings screen whose three buttons open a map for the location passed in, offer a
 * hotspot setup prompt, or start the streaming activity. onCreate reads the location extras into
 * fields, sends all three buttons to the shared onClick, and builds the hotspot bottom sheet once.
 * onClick then picks the action by view id. The prompt's yes button sends the user to the system
 * tethering settings screen. enableWifiAp instead turns station Wi-Fi off, renames the access
 * point configuration and enables it through WifiApControl, then opens that same screen.
 */
package com.alnoVo.activity

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.belremex.R
import com.alnoVo.utils.SettingsManager
import com.alnoVo.utils.WifiApControl
import com.google.android.material.bottomsheet.BottomSheetDialog

class SettingOptionActivity : Activity(), View.OnClickListener {

    /**
     * Opened in onCreate from a private preferences file; no other code here reads it.
     */
    lateinit var preferences: SharedPreferences
    lateinit var bMapView: Button
    lateinit var hotspot: Button
    lateinit var start: Button
    /**
     * These preset coordinates last only until onCreate, which overwrites both with the intent
     * extras; a missing extra leaves null, and openMap forwards whatever value is there.
     */
    internal var longitude: String? = "72.5714"
    internal var latitude: String? = "23.0225"
    internal var location: String? = null
    lateinit var dialog: Dialog
    /**
     * Built once by initHotspotPopup during onCreate; onClick only shows it, so it must exist
     * before any button can be pressed.
     */
    lateinit var hotspotDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_option)

        preferences = getSharedPreferences("skiploginPrefs", Context.MODE_PRIVATE)

        bMapView = this.findViewById<Button>(R.id.bMapViewopt)
        hotspot = this.findViewById<Button>(R.id.hotspotCreateopt)
        start = this.findViewById<Button>(R.id.startCamBtnopt)

        latitude = getIntent().getStringExtra("latitude")
        longitude = getIntent().getStringExtra("longitude")
        location = getIntent().getStringExtra("location")

        val ic_back_settings = this.findViewById<ImageView>(R.id.ic_back_settings)
        ic_back_settings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // All three buttons share this activity's onClick, which tells them apart by view id.
        bMapView.setOnClickListener(this)
        hotspot.setOnClickListener(this)
        start.setOnClickListener(this)
        initHotspotPopup()
    }

    private fun openMap() {
        val mapIntent = Intent(applicationContext, ActivityBoothMap::class.java)
        mapIntent.putExtra("latitude", latitude)
        mapIntent.putExtra("longitude", longitude)
        mapIntent.putExtra("location", location)
        startActivity(mapIntent)
    }

    private fun createHotspot() {
        enableWifiAp(true,this)


    }

    private fun startAsCameraClick() {
        startActivity(Intent(this, MainActivityStreaming::class.java))
    }


    /**
     * Builds the hotspot prompt as a non-cancelable bottom sheet, so back presses and outside
     * touches leave it open and only its two buttons close it.
     */
    fun initHotspotPopup() {
        hotspotDialog = BottomSheetDialog(this)
        hotspotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        hotspotDialog.setCancelable(false)
        hotspotDialog.setContentView(R.layout.custom_alert_one_button)

        val yesbtn = hotspotDialog.findViewById<Button>(R.id.bYeshotspot)
        val nobtn = hotspotDialog.findViewById<Button>(R.id.bNohotspot)

        yesbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the system tethering settings screen
                try {
                    val intent = Intent(Intent.ACTION_MAIN, null)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // Targets the tethering screen by explicit component; if it cannot be started,
                    // the exception is printed and the dialog still closes below.
                    val cn = ComponentName("com.android.settings", "com.android.settings.TetherSettings")
                    intent.setComponent(cn)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                hotspotDialog.dismiss()
            }
        })

        nobtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hotspotDialog.dismiss()
            }
        })

    }

    /**
     * Returns true once the changed configuration has been applied and the tethering screen
     * launched, and false only when a SecurityException is thrown; apEnabled goes straight to
     * setWifiApEnabled.
     */
    fun enableWifiAp(apEnabled: Boolean, context: Context): Boolean {
        SettingsManager.get(context)
        var config: WifiConfiguration

        val wifi = context
                .getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Station Wi-Fi is switched off first when it is on, before the access point is changed.
        if (wifi.isWifiEnabled) {
            wifi.isWifiEnabled = false
        }
        val apControl = WifiApControl.getApControl(wifi)
        try {
            // The current configuration is reused with only its SSID replaced; a null control or
            // configuration throws from the !! checks instead of returning false.
            config = apControl!!.getWifiApConfiguration()!!
            config.SSID = "belremex"
            apControl.setWifiApEnabled(config, apEnabled)
            try {
                // Blocks the calling thread for 5000 ms before the toast and the settings screen
                // appear.
                Thread.sleep(5000);
            } catch (e: InterruptedException) {
                e.printStackTrace();
            }
            // Only the SSID was changed, so the password stays as the existing configuration had
            // it, which is why the user is sent to the tethering screen.
            Toast.makeText(this,"Please set your password from settings",Toast.LENGTH_LONG).show()
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName("com.android.settings", "com.android.settings.TetherSettings")
            intent.setComponent(cn)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        return false

    }

    override fun onClick(view: View) {

        // Clicks from views with any other id are ignored.
        when (view.getId()) {
            R.id.bMapViewopt -> openMap()
            R.id.hotspotCreateopt -> hotspotDialog.show()
            R.id.startCamBtnopt -> startAsCameraClick()
        }

    }
}
