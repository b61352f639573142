// Stand-in for the 360 renderer's projection factory (com.asha.vrlib.strategy.projection.IMDProjectionFactory):
// the app's own projection for a mode, or null to leave the mode to the library.
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {
    AbsProjectionStrategy createStrategy(int mode);
}
