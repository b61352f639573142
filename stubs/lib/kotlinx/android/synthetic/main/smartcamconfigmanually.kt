// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/smartcamconfigmanually.xml looked up by id on an inflated view.
package kotlinx.android.synthetic.main.smartcamconfigmanually.view

import com.belremex.R
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner

/**
 * If an id is missing from the view, each getter here throws at once, where the plugin's synthetic
 * property yields null.
 */
val View.smartSSID: EditText get() = findViewById(R.id.smartSSID)
val View.sp_ssidPin: Spinner get() = findViewById(R.id.sp_ssidPin)
val View.lay_pass: LinearLayout get() = findViewById(R.id.lay_pass)
val View.cbShowPwd: CheckBox get() = findViewById(R.id.cbShowPwd)
val View.smartSSIDPassword: EditText get() = findViewById(R.id.smartSSIDPassword)
val View.lstwifinetworkManually: ListView get() = findViewById(R.id.lstwifinetworkManually)
val View.btn_ssid_go: Button get() = findViewById(R.id.btn_ssid_go)
val View.btn_cancel_wifi: Button get() = findViewById(R.id.btn_cancel_wifi)
