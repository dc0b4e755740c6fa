package com.pritavex.utilities.googleplayservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The common methods available from GooglePlayServices
 * 
 */
public class TUGooglePlayServicesCommonMethods {
    public static boolean listeningForLocationChanges = false;
    public static boolean listeningForActivityChanges = false;
    public static boolean isGooglePlayServicesConnected = false;

    /**
     * Is Google Play Services available for use?
     * 
     * @param cont
     *            the context of the activity or service that this was called
     *            from.
     * @return true if Google Play Services is available, otherwise false.
     */
    public static boolean isGooglePlayServicesAvailable(final Context cont) {
        // Only SUCCESS counts. Any other code, including one that needs a user update, gives
        // false.
        final int resp = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(cont);
        return resp == ConnectionResult.SUCCESS;
    }

    /**
     * Is Google Play Services available for use and what is the response code?
     * 
     * @param cont
     *            the context of the activity or service that this was called
     *            from.
     * @return the response code from GooglePlayServicesUtil saying whether
     *         Google Play Services is available for use or why it is
     *         unavailable.
     */
    public static int isGooglePlayServicesAvailableWithResponse(
            final Context cont) {
        // Returns the raw code. Compare it with the ConnectionResult constants to learn why
        // services are unavailable.
        return GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(cont);
    }
}
