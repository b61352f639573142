// Stand-in for the 360 renderer's camera director (com.asha.vrlib.MD360Director): the view angle of one
// visible view, made with builder().setPitch(..).build().
package com.asha.vrlib;

public class MD360Director {

    private final float pitch;

    private MD360Director(float pitch) {
        this.pitch = pitch;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float pitch;

        public Builder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public MD360Director build() {
            return new MD360Director(pitch);
        }
    }
}
