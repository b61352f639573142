// Stand-in for the 360 renderer's director factory (com.asha.vrlib.MD360DirectorFactory): makes the
// director of each visible view, by index.
package com.asha.vrlib;

public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
