/*
 * Supplies the vrlib projection for one custom mode: a vertical multi-fisheye projection for
 * CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL, and null for any other mode.
 */
package com.belremex.utils;

import com.asha.vrlib.common.MDDirection;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.strategy.projection.MultiFishEyeProjection;

public class CustomProjectionFactory implements IMDProjectionFactory {

    public static final int CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL = 9611;

    @Override
    public AbsProjectionStrategy createStrategy(int mode) {
        switch(mode){
            case CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL:
                return new MultiFishEyeProjection(0.5f, MDDirection.VERTICAL);
        }
        return null;
    }
}
