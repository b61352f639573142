// Stand-in for com.androidnetworking.common.Priority: the priority a request is built with.
// The stand-in runs every request on OkHttp's dispatcher in the order given, so it is only recorded.
package com.androidnetworking.common;

public enum Priority {
    /**
     * The library also has LOW, HIGH and IMMEDIATE.
     */
    MEDIUM
}
