// Stand-in for Google Play services' ActivityRecognitionApi: not the real library; there is no motion detection
// here, it only keeps the PendingIntent results would be sent to.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {
    private PendingIntent callbackIntent = null;

    ActivityRecognitionApi() {
    }

    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
            PendingIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent != null && callbackIntent.equals(this.callbackIntent)) {
            this.callbackIntent = null;
        }
    }
}
