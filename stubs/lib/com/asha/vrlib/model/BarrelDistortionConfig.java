// Stand-in for the 360 renderer's barrel-distortion settings (com.asha.vrlib.model.BarrelDistortionConfig),
// kept only: the renderer that would apply them is not rebuilt.
package com.asha.vrlib.model;

public class BarrelDistortionConfig {

    private boolean defaultEnabled;

    public BarrelDistortionConfig setDefaultEnabled(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
        return this;
    }
}
