// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/activity_broadcast_notification.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.activity_broadcast_notification

import com.belremex.R
import android.app.Activity
import android.webkit.WebView
import android.widget.TextView

/**
 * Looked up on every access; the plugin caches activity views.
 */
val Activity.iv_back_broadcast: TextView get() = findViewById(R.id.iv_back_broadcast)
val Activity.broacastWebview: WebView get() = findViewById(R.id.broacastWebview)
