// Stand-in for the fish-eye player wrapper (com.fisheye.ui.MediaPlayerWrapper): owns an IjkMediaPlayer
// stand-in for the 360 screens; openRemoteFile keeps the address (getUrl), prepare opens it, and the
// prepared listener set here hears when it can be played, after which playback starts. No frames are
// decoded.
package com.fisheye.ui;

import android.view.Surface;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayerWrapper {

    private IjkMediaPlayer player;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private boolean paused;
    private String url;

    /** Creates a new player, letting go of the previous one. */
    public void init() {
        if (player != null) player.release();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(mp -> {
            if (!paused) player.start();
            if (preparedListener != null) preparedListener.onPrepared(mp);
        });
    }

    public IMediaPlayer getPlayer() {
        return player;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void openRemoteFile(String url) {
        this.url = url;
        if (player != null) player.setDataSource(url);
    }

    /** The address last given to openRemoteFile. */
    public String getUrl() {
        return url;
    }

    public void prepare() {
        if (player != null) player.prepareAsync();
    }

    public void setSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }

    public void resume() {
        paused = false;
        if (player != null) player.start();
    }

    public void pause() {
        paused = true;
        if (player != null) player.pause();
    }

    public void destroy() {
        if (player != null) player.release();
        player = null;
    }
}
