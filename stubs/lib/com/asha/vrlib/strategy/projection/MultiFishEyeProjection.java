// Stand-in for the 360 renderer's multi fish-eye projection (com.asha.vrlib.strategy.projection.MultiFishEyeProjection):
// the lens radius (share of the frame) and the direction the lenses are laid out in.
package com.asha.vrlib.strategy.projection;

import com.asha.vrlib.common.MDDirection;

public class MultiFishEyeProjection extends AbsProjectionStrategy {

    private final float radius;
    private final MDDirection direction;

    public MultiFishEyeProjection(float radius, MDDirection direction) {
        this.radius = radius;
        this.direction = direction;
    }
}
