package com.tapfortap.sdk;

import android.content.Context;

/**
 * Ids of the host app, noted when the SDK is first handed one of its contexts.
 */
public final class IdInfo {
    /**
     * Null until init runs; each init replaces it.
     */
    private static String packageName;

    private IdInfo() {}

    static void init(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Returns the host app's package name.
     */
    public static String getPackageName() {
        // Null if no context has been handed to init yet.
        return packageName;
    }
}
