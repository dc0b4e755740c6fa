package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.googleplayservices.TUGooglePlayActivityDetectionServices;

/**
 * This class is used for listening for new activities of the device if these are accessible.
 */

class TNAT_LISTENER_Activity {

	private static final String TAG = "TNAT_LISTENER_Activity";
	/**
	 * this holds the initial value of the last known activity
	 */
	private static int lastKnownActivity = 0;

	/**
	 * this holds the initial value of the last known activity confidence
	 */
	private static int lastKnownActivityConfidence = 0;

	/**
	 * this returns the last known activity of the user
	 * 
	 * @return the last known activity
	 */
	public static int getLastKnownActivity() {
		// This stays 0 until the first activity broadcast arrives.
		return lastKnownActivity;
	}

	/**
	 * this sets the last known activity of the user
	 * 
	 * @param activity
	 */
	public static void setLastKnownActivity(int activity) {
		lastKnownActivity = activity;
	}

	/**
	 * This is used to get the confidence value for the last known activity
	 * 
	 * @return the confidence of the last known activity
	 */
	public static int getLastKnownConfidence() {
		return lastKnownActivityConfidence;
	}

	/**
	 * this is used to set the confidence for the last known activity
	 * 
	 * @param confidence
	 */
	protected static void setLastKnownConfidence(int confidence) {
		lastKnownActivityConfidence = confidence;
	}

	/**
	 * This holds the broadcastReceiver which watches for new activities
	 */
	private static BroadcastReceiver newActivityReceived = new BroadcastReceiver() {

		@Override
		public void onReceive(Context thisContext, Intent activityInformation) {
			Bundle activityExtras = activityInformation.getExtras();
			// Bundle.getInt returns 0 for a missing extra, so a broadcast without these extras
			// resets both values to 0.
			int activity = activityExtras.getInt(TUSDKCallbacks.getActivityChangedActivityExtra());
			int confidence = activityExtras.getInt(TUSDKCallbacks.getActivityChangedConfidenceExtra());
			// Activity and confidence are written in two steps, so a reader in between can see the
			// new activity with the previous confidence.
			setLastKnownActivity(activity);
			setLastKnownConfidence(confidence);
		}

	};

	/**
	 * this creates the activity detection services if they do not exist yet
	 */
	protected static void setUpActivityServices() {
		// The listener is created only once, and later calls reuse it.
		if (TNAT_INTERNAL_Globals.getActivityListener() == null) {
			TNAT_INTERNAL_Globals.setActivityListener(new TUGooglePlayActivityDetectionServices());
		}

	}

	/**
	 * This connects to the activity services
	 */
	protected static void connectToActivityServices() {
		// The receiver is registered before the services start, so an update sent right after
		// initialization is already caught. This requires setUpActivityServices to have run and
		// the context to be set.
		setUpNewActivityReceiver();
		TNAT_INTERNAL_Globals.getActivityListener().initializeActivityServices(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * this sets up the activity reception listeners for when a new activity is received
	 */
	private static void setUpNewActivityReceiver() {
		TNAT_SDK_Logger.i(TAG, "set up  new activity receiver  ");
		IntentFilter activityUpdates = new IntentFilter(TUSDKCallbacks.getActivityChangedAction());
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(newActivityReceived,
					activityUpdates);
	}

	/**
	 * this removes the activity Recognition receivers which track if a new activity is received
	 * 
	 */
	protected static void removeActivityServices() {
		TNAT_SDK_Logger.i(TAG, "Removing Activity services");
		removeNewActivityReceiver();
		// The null check lets removal run even if setUpActivityServices never did.
		if (TNAT_INTERNAL_Globals.getActivityListener() != null) {
			TNAT_INTERNAL_Globals.getActivityListener().removeActivityUpdates();
		}

	}

	/**
	 * this removes the receiver which listens for new activities detected
	 */
	private static void removeNewActivityReceiver() {
		if (newActivityReceived != null) {
			// LocalBroadcastManager does nothing for a receiver that is not registered, so this is
			// a no-op when connectToActivityServices never ran.
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(
						newActivityReceived);
		}
	}

	/**
	 * This returns the first element as the type of activity, and the second result as the confidence level
	 * 
	 * @return the activity and its confidence
	 */
	public static int[] getActivities() {
		// Index 0 is the activity and index 1 its confidence. Each call returns a new array, and
		// both values are 0 before any broadcast.
		final int[] activity = { getLastKnownActivity(), getLastKnownConfidence() };
		return activity;
	}

}
