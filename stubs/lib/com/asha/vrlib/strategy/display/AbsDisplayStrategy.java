// Stand-in for the 360 renderer's display-mode base class (com.asha.vrlib.strategy.display.AbsDisplayStrategy),
// which the project's FourSplitStrategy extends: whether the mode works here, what to do when it is turned
// on and off, and how many views it shows.
package com.asha.vrlib.strategy.display;

import android.content.Context;

public abstract class AbsDisplayStrategy {

    public abstract boolean isSupport(Context context);

    public abstract void turnOnInGL(Context context);

    public abstract void turnOffInGL(Context context);

    public abstract int getVisibleSize();
}
