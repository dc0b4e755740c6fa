package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

/**
 * This class is used for listening for location changes of the device.
 */
class TNAT_LISTENER_Location {

	private static final String TAG = "TNAT_LISTENER_Location";

	/**
	 * This holds the broadcastReceiver which watches for new locations and runs a test when configured to
	 */
	private static BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (TNAT_INTERNAL_Globals.isRunning() && TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnLocationChange) {
					TNAT_SDK_Helper.runScan(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange);
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error processing a location change", e);
			}
		}
	};

	/**
	 * this creates the location services if they do not exist yet
	 */
	protected static void setUpLocationServices() {
		if (TNAT_INTERNAL_Globals.getLocListener() == null) {
			TNAT_INTERNAL_Globals.setLocListener(new TUGooglePlayLocationServices());
		}
	}

	/**
	 * This connects to the location services with the configured distance, time and request type
	 */
	protected static void connectToLocationServices() {
		TNAT_SDK_Logger.i(TAG, "Connecting to location services");
		setUpLocationServices();
		IntentFilter locationUpdates = new IntentFilter(TUSDKCallbacks.getLocationChangedAction());
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(locationChangeReceiver, locationUpdates);

		TNAT_SDK_ConfigurationContainer config = TNAT_INTERNAL_Globals.getConfiguration();
		TUGooglePlayLocationServices.TULocationRequestType type = TUGooglePlayLocationServices.TULocationRequestType.valueOf(config.locationRequestType.name());
		TNAT_INTERNAL_Globals.getLocListener().connectToLocationServicesAndStart(TNAT_INTERNAL_Globals.getContext(), true,
				config.locationUpdateDistance, config.locationUpdateTime * 1000, type);
	}

	/**
	 * this removes the location receiver and stops the location updates
	 */
	protected static void removeLocationServices() {
		TNAT_SDK_Logger.i(TAG, "Removing location services");
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(locationChangeReceiver);
		if (TNAT_INTERNAL_Globals.getLocListener() != null) {
			TNAT_INTERNAL_Globals.getLocListener().stopLocationUpdates();
		}
	}

	/**
	 * @return the last known location as "[lat,lng,alt,hAcc,vAcc]"
	 */
	protected static String getFormatedLastKnownLocationInfo() {
		return TUGooglePlayLocationServices.getFormatedLastKnownLocationInfo();
	}
}
