// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/activity_settings_2.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.activity_settings_2

import com.belremex.R
import android.app.Activity
import android.widget.EditText
import android.widget.TextView

/**
 * Each getter calls findViewById on every access, while the plugin caches activity views.
 */
val Activity.btn_name: TextView get() = findViewById(R.id.btn_name)
val Activity.locale: TextView get() = findViewById(R.id.locale)
val Activity.SwSetting: TextView get() = findViewById(R.id.SwSetting)
val Activity.operation_setting: TextView get() = findViewById(R.id.operation_setting)
val Activity.etp_space: EditText get() = findViewById(R.id.etp_space)
val Activity.state_ip: EditText get() = findViewById(R.id.state_ip)
val Activity.wmsgsend_ip: EditText get() = findViewById(R.id.wmsgsend_ip)
val Activity.tv_local_viewing: TextView get() = findViewById(R.id.tv_local_viewing)
