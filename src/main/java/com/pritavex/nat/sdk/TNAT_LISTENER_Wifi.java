/*
 * Records Wi-Fi scan results, at most one set per ten seconds for each receiver instance. Each
 * accepted broadcast packs the current results, the last known location and a timestamp into a
 * Bundle and hands it to an asynchronous database insertion.
 */
package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pritavex.utilities.TUUtilityFunctions;

import java.util.ArrayList;

/**
 * This receiver listens for new wifi scan results and records the visible access points.
 */
class TNAT_LISTENER_Wifi extends BroadcastReceiver {

	private static final String TAG = "TNAT_LISTENER_Wifi";

	/**
	 * the minimum time in milliseconds between two recorded scans
	 */
	private static final int timeThreshold = 10000;

	/**
	 * the time of the last recorded scan
	 */
	private long lastScan;

	/**
	 * Seeding with the current time skips every broadcast for the first ten seconds; seeding with
	 * 0 lets the first one through.
	 */
	TNAT_LISTENER_Wifi(long initialScanTime) {
		lastScan = initialScanTime;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long newTime = System.currentTimeMillis();
		// Example: with lastScan 1000 and a broadcast at 9000, the gap is 8000, under 10000, so it
		// is skipped and lastScan stays at 1000.
		if ((newTime - lastScan) >= timeThreshold) {
			// Set before the try, so a failed recording still starts a new ten-second window.
			lastScan = newTime;
			try {
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				Bundle extras = new Bundle();
				extras.putString("Function", "ScanResultReceiver");
				extras.putString("Location", TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo());
				// Stored in whole seconds, while lastScan stays in milliseconds.
				extras.putLong("TimeStamp", newTime / 1000);
				// putParcelableArrayList needs an ArrayList, so the List from getScanResults is
				// copied into one.
				extras.putParcelableArrayList("ScanResults", new ArrayList<ScanResult>(wifiManager.getScanResults()));

				TNAT_DB_Insertions insertDBInfo = new TNAT_DB_Insertions("Wifi results in");
				TUUtilityFunctions.executeConncurrentAsync(insertDBInfo, new Bundle[]{extras});
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error recording wifi scan results", e);
			}
		}
	}
}
