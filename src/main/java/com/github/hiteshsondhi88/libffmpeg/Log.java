/*
 * Package-level logger that forwards to android.util.Log under one shared tag, but only while the
 * static DEBUG flag is on. Tag and flag are static, so setTAG and setDEBUG change the output of
 * every later call in the package.
 */
package com.github.hiteshsondhi88.libffmpeg;

class Log {
    private static String TAG = FFmpeg.class.getSimpleName();
    /**
     * Off by default, so nothing is written until setDEBUG(true) is called.
     */
    private static boolean DEBUG = false;

    static void setDEBUG(boolean DEBUG) {
        Log.DEBUG = DEBUG;
    }

    static void setTAG(String TAG) {
        Log.TAG = TAG;
    }

    static void d(Object message) {
        if (DEBUG) {
            // The ternary binds looser than +, so a null message becomes null + "", the text
            // "null"; d(null) therefore logs "null".
            android.util.Log.d(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void e(Object message) {
        if (DEBUG) {
            android.util.Log.e(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void w(Object message) {
        if (DEBUG) {
            android.util.Log.w(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void i(Object message) {
        if (DEBUG) {
            android.util.Log.i(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void v(Object message) {
        if (DEBUG) {
            android.util.Log.v(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void e(Object message, Throwable throwable) {
        if (DEBUG) {
            android.util.Log.e(TAG, message != null ? message.toString() : null + "", throwable);
        }
    }

    static void e(Throwable throwable) {
        if (DEBUG) {
            android.util.Log.e(TAG, "", throwable);
        }
    }

}
