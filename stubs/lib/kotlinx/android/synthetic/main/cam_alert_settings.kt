// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/cam_alert_settings.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.cam_alert_settings

import com.belremex.R
import android.app.Activity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Each getter calls findViewById on every access; the plugin caches activity views.
 */
val Activity.iv_applyAllCam: CheckBox get() = findViewById(R.id.iv_applyAllCam)
val Activity.motion_settings_back: TextView get() = findViewById(R.id.motion_settings_back)
val Activity.ll_days: LinearLayout get() = findViewById(R.id.ll_days)
