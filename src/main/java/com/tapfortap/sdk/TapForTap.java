package com.tapfortap.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Tap for Tap's settings, read from the host app's manifest.
 */
public final class TapForTap {

    private TapForTap() {}

    /**
     * Returns the meta-data of the app's manifest (the ad networks' keys, the ad server), or null if it has none.
     */
    public static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        // Noted before the lookup, so the package name is set even if the lookup throws.
        IdInfo.init(context);
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // The meta-data Bundle is filled only because GET_META_DATA was requested.
        return info.metaData;
    }
}
