// Stand-in for the 360 renderer's projection base class (com.asha.vrlib.strategy.projection.AbsProjectionStrategy):
// how the video is mapped for a projection mode.
package com.asha.vrlib.strategy.projection;

public abstract class AbsProjectionStrategy {
}
