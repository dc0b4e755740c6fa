package com.pritavex.utilities.googleplayservices;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritavex.utilities.TUSDKCallbacks;

import java.util.List;

/**
 * Worker-thread service fed by the PendingIntent from TUGooglePlayActivityDetectionServices. Maps
 * the most probable Play services activity to a TUGooglePlayActivityENUM code and broadcasts it
 * with its confidence.
 */
public class TUGooglePlayActivityDetectionResults extends IntentService {

	private static final String TAG = "TUGooglePlayActivityDetectionResults";

	public TUGooglePlayActivityDetectionResults() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (ActivityRecognitionResult.hasResult(intent)) {
				ActivityRecognitionResult result =
						ActivityRecognitionResult.extractResult(intent);

				DetectedActivity mostProbableActivity = result.getMostProbableActivity();
				List<DetectedActivity> probableActivities = result.getProbableActivities();

				int confidence = mostProbableActivity.getConfidence();
				int activityType = mostProbableActivity.getType();
				// Types not handled below, such as WALKING or RUNNING as most probable, keep this
				// UNKNOWN code (0).
				int TutelaMappedActivity = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.UNKNOWN);
				switch (activityType) {
				// Case values are Play services constants, and the mapped codes differ: IN_VEHICLE
				// is 0 there but 4 in TUGooglePlayActivityENUM.
				case DetectedActivity.IN_VEHICLE:
					// 0
					TutelaMappedActivity =
							TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.IN_VEHICLE);
					break;
				case DetectedActivity.ON_BICYCLE:
					// 1
					TutelaMappedActivity =
							TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.ON_BICYCLE);
					break;
				// ON_FOOT is refined into walking or running from the full probability list.
				case DetectedActivity.ON_FOOT:
					// 2
					TUGooglePlayActivityENUM onFootActivity =
							walkingOrRunning(probableActivities);
					TutelaMappedActivity = TUGooglePlayActivityENUM.getTheActivity(onFootActivity);
					break;
				case DetectedActivity.STILL:
					// 3
					TutelaMappedActivity =
							TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.STILL);
					break;
				case DetectedActivity.UNKNOWN:
					// 4
					TutelaMappedActivity =
							TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.UNKNOWN);
					break;
				case DetectedActivity.TILTING:
					// 5
					TutelaMappedActivity =
							TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.TILTING);
					break;
				default:
					break;
				}

				// The context comes from initializeActivityServices; without it the result is
				// dropped.
				if (TUGooglePlayActivityDetectionServices.getActivityDetectionContext() != null) {
					Intent activityRecognitionIntent = new Intent();
					activityRecognitionIntent.setAction(TUSDKCallbacks.getActivityChangedAction());
					activityRecognitionIntent.putExtra(TUSDKCallbacks.getActivityChangedActivityExtra(),
							TutelaMappedActivity);
					activityRecognitionIntent.putExtra(TUSDKCallbacks.getActivityChangedConfidenceExtra(),
							confidence);
					LocalBroadcastManager.getInstance(TUGooglePlayActivityDetectionServices
							.getActivityDetectionContext()).sendBroadcast(activityRecognitionIntent);
				}
			} else {
				Log.e(TAG, "Intent has no ActivityRecognitionData");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage() + "has occurred, but has been caught.");
		}
	}

	/**
	 * Picks WALKING or RUNNING by highest confidence, keeping the first on ties, and needs more
	 * than 50 to use it. Walking 60 and running 30 give WALKING; walking 40 gives ON_FOOT. An
	 * empty list gives ON_FOOT.
	 */
	private TUGooglePlayActivityENUM walkingOrRunning(List<DetectedActivity> probableActivities) {
		// find the highest confidence number
		int maxConfidence = 0;
		int myActivity = 0;
		// get the activity with the highest confidence number
		for (DetectedActivity activity : probableActivities) {
			if (activity.getType() == DetectedActivity.WALKING || activity.getType() == DetectedActivity.RUNNING) {
				if (activity.getConfidence() > maxConfidence) {
					maxConfidence = activity.getConfidence();
					myActivity = activity.getType();
				}
			}
		}
		// determine walking, running or on foot
		TUGooglePlayActivityENUM tutMappedActivity = TUGooglePlayActivityENUM.UNKNOWN;
		if (maxConfidence <= 50) {
			tutMappedActivity = TUGooglePlayActivityENUM.ON_FOOT;
		} else {
			if (myActivity == DetectedActivity.WALKING) {
				tutMappedActivity = TUGooglePlayActivityENUM.WALKING;
			} else if (myActivity == DetectedActivity.RUNNING) {
				tutMappedActivity = TUGooglePlayActivityENUM.RUNNING;
			} else {
				tutMappedActivity = TUGooglePlayActivityENUM.ON_FOOT;
			}
		}
		return tutMappedActivity;
	}
}
