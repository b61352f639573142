// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic): the views of
// layout/activity_fragment_f_t_p_stream_player.xml looked up by id on the activity showing it.
package kotlinx.android.synthetic.main.activity_fragment_f_t_p_stream_player

import com.belremex.R
import android.app.Activity
import android.widget.TextView
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

/**
 * Looked up on every access; the plugin caches activity views.
 */
val Activity.iv_back: TextView get() = findViewById(R.id.iv_back)
val Activity.ftp_player_view: IjkVideoView get() = findViewById(R.id.ftp_player_view)
