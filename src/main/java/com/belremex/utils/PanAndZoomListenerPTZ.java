package com.belremex.utils;

import android.view.MotionEvent;
import android.view.View;

import tv.danmaku.ijk.media.player.widget.media.IjkVideoView;

/**
 * Touch listener of the live video: a pinch zooms (1x to MAX_ZOOM) and a drag pans the video
 * view inside its frame. The gesture state is read as text by the PTZ poll of the live screens
 * (zoom factor, pan x and y in pixels). With ptz set the camera itself moves, so the picture is
 * left as it is and the pan is not bounded by the frame.
 */
public class PanAndZoomListenerPTZ implements View.OnTouchListener {

    /**
     * CENTER scales the video around its middle and keeps the pan within plus or minus half the
     * extra size. TOPLEFT scales from the corner and allows only a pan from 0 down to minus the
     * extra size.
     */
    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_TOPLEFT = 1;
    private static final float MAX_ZOOM = 4f;

    /** True while the video is zoomed in. */
    public static boolean zoomStatus = false;

    public static void setZoomStatus(boolean status) {
        zoomStatus = status;
    }

    /** Set while the camera has pan-tilt-zoom. */
    public boolean ptz = false;

    private final View container;
    private final View frame;
    private final IjkVideoView videoView;
    private final int anchor;
    private boolean enabled = true;

    private float zoom = 1f, panX = 0f, panY = 0f;
    private float lastX, lastY, startDistance, startZoom;
    private boolean zooming, dragging;

    public PanAndZoomListenerPTZ(View container, View frame, IjkVideoView videoView, int anchor) {
        this.container = container;
        this.frame = frame;
        this.videoView = videoView;
        this.anchor = anchor;
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    /** Back to no zoom and no pan; only while enabled. */
    public void reset() {
        // Has no effect while disabled, so a disabled view keeps its zoom and pan.
        if (!enabled) return;
        zoom = 1f;
        panX = 0f;
        panY = 0f;
        zooming = dragging = false;
        zoomStatus = false;
        videoView.setScaleX(1f);
        videoView.setScaleY(1f);
        videoView.setTranslationX(0f);
        videoView.setTranslationY(0f);
    }

    /**
     * As text for the PTZ poll, for example "1.0" when not zoomed.
     */
    public String getCurrentZoomingStatus() {
        return String.valueOf(zoom);
    }

    public String getCurrentPanXStatus() {
        return String.valueOf(panX);
    }

    public String getCurrentPanYStatus() {
        return String.valueOf(panY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While disabled the event is not consumed and goes on to other listeners.
        if (!enabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startDistance = spacing(event);
                    startZoom = zoom;
                    // Fingers closer than 10 px start no zoom, because that distance is the
                    // divisor of the zoom ratio. The second finger also stops the pan.
                    zooming = startDistance > 10f;
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    // Example: startZoom 1 with the fingers moving from 100 to 250 px apart gives
                    // 2.5. At 500 px apart the result is clamped to 4.
                    zoom = Math.max(1f, Math.min(MAX_ZOOM, startZoom * spacing(event) / startDistance));
                    apply();
                } else if (dragging) {
                    // The pan builds up from raw finger movement. apply() then bounds it, except
                    // when ptz is set.
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    apply();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen does not pan until it is lifted and put down again.
                zooming = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = dragging = false;
                break;
        }
        // Updated after every event, so the static flag follows whichever view was touched last.
        zoomStatus = zoom > 1f;
        // Consuming ACTION_DOWN is what makes the rest of the gesture arrive here.
        return true;
    }

    private void apply() {
        // With ptz set, the view is not transformed and panX and panY grow without bounds.
        if (ptz) return;
        // The frame is used until it has been laid out; before that its size is 0 and the
        // container's size is used instead.
        int w = frame.getWidth() > 0 ? frame.getWidth() : container.getWidth();
        int h = frame.getHeight() > 0 ? frame.getHeight() : container.getHeight();
        if (anchor == ANCHOR_TOPLEFT) {
            videoView.setPivotX(0f);
            videoView.setPivotY(0f);
            // Example: frame width 1000 at zoom 2 keeps panX between -1000 and 0.
            panX = Math.max(-(zoom - 1f) * w, Math.min(0f, panX));
            panY = Math.max(-(zoom - 1f) * h, Math.min(0f, panY));
        } else {
            // The pivot uses the video view's size, but the pan bounds use the frame's size.
            videoView.setPivotX(videoView.getWidth() / 2f);
            videoView.setPivotY(videoView.getHeight() / 2f);
            // Example: frame width 1000 at zoom 2 gives maxX 500, so panX stays between -500 and
            // 500.
            float maxX = (zoom - 1f) * w / 2f, maxY = (zoom - 1f) * h / 2f;
            panX = Math.max(-maxX, Math.min(maxX, panX));
            panY = Math.max(-maxY, Math.min(maxY, panY));
        }
        videoView.setScaleX(zoom);
        videoView.setScaleY(zoom);
        videoView.setTranslationX(panX);
        videoView.setTranslationY(panY);
    }

    private static float spacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured, so a third finger has no effect.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
