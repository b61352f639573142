/*
 * Shows a splash layout and then routes to the next screen. On API 23 and above it first asks for
 * audio, storage and location permissions through TedPermission, and starts the timer only once
 * they are granted. The timer fires once after two seconds. It chooses the onboarding screen when
 * the stored client id is empty, or MainActivity otherwise, and clears this task's activities so
 * back does not return here.
 */
package com.belremex.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import java.util.Timer
import java.util.TimerTask

class SplashActivity:BaseActivity() {

    /**
     * One Timer per activity; it is cancelled inside its first run, so setTimer schedules a single
     * navigation.
     */
    internal var timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Below API 23 permissions are granted at install, so navigation is scheduled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkForPermissions()
        } else
            setTimer()
    }

    fun checkForPermissions() {
        val permissionlistener = object : PermissionListener {
            override fun onPermissionGranted() {
                setTimer()
            }

            // On denial no timer is started, so the app stays on the splash screen.
            override fun onPermissionDenied(deniedPermissions: List<String>) {}
        }

        TedPermission.with(this)
            .setPermissionListener(permissionlistener)
            .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
            .setPermissions(
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
            .check()
    }



    // Waits two seconds, then opens the onboarding or main screen depending on the stored client id
    private fun setTimer() {
        // The 1000 ms period never takes effect, because run cancels the timer before doing
        // anything else. The callback runs on the Timer's background thread, not the main thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                timer.cancel()
                // An empty stored client id sends the user to ActvityGetStrted; any other value
                // goes to MainActivity.
                if (BelremexApp.Companion.prefObj.clientId.isEmpty()) {
                    val intent = Intent(this@SplashActivity, ActvityGetStrted::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    ActivityCompat.finishAffinity(this@SplashActivity)
                } else {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                    ActivityCompat.finishAffinity(this@SplashActivity)
                }
            }
        }, 2000, 1000)
    }
}
