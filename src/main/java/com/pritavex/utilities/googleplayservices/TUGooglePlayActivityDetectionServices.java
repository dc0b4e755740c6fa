package com.pritavex.utilities.googleplayservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Connects a GoogleApiClient for activity recognition and requests updates for
 * TUGooglePlayActivityDetectionResults. Client and context are static and shared by all instances;
 * the PendingIntent belongs to the instance that built the client.
 */
public class TUGooglePlayActivityDetectionServices implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "TUGooglePlayActivityDetectionServices";
	private static GoogleApiClient googleApiClient = null;
	private static Context context = null;

	private PendingIntent pendingActivityRecognitionIntent = null;

	protected static Context getActivityDetectionContext() {
		return context;
	}

	public void initializeActivityServices(Context contextIn) {
		try {
			// Stored even without permission; the results service broadcasts through it.
			context = contextIn;
			if (TUUtilityFunctions
					.checkPermissionString(contextIn, "com.google.android.gms.permission.ACTIVITY_RECOGNITION")) {
				// Built once per process; later calls only reconnect it.
				if (googleApiClient == null) {
					buildGoogleApiClient();
				}
				if (!googleApiClient.isConnected()) {
					googleApiClient.connect();
				}
			} else {
				Log.w(TAG, "No Activity Detection enabled.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected synchronized void buildGoogleApiClient() {
		try {
			Log.i(TAG, "Building GoogleApiClient");
			googleApiClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(ActivityRecognition.API)
					.build();

			// Created with the client so it exists before onConnected requests updates.
			createActivityRecognitionIntent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		return googleApiClient != null && googleApiClient.isConnected();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		if (result.hasResolution()) {
			try {
				if (context instanceof Activity) {
					Log.v(TAG, "failed but starting resolution");
					// Only an Activity can start the resolution; 9000 is the request code returned
					// to its onActivityResult.
					result.startResolutionForResult((Activity) context, 9000);
				} else {
					Log.v(TAG, "failed and not starting resolution");
				}
			} catch (IntentSender.SendIntentException e) {
				Log.v(TAG, "failed and error trying to find resolution");
			}
		} else {
			Log.v(TAG, "failed and no resolution");
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			Log.i(TAG, "Connected");
			Intent activityServiceConnectedIntent = new Intent();
			activityServiceConnectedIntent.setAction(TUSDKCallbacks.getActivityConnectedAction());
			LocalBroadcastManager.getInstance(context).sendBroadcast(activityServiceConnectedIntent);
			// Updates are requested only once connected.
			connectToActivityServices();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		Log.i(TAG, "Connection suspended");
		// Reconnects at once instead of waiting.
		googleApiClient.connect();
	}

	private void createActivityRecognitionIntent() {
		Intent activityRecognitionIntent = new Intent(context, TUGooglePlayActivityDetectionResults.class);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service, so only this one
		// delivers results.
		pendingActivityRecognitionIntent = PendingIntent.getService(context, 0,
				activityRecognitionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private void connectToActivityServices() {
		if (pendingActivityRecognitionIntent != null) {
			// An interval of 0 asks for updates as often as they are available.
			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient,
					0L, pendingActivityRecognitionIntent);
		}
	}

	public void removeActivityUpdates() {
		if (pendingActivityRecognitionIntent != null) {
			// Removal needs a connected client; otherwise nothing happens.
			if (googleApiClient.isConnected()) {
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient,
						pendingActivityRecognitionIntent);
			}
		}
	}
}
