// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/bottomsheet_livestreaming.xml looked up by id on an inflated view.
package kotlinx.android.synthetic.main.bottomsheet_livestreaming.view

import com.belremex.R
import android.view.View
import android.widget.ImageView

val View.iv_down: ImageView get() = findViewById(R.id.iv_down)
val View.iv_refresh: ImageView get() = findViewById(R.id.iv_refresh)
val View.iv_settings: ImageView get() = findViewById(R.id.iv_settings)
val View.iv_clip: ImageView get() = findViewById(R.id.iv_clip)
val View.iv_summary: ImageView get() = findViewById(R.id.iv_summary)
val View.iv_mute: ImageView get() = findViewById(R.id.iv_mute)
val View.iv_shareCam: ImageView get() = findViewById(R.id.iv_shareCam)
val View.iv_screenshot: ImageView get() = findViewById(R.id.iv_screenshot)
val View.iv_sound: ImageView get() = findViewById(R.id.iv_sound)
