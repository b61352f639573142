// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/dialog_bottom_onoff.xml looked up by id on an inflated view.
package kotlinx.android.synthetic.main.dialog_bottom_onoff.view

import com.belremex.R
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

val View.decs: TextView get() = findViewById(R.id.decs)
val View.togglebtn: ToggleButton get() = findViewById(R.id.togglebtn)
