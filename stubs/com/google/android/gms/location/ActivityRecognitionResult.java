// Stand-in for Google Play services' ActivityRecognitionResult: not the real library; the result travels in the
// Intent under EXTRA_ACTIVITY_RESULT (a caller such as a test puts it there).
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    /**
     * This stub accepts an empty list, and getMostProbableActivity then gives UNKNOWN with
     * confidence 0; the real constructor rejects an empty list.
     */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<DetectedActivity>(probableActivities);
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) instanceof ActivityRecognitionResult;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity a : probableActivities) {
            if (best == null || a.getConfidence() > best.getConfidence()) {
                best = a;
            }
        }
        return best == null ? new DetectedActivity(DetectedActivity.UNKNOWN, 0) : best;
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }
}
