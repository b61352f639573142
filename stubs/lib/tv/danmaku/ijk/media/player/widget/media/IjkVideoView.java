// Stand-in for ijkplayer's video view (tv.danmaku.ijk.media.player.widget.media.IjkVideoView): a
// FrameLayout holding a render surface and an IjkMediaPlayer stand-in. setVideoPath keeps the address
// (getVideoPath) and opens it; prepared and error reach the listeners set on the view, on the main thread.
// No frames are decoded or drawn.
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    private String videoPath;
    private IjkMediaPlayer player;
    private boolean startWhenPrepared;
    private MediaController mediaController;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        videoPath = path;
        startWhenPrepared = false;
        openVideo();
    }

    /** The address last given to setVideoPath. */
    public String getVideoPath() {
        return videoPath;
    }

    private void openVideo() {
        releasePlayer();
        if (videoPath == null) return;
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            if (mediaController != null) mediaController.setEnabled(true);
            if (onPreparedListener != null) onPreparedListener.onPrepared(p);
            if (startWhenPrepared) start();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (onErrorListener != null && onErrorListener.onError(p, what, extra)) return true;
            // No error dialog here; ijkplayer's view shows one when the listener leaves the error
            // unhandled.
            if (mediaController != null) mediaController.hide();
            return true;
        });
        mp.setDataSource(videoPath);
        mp.prepareAsync();
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) mediaController.hide();
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(player != null && player.isPrepared());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setmediaVolume(float left, float right) {
        if (player != null) player.setVolume(left, right);
    }

    /** The volume of the current player (1 with none): 0 is muted. */
    public float getVolume() {
        return player == null ? 1f : player.getVolume();
    }

    @Override
    public void start() {
        if (player != null && player.isPrepared()) player.start();
        else startWhenPrepared = true;
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null) player.pause();
    }

    public void stopPlayback() {
        releasePlayer();
        startWhenPrepared = false;
    }

    /** Lets go of the player; clearTargetState also forgets a pending start. */
    public void release(boolean clearTargetState) {
        releasePlayer();
        if (clearTargetState) startWhenPrepared = false;
    }

    /** Playing in the background is not kept by this stand-in, so there is nothing to stop. */
    public void stopBackgroundPlay() {
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (mediaController != null) mediaController.setEnabled(false);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    /** The length is not known without decoding: 0. */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) player.seekTo(msec);
    }

    @Override
    public int getBufferPercentage() {
        // Always 0 here; ijkplayer's view reports the buffered percentage.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
