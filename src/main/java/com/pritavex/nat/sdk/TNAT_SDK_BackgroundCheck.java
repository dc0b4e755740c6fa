package com.pritavex.nat.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pritavex.utilities.TUException;

/**
 * Follows the activities of the host application to tell when the application goes to the
 * background and comes back. A running NAT SDK integrated in the foreground is paused when the
 * application goes to the background and resumed when it comes back.
 */
class TNAT_SDK_BackgroundCheck {

	private static final String TAG = "TNAT_SDK_BackgroundCheck";

	/**
	 * flag set while the application is in the background
	 */
	private static boolean appInBackground = false;

	/**
	 * the number of activities of the application that are started
	 */
	private static int startedActivities = 0;

	private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			try {
				TNAT_SDK_Helper.resumeOperations(activity.getApplicationContext(), TNAT_INTERNAL_Globals.getDeploymentToken());
			} catch (TUException e) {
				TNAT_SDK_Logger.e(TAG, "Error resuming NAT", e);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (startedActivities > 0) {
				startedActivities--;
			}
			if (startedActivities == 0) {
				enteringBackground();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	/**
	 * Pauses a running NAT SDK integrated in the foreground and flags the application as being in the background.
	 */
	private static void enteringBackground() {
		if (TNAT_INTERNAL_Globals.isRunning() && !TNAT_INTERNAL_Globals.isRunningServiceIntegration()) {
			TNAT_SDK_Logger.i(TAG, "Application entering the background, pausing NAT");
			setAppInBackgroundFlag(true);
			TNAT_SDK_Helper.stop();
		}
	}

	/**
	 * To be called from the onDestroy of the main activity: when the back button left no activity
	 * started, the application is in the background.
	 */
	protected static void checkForBackButtonPressesInMain() {
		if (startedActivities == 0) {
			enteringBackground();
		}
	}

	protected static boolean isAppinBackgroundFlagSet() {
		return appInBackground;
	}

	protected static void setAppInBackgroundFlag(boolean inBackground) {
		appInBackground = inBackground;
	}

	/**
	 * Registers the SDK in the application so it follows the application's activities.
	 * 
	 * @param application
	 */
	protected static void registerSDKInApplication(Application application) {
		if (application != null && !TNAT_INTERNAL_Globals.isRegistered()) {
			TNAT_INTERNAL_Globals.setApplicationReference(application);
			application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
			TNAT_INTERNAL_Globals.registerSDK(true);
		}
	}

	/**
	 * Unregisters the SDK from the application.
	 * 
	 * @param application
	 */
	protected static void unRegisterSDKInApplication(Application application) {
		if (application != null && TNAT_INTERNAL_Globals.isRegistered()) {
			application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			TNAT_INTERNAL_Globals.registerSDK(false);
		}
	}
}
