// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/activity_getstarted.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.activity_getstarted

import com.belremex.R
import android.app.Activity
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * Looked up on every access; the plugin caches activity views.
 */
val Activity.mViewPager: ViewPager get() = findViewById(R.id.mViewPager)
val Activity.ll_indicator: LinearLayout get() = findViewById(R.id.ll_indicator)
