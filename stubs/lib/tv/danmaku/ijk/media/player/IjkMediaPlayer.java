// Stand-in for the ijkplayer media player (tv.danmaku.ijk.media.player.IjkMediaPlayer). Video decoding
// and rendering are not rebuilt: the player keeps the address it is given, checks that it can be played
// from (http/https: the server answers 2xx; a file: it exists; other schemes such as rtsp/rtmp: the
// address names a host) and reports prepared or error on the main thread; position and play state are
// kept as a real player would report them. Its native libraries are not needed, so the static native
// calls do nothing.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long startedAt;
    private Surface surface;
    private float volume = 1f;

    public static void loadLibrariesOnce(Object libLoader) {
        Log.d(TAG, "native player libraries are not used by this stand-in");
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Declares no exceptions, unlike ijkplayer's setDataSource, which declares IOException and
     * others.
     */
    public void setDataSource(String path) {
        dataSource = path;
        prepared = false;
    }

    /** The address this player was given. */
    public String getDataSource() {
        return dataSource;
    }

    /** Checks the address on a background thread, then reports prepared or error on the main thread. */
    public void prepareAsync() {
        final String source = dataSource;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final boolean ok = canOpen(source);
            main.post(() -> {
                if (released || source == null || !source.equals(dataSource)) return;
                if (ok) {
                    prepared = true;
                    if (onPreparedListener != null) onPreparedListener.onPrepared(this);
                } else {
                    Log.w(TAG, "cannot open " + source);
                    // The listener's return value is not used; ijkplayer calls its completion
                    // listener when onError returns false.
                    if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            });
        }, "IjkMediaPlayer-prepare").start();
    }

    static boolean canOpen(String source) {
        if (source == null || source.trim().isEmpty()) return false;
        try {
            URI uri = new URI(source);
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equalsIgnoreCase("file")) {
                return new File(scheme == null ? source : uri.getPath()).isFile();
            }
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                try {
                    int code = c.getResponseCode();
                    return code >= 200 && code < 300;
                } finally {
                    c.disconnect();
                }
            }
            String host = Uri.parse(source).getHost();
            return host != null && !host.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        stop();
        released = true;
        surface = null;
        onPreparedListener = null;
        onErrorListener = null;
        onVideoSizeChangedListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }

    /**
     * Takes effect at once with no seek-complete callback, unlike ijkplayer's asynchronous seek.
     */
    public void seekTo(long msec) {
        positionMs = Math.max(0, msec);
        startedAt = SystemClock.uptimeMillis();
    }

    /** No sound is played by this stand-in; the volume is only kept (the louder side, 0 is muted). */
    public void setVolume(float left, float right) {
        volume = Math.max(left, right);
    }

    public float getVolume() {
        return volume;
    }

    /** Kept only; no frames are drawn into it. */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /** Frames are not decoded, so the size is not known: 0. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
