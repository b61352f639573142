// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/instructionsetcamera.xml looked up by id on an inflated view.
package kotlinx.android.synthetic.main.instructionsetcamera.view

import com.belremex.R
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

val View.uuidnumber: TextView get() = findViewById(R.id.uuidnumber)
val View.uuidvisit: TextView get() = findViewById(R.id.uuidvisit)
val View.ststicator: ImageView get() = findViewById(R.id.ststicator)
val View.stgetstarteadyto: ImageView get() = findViewById(R.id.stgetstarteadyto)
val View.instContinuebtn: Button get() = findViewById(R.id.instContinuebtn)
