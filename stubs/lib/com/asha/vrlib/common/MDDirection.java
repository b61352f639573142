// Stand-in for the 360 renderer's direction enum (com.asha.vrlib.common.MDDirection).
package com.asha.vrlib.common;

public enum MDDirection {
    HORIZONTAL, VERTICAL
}
