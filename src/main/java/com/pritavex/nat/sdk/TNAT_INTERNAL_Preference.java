package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this function is responsible to hold the preferences details throughout the application
 * @hide
 */
public class TNAT_INTERNAL_Preference {

	static String TAG = "TNAT_INTERNAL_Preference";

	/* This is the constant String to hold the preference file name */
	private static final String PREFERENCE_FILE = "com.Tutela.NAT.SDK";

	/* The following variables are used for the various stored preferences for the NAT SDK */
	private static final String SDK_VERSION_PREFERENCE = "sdk_vrs";
	/**
	 * These key strings are what is stored on the device. Renaming one leaves earlier saved values
	 * unread, and the getters fall back to their defaults.
	 */
	private static final String PENDING_EXPORT = "Pending_Export";
	private static final String LAST_EXPORT_TIME_PREFERENCE = "Last_Export_Time";
	/**
	 * The get...Counter methods read these keys and the set...Time methods write them, so both
	 * share one stored value per test type.
	 */
	private static final String passiveTestCounter = "passiveTestCounter";
	private static final String responseTestCounter = "responseTestCounter";
	private static final String throughputTestCounter = "throughputTestCounter";

	/**
	 * The error count, error-period start and kill switch persist across restarts under these
	 * keys.
	 */
	private static final String errorCount = "tut_Error_Count_In_Period";
	private static final String errorPeriodStartTime = "tut_Error_Period_StartTime";
	private static final String killSwitchFlag = "tut_Kill_Switch_Activated";

	protected static String getSDKVersionPreferenceString() {
		return SDK_VERSION_PREFERENCE;
	}

	protected static String getSDKVersionPreference(Context context) {
		// "0.0.0" is returned when no version has been stored or when the read fails.
		return getNATStringPreference(context, getSDKVersionPreferenceString(), "0.0.0");
	}

	protected static void setSDKVersionPreference(Context context, String SDKVersion) {
		setNATStringPreference(context, getSDKVersionPreferenceString(), SDKVersion);
	}

	public static String getPassiveTestCounterPreference() {
		return passiveTestCounter;
	}

	public static String getResponseTestCounterPreference() {
		return responseTestCounter;
	}

	public static String getThroughputTestCounterPreference() {
		return throughputTestCounter;
	}

	/**
	 * Returns the stored time of the last passive test
	 * 
	 * @param context
	 * @return stored time of the last passive test
	 */
	protected static long getLastPassiveTestCounter(Context context) {
		// This returns 0 when no time has been stored. The setter's parameter is in seconds.
		return getNATLongPreference(context, getPassiveTestCounterPreference());
	}

	/**
	 * 
	 * Sets the time of the last passive test
	 * 
	 * @param context
	 * @param timeInSeconds
	 * @return did the preference set successfully
	 */
	protected static boolean setLastPassiveTestTime(Context context, long timeInSeconds) {
		return setNATLongPreference(context, getPassiveTestCounterPreference(), timeInSeconds);
	}

	/**
	 * Returns the stored time of the last response test
	 * 
	 * @param context
	 * @return stored time of the last response test
	 */
	protected static long getLastResponseTestCounter(Context context) {
		return getNATLongPreference(context, getResponseTestCounterPreference());
	}

	/**
	 * 
	 * Sets the time of the last response test
	 * 
	 * @param context
	 * @param timeInSeconds
	 * @return did the preference set successfully
	 */
	protected static boolean setLastResponseTestTime(Context context, long timeInSeconds) {
		return setNATLongPreference(context, getResponseTestCounterPreference(), timeInSeconds);
	}

	/**
	 * Returns the stored time of the last throughput test
	 * 
	 * @param context
	 * @return stored time of the last throughput test
	 */
	protected static long getLastThroughputTestCounter(Context context) {
		return getNATLongPreference(context, getThroughputTestCounterPreference());
	}

	/**
	 * 
	 * Sets the time of the last throughput test
	 * 
	 * @param context
	 * @param timeInSeconds
	 * @return did the preference set successfully
	 */
	protected static boolean setLastThroughputTestTime(Context context, long timeInSeconds) {
		return setNATLongPreference(context, getThroughputTestCounterPreference(), timeInSeconds);
	}

	/**
	 * Returns the key of the last export time preference
	 * 
	 * @return The name of the String for the last export time preference
	 */
	protected static String getLastExportTimePreferenceString() {
		return LAST_EXPORT_TIME_PREFERENCE;
	}

	/**
	 * Returns the last automatic export time
	 * 
	 * @param context
	 * @return Last automatic Export time
	 */
	protected static long getLastExportTimePreference(Context context) {
		return getNATLongPreference(context, getLastExportTimePreferenceString());
	}

	/**
	 * Sets the last automatic export time to the currentTimeInMillis
	 * 
	 * @param context
	 * @param currentTimeInMillis
	 * @return Did it set successfully
	 */
	protected static boolean setLastExportPreference(Context context, long currentTimeInMillis) {
		// Unlike the test times, this value is in milliseconds.
		return setNATLongPreference(context, getLastExportTimePreferenceString(), currentTimeInMillis);
	}

	/**
	 * 
	 * @return The name of the String for the Pending Export preference
	 */
	public static String getPendingExportPreferenceString() {
		return PENDING_EXPORT;
	}

	/**
	 * 
	 * @param context
	 * @return The current status of the Pending Export flag in the preferences
	 */
	protected static boolean getPendingExportFlagPreference(Context context) {
		// This is false when never stored, so by default no export is pending.
		return getNATBooleanPreference(context, getPendingExportPreferenceString());
	}

	/**
	 * Sets the pending export flag to the value in pendingExport
	 * 
	 * @param context
	 * @param pendingExport
	 * @return Did the preference set successfully or not
	 */
	protected static boolean setPendingExportFlagPreference(Context context, boolean pendingExport) {
		return setNATBooleanPreference(context, getPendingExportPreferenceString(), pendingExport);
	}

	/* Setting and Getter Functions for the Preferences of the TNAT SDK */

	/**
	 * returns the preference file name for the NAT SDK preferences
	 * 
	 * @return The name of the NAT SDK preference File
	 */
	protected static String getNATSDKPreferenceFile() {
		return PREFERENCE_FILE;
	}

	/**
	 * This sets a String preference
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return did the preference set successfully or not
	 */
	protected static boolean setNATStringPreference(Context context, String key, String value) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		boolean success = false;
		try {
			// A null context throws NullPointerException here, which is caught, and false is
			// returned.
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			editor = preferences.edit();
			editor.putString(key, value);
			// commit() writes to disk synchronously on the calling thread and returns false if the
			// write fails. That result is what the caller receives.
			success = editor.commit();
		} catch (Exception e) {
			// The value itself is included in the log message.
			final String error = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return success;
	} /* end setNATStringPreference() */

	/**
	 * this sets a long preference
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return did the preference set successfully
	 */
	protected static boolean setNATLongPreference(Context context, String key, long value) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		boolean success = false;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			editor = preferences.edit();
			editor.putLong(key, value);
			success = editor.commit();
		} catch (Exception e) {
			final String error = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return success;
	} /* end setNATLongPreference() */

	/**
	 * This sets an int preference
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return did the preference set successfully
	 */
	protected static boolean setNATIntPreference(Context context, String key, int value) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		boolean success = false;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			editor = preferences.edit();
			editor.putInt(key, value);
			success = editor.commit();
		} catch (Exception e) {
			final String error = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return success;
	} /* end setNATIntPreference() */

	/**
	 * This sets a boolean preference
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return did the preference set successfully
	 */
	protected static boolean setNATBooleanPreference(Context context, String key, boolean value) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		boolean success = false;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			editor = preferences.edit();
			editor.putBoolean(key, value);
			success = editor.commit();
		} catch (Exception e) {
			final String error = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return success;
	} /* end setNATBooleanPreference() */

	/**
	 * This gets a String preference.
	 * 
	 * @param context
	 * @param key
	 * @param defaultStr
	 * @return the String or default if there is error pulling the value
	 */
	protected static String getNATStringPreference(Context context, String key, String defaultStr) {
		SharedPreferences preferences;
		String value = defaultStr;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			// Reading a key stored with a different type throws ClassCastException, which is
			// caught here so the default is returned.
			value = preferences.getString(key, defaultStr);
		} catch (Exception e) {
			final String error = "Error getting the " + key
						+ " preference. " + defaultStr
						+ " will be used as the supplied default instead.";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return value;
	} /* end getNATStringPreference() */

	/**
	 * This gets a long preference
	 * 
	 * @param context
	 * @param key
	 * @return the long of the preference
	 */
	protected static long getNATLongPreference(Context context, String key) {
		SharedPreferences preferences;
		long value = 0;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			// 0 is returned both for a missing key and for a failed read, so callers cannot tell
			// the two apart.
			value = preferences.getLong(key, 0);
		} catch (Exception e) {
			final String error = "Error getting the " + key
						+ " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return value;
	} /* end getNATLongPreference() */

	/**
	 * This gets an int preference
	 * 
	 * @param context
	 * @param key
	 * @return the int for this preference
	 */
	protected static int getNATIntPreference(Context context, String key) {
		SharedPreferences preferences;
		int value = 0;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			// As with longs, a missing key and a failure both give 0.
			value = preferences.getInt(key, 0);
		} catch (Exception e) {
			final String error = "Error getting the " + key
						+ " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return value;
	} /* end getNATIntPreference() */

	/**
	 * This gets a boolean preference
	 * 
	 * @param context
	 * @param key
	 * @return the boolean for the preference
	 */
	protected static boolean getNATBooleanPreference(Context context, String key) {
		SharedPreferences preferences;
		boolean value = false;
		try {
			preferences = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			// Missing or unreadable flags read as false.
			value = preferences.getBoolean(key, false);
		} catch (Exception e) {
			final String error = "Error getting the " + key
						+ " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return value;
	} /* end getNATBooleanPreference() */

	/**
	 * this returns the error count from preferences
	 * 
	 * @param thisCont
	 * @return the current error count
	 */
	protected static int getErrorCount(Context thisCont) {
		return getNATIntPreference(thisCont, errorCount);
	}

	/**
	 * This sets the error count in preferences, and returns the error count
	 * 
	 * @param thisCont
	 * @param errCount
	 * @return the error count after setting
	 */
	protected static int setErrorCount(Context thisCont, int errCount) {
		// The write result is ignored. Reading back makes the return reflect what is actually
		// stored, which is the old count (or 0) if the write failed.
		setNATIntPreference(thisCont, errorCount, errCount);
		return getErrorCount(thisCont);
	}

	/**
	 * This sets the error count time span timer
	 * 
	 * @param thisCont
	 * @param currentTimeMillis
	 */
	protected static void setLastErrorCountTimer(Context thisCont, long currentTimeMillis) {
		// The write result is not passed back to the caller.
		setNATLongPreference(thisCont, errorPeriodStartTime, currentTimeMillis);
	}

	/**
	 * This returns the time of the last error count timer
	 * 
	 * @param thisCont
	 * @return the start time of the error period
	 */
	protected static long getLastErrorCountTimer(Context thisCont) {
		return getNATLongPreference(thisCont, errorPeriodStartTime);
	}

	/**
	 * This sets a kill flag for the NAT Tracker
	 * 
	 * @param thisCont
	 * @param killFlag
	 */
	protected static void setKillFlag(Context thisCont, boolean killFlag) {
		setNATBooleanPreference(thisCont, killSwitchFlag, killFlag);
	}

	/**
	 * returns the kill flag for the tracker
	 * 
	 * @param thisCont
	 * @return the kill flag
	 */
	protected static boolean getKillFlag(Context thisCont) {
		// This is false when never set or unreadable, so the kill switch reads as off by default.
		return getNATBooleanPreference(thisCont, killSwitchFlag);
	}

}
