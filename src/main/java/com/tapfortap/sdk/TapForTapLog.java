package com.tapfortap.sdk;

import android.util.Log;

/**
 * Tap for Tap's log: a thin layer over android.util.Log.
 */
public final class TapForTapLog {

    private TapForTapLog() {}

    /**
     * There is no level check here; every call reaches android.util.Log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
