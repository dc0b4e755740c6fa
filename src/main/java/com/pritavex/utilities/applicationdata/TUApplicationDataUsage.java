package com.pritavex.utilities.applicationdata;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.HashMap;
import java.util.List;

public class TUApplicationDataUsage
{
	
	/**
	 * Shared by all callers and kept until resetActivityTracking(). Keys are process names, so two
	 * processes of one app get two entries.
	 */
	private static HashMap<String, Object> ActivityMap = new HashMap<String, Object>();
	
	
	/**
	 * This method will reset the application data usage tracking. Specifically, it will clear the information 
	 * stored in the TUApplicationObjects in the ActivityMap.
	 */
	public static void resetActivityTracking() {	
		ActivityMap.clear();
	}
	
	/** 
	 * This method gets a map containing the current activity being done across the different applications in 
	 * the current user's phone since the last time resetActivityTracking() was called. The resulting map is keyed 
	 * by the application packageName and holds TUApplicationObjects with information about the respective applications.
	 */
	protected static HashMap<String, Object> getActivityMap() {
		return ActivityMap;
	}
	
	/**
	 * This method is responsible for handling the actual data usage tracking and aggregation of the 
	 * relative data usage per application.
	 *  
	 * @return 	Returns map containing the current activity being done since the last time the resetActivityTracking()
	 * method was called. The map is keyed by the application package name and it holds the TUApplicationObjects
	 * that contain the data regarding the current respective applications.
	 */
	@SuppressWarnings("deprecation")
	public static HashMap<String, Object> getActivityInformation(Context cont) {
		// Get runningAppProcessInfo from ActivityManager
		ActivityManager activityManager = (ActivityManager)cont.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses(); 
		int packageFlag = PackageManager.GET_META_DATA;
		PackageManager pm = cont.getPackageManager();
		
		String appName;
		String packageName;
		int uid;
		long ulBytes;
		long dlBytes;
		
		
		// Get details on current running processes in given phone (using ActivityManager)
		for (int i = 0; i < procInfos.size(); i++) {
			try {
				// The process name is used as the package name. A process whose name is not an
				// installed package makes the lookup below fail, and appName stays empty.
				packageName = procInfos.get(i).processName;
				appName = "";
				
				try {
				    appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, packageFlag)).toString();
				} catch (final PackageManager.NameNotFoundException e) {}
				// Keeps the stored name non-null whatever the label lookup produced.
				if (appName == null) { appName = ""; }
				
				
				uid = procInfos.get(i).uid;
				// Counters are per uid, so processes sharing a uid each report the same uid-wide
				// totals.
				ulBytes = TrafficStats.getUidTxBytes(uid);
				dlBytes = TrafficStats.getUidRxBytes(uid);

				Object temp;
				temp = ActivityMap.get(packageName);
				// The first sighting stores the current counters as the baseline with zero deltas.
				// Later sightings only recompute the deltas against that baseline.
				if (temp == null) {
					
					 ActivityMap.put(packageName, new TUApplicationObject(appName, packageName, uid, ulBytes, dlBytes));
				} else {
					TUApplicationObject knownObject = (TUApplicationObject)temp;
					knownObject.updateUploadBytesDelta(ulBytes);
					knownObject.updateDownloadBytesDelta(dlBytes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The shared map itself is returned, so later calls and resets change what the caller
		// holds.
		return ActivityMap;
	}
	
}
