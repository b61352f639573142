/*
 * Display strategy that works on every device, needs no GL setup or teardown, and reports four
 * visible areas.
 */
package com.asha.vrlib.strategy.display;

import android.content.Context;

public class FourSplitStrategy extends AbsDisplayStrategy {

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public void turnOnInGL(Context context) {

    }

    @Override
    public void turnOffInGL(Context context) {

    }

    @Override
    public int getVisibleSize() {
        return 4;
    }

}
