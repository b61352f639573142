// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/activity_shared.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.activity_shared

import com.belremex.R
import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Looked up on every access; the plugin caches activity views.
 */
val Activity.iv_back_shared: TextView get() = findViewById(R.id.iv_back_shared)
val Activity.rv_shared: RecyclerView get() = findViewById(R.id.rv_shared)
