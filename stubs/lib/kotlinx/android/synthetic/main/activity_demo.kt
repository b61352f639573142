// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/activity_demo.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.activity_demo

import com.belremex.R
import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Looked up on every access; the plugin caches activity views.
 */
val Activity.iv_back_demos: TextView get() = findViewById(R.id.iv_back_demos)
val Activity.rv_demo: RecyclerView get() = findViewById(R.id.rv_demo)
