package com.pritavex.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * TUConfiguration simply stores all configuration information necessary for the SDK.
 *
 */
public class TUConfiguration {
	
	/**
	 * The shared preference key used to store the deployment key.
	 */
	public static final String sharedPreferenceDeploymentKey = "DeploymentKey";
	
	/**
	 * The shared preference key used to store whether the deployment key has expired.
	 */
	public static final String sharedPreferenceDeploymentKeyExpired = "GetDKExpired";
	
	/**
	 * The shared preference key used to store the deployment key expiration time.
	 */
	public static final String sharedPreferenceGetDKExpirationTime = "GetDKExpirationTime";
	
	/**
	 * The shared preference key used to store the deployment key validation retry attempts
	 */
	public static final String sharedPreferenceDKValidationRetryAttempts = "DKRetryAttempts";
	
	/**
	 * The shared preference key used to store the deployment key from key retry attempts
	 */
	public static final String sharedPreferenceGetDKFromKeyRetryAttempts = "GetDKFromKeyRetryAttempts";

	/**
	 * The shared preference key used to store the start time of the monthly cellular quota.
	 */
	public static final String sharedPreferenceMonthlyCellQuotaStartTimeKey = "MonthlyCellQuotaStartTime";
	
	/**
	 * The shared preference key used to store the current monthly cellular usage count.
	 */
	public static final String sharedPreferenceCurrentMonthlyCellUsageKey = "CurrentMonthlyCellUsage";
	
	/**
	 * Used to store the boolean value if an error occurred in the export test logs that resulted
	 * in the system having to generate a new key.
	 */
	public static final String sharedPreferenceHasErrorInLogs =  "GetHasErrorInLogs";
	
	/**
	 * The shared preference is a concatenation of the package name and the String ":Configuration".
	 */
	protected static final String sharedPreferenceKey = ":Configuration";
	
	/**
	 * The shared preference key used to store the Upload location URL path.
	 */
	protected static final String sharedPreferenceULKey = "UploadURL"; 
	
	/**
	 * The shared preference key used to store the Download location URL path.
	 */
	protected static final String sharedPreferenceDLKey = "DownloadURL"; 
	
	/**
	 * The shared preference key used to store the Server Response Test location URL path.
	 */
	protected static final String sharedPreferenceSRKey = "ServerResponseURL"; 
	
	/**
	 * Returns the packageName:Configuration. If the context passed to this function is null
	 * it just returns an empty string.
	 * @param cont the application or activity context to work with.
	 * @return returns packageName":Configuration".
	 */
	public static String getConfigurationPreferenceFileName(Context cont){
		// Stays empty for a null context, so no Context method is touched. For package "a.b" the
		// result is "a.b:Configuration".
		String s = "";
		if(cont != null){
			s = cont.getPackageName();
			s += sharedPreferenceKey;
		}
		return s;
	}
	
	/**
	 * Returns the value for the key passed as a parameter. Works in conjunction with
	 * the TUConfiguration shared preference file and must be handled within the TUConfiguration
	 * Class. Will return null if it is unable to find the key or if the context is null.
	 * @param cont the application or activity context to work with.
	 * @param key the name of the shared preference to obtain the value from.
	 * @return a String associated with the requested key. If the context is null, it returns null.
	 * If the key does not exist, it returns null otherwise it returns the value associated with the
	 * key.
	 */
	public static String getValueFromPreferenceKey(Context cont, String key){
		String value = null;
		if(cont!=null){
			String packageNamePreference = getConfigurationPreferenceFileName(cont);
			// MODE_PRIVATE keeps the file readable only by this app's user id. Every getter and
			// setter in this class opens the same file name, so they all share one store.
			SharedPreferences settings = cont.getSharedPreferences(packageNamePreference, Context.MODE_PRIVATE);
			// A missing key yields the default null. getString throws ClassCastException if the
			// key holds a non-String value, so store only Strings under these keys.
			value = settings.getString(key, value);
		}
		return value;
	}
	
	/**
	 * Sets the value of the key specified as the second parameter to the value specified in the 
	 * third parameter. Associates the key to the value. Works in conjunction with
	 * the TUConfiguration shared preference file and must be handled within the TUConfiguration
	 * Class.
	 * @param cont the application or activity context to work with.
	 * @param key the name of the shared preference to obtain the value from.
	 * @param value associated with the requested key.
	 */
	public static void setValueFromPreferenceKey(Context cont, String key, String value){
		// There is no null check here, unlike the getter, so a null context throws
		// NullPointerException on the next line.
		String packageNamePreference = getConfigurationPreferenceFileName(cont);
		SharedPreferences settings = cont.getSharedPreferences(packageNamePreference, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = settings.edit();
		// A null value makes putString behave like remove(key).
		preferencesEditor.putString(key, value);
		// commit writes to disk synchronously before returning, and its boolean result is not
		// checked.
		preferencesEditor.commit();
	}
	
	/**
	 * Returns the current deployment key.
	 * @param cont the application or activity context to work with.
	 * @return String containing the current deployment key. If the key is not stored
	 * or the context is null this returns null.
	 */
	public static String getDeploymentKey(Context cont){
		String key = null;
		// This is null when nothing is stored under "DeploymentKey" or when cont is null.
		key = getValueFromPreferenceKey(cont, TUConfiguration.sharedPreferenceDeploymentKey);
		return key;
	}

	/**
	 * Removes the value associated with "Key" from the TUConfiguration shared preference files.
	 * @param cont the application or activity context to work with.
	 * @param key the name of the value to remove
	 */
	public static void removeValueFromPreferenceKey(
			Context cont, 
			String key) {
		String packageNamePreference = getConfigurationPreferenceFileName(cont);
		SharedPreferences settings = cont.getSharedPreferences(
				packageNamePreference, 
				Context.MODE_PRIVATE);
		// This skips creating an editor and doing a disk write when the key is already absent. A
		// null context throws NullPointerException before this point.
		if(settings.contains(key)){
			SharedPreferences.Editor preferencesEditor = settings.edit();
			preferencesEditor.remove(key);
			preferencesEditor.commit();
		}
	}
	
}
