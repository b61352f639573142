// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/dialog_bottom_list.xml looked up by id on an inflated view.
package kotlinx.android.synthetic.main.dialog_bottom_list.view

import com.belremex.R
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView

val View.ls_bottomsheet: NumberPicker get() = findViewById(R.id.ls_bottomsheet)
val View.dialog_cancel: TextView get() = findViewById(R.id.dialog_cancel)
val View.dialog_done: TextView get() = findViewById(R.id.dialog_done)
