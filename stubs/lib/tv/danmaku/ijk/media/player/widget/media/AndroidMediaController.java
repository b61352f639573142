// Stand-in for ijkplayer's media controller (tv.danmaku.ijk.media.player.widget.media.AndroidMediaController):
// the platform MediaController, which IjkVideoView drives.
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.widget.MediaController;

public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
