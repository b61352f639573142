// Stand-in for the 360-video renderer library (com.asha.vrlib.MDVRLibrary) and its builder. The GL
// renderer is not rebuilt: the library keeps the display mode the screens choose, turns the display
// strategy of a mode on and off (mode 103: the project's FourSplitStrategy, four views), asks the director
// factory for one director per visible view and the projection factory for the projection of a mode, and
// hands the GL view's surface to the surface callback when it is created. Settings that only change the
// drawing (interactive mode, pinch, barrel distortion, split mode, texture size) are accepted and not used.
package com.asha.vrlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.strategy.display.AbsDisplayStrategy;
import com.asha.vrlib.strategy.display.FourSplitStrategy;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;

import java.util.ArrayList;
import java.util.List;

public class MDVRLibrary {

    public static final int DISPLAY_MODE_NORMAL = 101;
    private static final int DISPLAY_MODE_FOUR_SPLIT = 103;
    private static final int PROJECTION_MODE_SPHERE = 201;

    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;
    public static final int INTERACTIVE_MODE_CARDBOARD = 4;
    public static final int INTERACTIVE_MODE_CARDBOARD_WITH_TOUCH = 5;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    private final Context context;
    private final Builder builder;
    private int displayMode;
    private AbsDisplayStrategy displayStrategy;
    private AbsProjectionStrategy projection;
    private final List<MD360Director> directors = new ArrayList<>();

    private MDVRLibrary(Builder builder) {
        this.context = builder.context;
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private IOnSurfaceReadyCallback surfaceCallback;
        private INotSupportCallback notSupportCallback;
        private MD360DirectorFactory directorFactory;
        private IMDProjectionFactory projectionFactory;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        /**
         * Ignored here, while in the library the interactive mode picks how the view turns: motion
         * sensors, touch or cardboard.
         */
        public Builder interactiveMode(int interactiveMode) {
            return this;
        }

        public Builder setSetSplitMode(int splitMode) {
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig config) {
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            return this;
        }

        public Builder directorFactory(MD360DirectorFactory factory) {
            directorFactory = factory;
            return this;
        }

        public Builder projectionFactory(IMDProjectionFactory factory) {
            projectionFactory = factory;
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            return this;
        }

        /**
         * Only wires the surface callback here; the library's build also attaches its GL renderer
         * to the view.
         */
        public MDVRLibrary build(GLSurfaceView glView) {
            MDVRLibrary library = new MDVRLibrary(this);
            library.switchDisplayMode(context, displayMode);
            library.switchProjectionMode(context, PROJECTION_MODE_SPHERE);
            if (surfaceCallback != null && glView != null) {
                glView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // Hands over the GL view's own surface, unlike the library, which makes
                        // the Surface from its video texture and passes that on.
                        surfaceCallback.onSurfaceReady(holder.getSurface());
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });
            }
            return library;
        }
    }

    public void switchDisplayMode(Context context, int mode) {
        AbsDisplayStrategy strategy = mode == DISPLAY_MODE_FOUR_SPLIT ? new FourSplitStrategy() : null;
        if (strategy != null && !strategy.isSupport(context)) {
            if (builder.notSupportCallback != null) builder.notSupportCallback.onNotSupport(mode);
            return;
        }
        if (displayStrategy != null) displayStrategy.turnOffInGL(context);
        displayStrategy = strategy;
        if (strategy != null) strategy.turnOnInGL(context);
        displayMode = mode;
        directors.clear();
        int views = strategy == null ? 1 : strategy.getVisibleSize();
        if (builder.directorFactory != null) {
            for (int i = 0; i < views; i++) directors.add(builder.directorFactory.createDirector(i));
        }
    }

    public void setDisplayMode(int mode) {
        switchDisplayMode(context, mode);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /** The projection factory's strategy for mode; the library's own projections are not rebuilt. */
    public void switchProjectionMode(Context context, int mode) {
        projection = builder.projectionFactory == null ? null : builder.projectionFactory.createStrategy(mode);
    }

    /** Nothing is drawn from the player, so there is nothing to rebind. */
    public void notifyPlayerChanged() {
    }

    public void onTextureResize(float width, float height) {
    }

    /**
     * Empty here; the library's onResume and onPause also resume and pause its GL view and
     * sensors.
     */
    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy() {
        if (displayStrategy != null) displayStrategy.turnOffInGL(context);
        displayStrategy = null;
        projection = null;
        directors.clear();
    }
}
