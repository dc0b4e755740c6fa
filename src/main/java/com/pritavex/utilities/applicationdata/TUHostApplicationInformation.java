/*
 * Resolves the host application's package name, version string and label, falling back to a shared
 * default string when a value cannot be read. A protected setter can fix the package name or
 * version in advance, and its getter then returns that value instead of reading the Context. The
 * package name is cached after a successful Context read. The version is read from the Context on
 * every call unless a value was set. getHostApplicationObject combines the label, package name and
 * version into a TUApplicationObject with zero uid and byte counts.
 */
package com.pritavex.utilities.applicationdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritavex.utilities.TUException;

public class TUHostApplicationInformation {
	
	/**
	 * Sentinel meaning "not known yet"; both static fields start with it, and the getters compare
	 * against it to decide whether to read the Context.
	 */
	protected static String defaultString = String.valueOf(TUException.getDefaultTestNotPerformedCode());
	
	private static String appPackageName = defaultString;
	private static String appVersionBuild = defaultString;
	
	/**
	 * Method used by SDK to collect information on the hosting/parent application that uses the SDK.
	 * 
	 * @param cont
	 */
	public static String getAppPackageName(Context cont) {
		return (appPackageName.equals(defaultString)) ? getAppPackageFromContext(cont) : appPackageName;
	}
	
	/**
	 * Method used by SDK to collect information on the hosting/parent application that uses the SDK.
	 * 
	 * @param cont
	 */	
	public static String getAppVersionBuild(Context cont) {
		return (appVersionBuild.equals(defaultString)) ? getAppVersionBuildFromContext(cont) : appVersionBuild;
	}	
	
	//get context - then use getPackageName()
	private static String getAppPackageFromContext(Context cont) {
		appPackageName = cont.getPackageName();
		// A null result, or the empty literal, is replaced by the sentinel, so the next call reads
		// the Context again.
		appPackageName = (appPackageName == null || appPackageName == "") ? defaultString : appPackageName;
		return appPackageName;
	}
	
	private static String getAppVersionBuildFromContext(Context cont) {
		String ret;
		try {
			PackageInfo pInfo = cont.getPackageManager().getPackageInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
			// String.valueOf turns a null versionName into the text "null" instead of throwing.
			// Example: version name 2.1 and version code 34 give 2.1(34).
			String vName = String.valueOf(pInfo.versionName);
			String vCode = String.valueOf(pInfo.versionCode);
			ret = vName + "(" + vCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			ret = defaultString;
		}
		return ret;
	}	
	
	//Sets the values directly instead of reading them from the context
	protected static void setAppPackageName(String packageName) {
		// A value set here is returned as is by getAppPackageName, unless it equals the sentinel.
		TUHostApplicationInformation.appPackageName = packageName;
	}
	
	protected static void setAppVersionBuild(String appVersionString) {
		TUHostApplicationInformation.appVersionBuild = appVersionString;
	}
	
	protected String getAppLabel(Context cont) {
		
	PackageManager pMan = cont.getPackageManager();
	ApplicationInfo info = null;
	
	try {
		info = pMan.getApplicationInfo(cont.getApplicationInfo().packageName, 0);
	} catch (PackageManager.NameNotFoundException e) {
		// Both a lookup failure and a null info give the fixed label "Unknown".
		return "Unknown";
	}
		return (info != null) ? pMan.getApplicationLabel(info).toString() : "Unknown";
	}
	
	public TUApplicationObject getHostApplicationObject(Context cont) {
		// Uid and both byte counts are passed as 0, so the object carries identity only, and its
		// deltas stay 0.
		return new TUApplicationObject(getAppLabel(cont), 
				TUHostApplicationInformation.getAppPackageName(cont), 
				TUHostApplicationInformation.getAppVersionBuild(cont), 
				0, 
				0, 
				0);
	}

}
