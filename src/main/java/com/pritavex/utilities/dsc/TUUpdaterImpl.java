/*
 * Resolves each updater setting by reading the JSON string stored under the "tut" key in a
 * CPPSharedPreferences store and looking up one field in it, falling back to a built-in default
 * when the field is missing, empty or unreadable. Four private helpers reparse the stored JSON on
 * every call and signal absence with a sentinel: an empty string, Integer.MIN_VALUE for int and
 * long, or false for boolean. The public getters compare against that sentinel and substitute the
 * matching constant, so each call reflects whatever was last written under "tut".
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TUUpdaterImpl implements TUUpdater {

	private static final String TAG = "TUUpdaterImpl";
	static final String DEFAULTPUSHBASEURL = "http://config.vendor.example/";
	static final String DEFAULTREGISTRATIONURL = "https://cdn.vendor.example/register.php";
	static final String DEFAULTLOGGINGURL = "https://reporting2.vendor.example/upload.php";
	static final String DEFAULTEXPORTSERVERURLUrl = "https://reporting2.vendor.example/upload.php";
	static final String DEFAULTDEPLOYMNETKEYCHECKURL = "https://cdn.vendor.example/tokenCheck.php";
	static final String DEFAULTCONFIGLOOKUPURL = "https://fast.config.vendor.example/config/configlookup";
	static final String DEFAULTCHECKIPURL = "http://reporting-util.vendor.example/checkip.php";
	static final boolean DEFAULTUSEUDPPORTFOREXPORT = false;
	private static final String DEFAULTEXPORTUDPHOST = "";
	static final int DEFAULTEXPORTUDPPORT = 60606;
	/**
	 * A long literal because the value exceeds the int range.
	 */
	private final long DEFAULTMONTHLYQUOTA = 3000000000L;
	Context context;
	private final ConfigurationPersistenceProvider cpp;

	/**
	 * The context also opens the preferences store, so a null context makes the
	 * CPPSharedPreferences constructor throw an Error.
	 */
	public TUUpdaterImpl(Context context) {
		this.context = context;
		cpp = new CPPSharedPreferences(context);
	}

	public String getLatestDeploymentCheckUrl() {
		String url = getLatestConfigurationStringWithKey("tutDeploymentCheckUrl");
		if (url == null || url.isEmpty()) {
			url = DEFAULTDEPLOYMNETKEYCHECKURL;
		}
		return url;
	}

	public String getLatestExportLogServerUrl() {
		String url = getLatestConfigurationStringWithKey("tutExportLogServerUrl");
		if (url == null || url.isEmpty()) {
			url = DEFAULTEXPORTSERVERURLUrl;
		}
		return url;
	}

	public String getLatestLogDefaultLoggingUrl() {
		String url = getLatestConfigurationStringWithKey("tutLogDefaultLoggingUrl");
		if (url == null || url.isEmpty()) {
			url = DEFAULTLOGGINGURL;
		}
		return url;
	}

	public String getLatestPushServerBaseUrl() {
		String url = getLatestConfigurationStringWithKey("tutPushServerBaseUrl");
		if (url == null || url.isEmpty()) {
			url = DEFAULTPUSHBASEURL;
		}
		return url;
	}

	public String getLatestRegistrationUrl() {
		String url = getLatestConfigurationStringWithKey("tutRegistrationUrl");
		if (url == null || url.isEmpty()) {
			url = DEFAULTREGISTRATIONURL;
		}
		return url;
	}

	public String getLatestDSCUrl() {
		// Returns the constant lookup URL without consulting stored configuration.
		return DEFAULTCONFIGLOOKUPURL;
	}

	public boolean getLatestUseUDPFlag() {
		// The result is false unless a stored true is found under this key.
		return getLatestConfigurationBooleanWithKey("tutUseUDPForExport");
	}

	public String getLatestUDPHost() {
		String value = getLatestConfigurationStringWithKey("tutExportLogUDPServerHost");
		// An empty result means the key was absent or unreadable, and it is replaced with the host
		// default.
		if (value.isEmpty())
			value = DEFAULTEXPORTUDPHOST;
		return value;
	}

	public int getLatestUDPPort() {
		int value = getLatestConfigurationIntWithKey("tutExportLogUDPServerPort");
		// For example, with no stored port the helper returns Integer.MIN_VALUE, and this branch
		// turns it into 60606.
		if (value == Integer.MIN_VALUE)
			value = DEFAULTEXPORTUDPPORT;
		return value;
	}

	public long getMobileMonthlyQuota() {
		long value = getLatestConfigurationLongWithKey("tutMonthlyCellularQuota");
		// Compares against Integer.MIN_VALUE widened to long, matching the long helper's sentinel.
		if (value == Integer.MIN_VALUE)
			value = DEFAULTMONTHLYQUOTA;
		return value;
	}

	public boolean getLatestCheckIPFlag() {
		return getLatestConfigurationBooleanWithKey("tutCheckIP");
	}

	public String getLatestCheckIPUrl() {
		String url = getLatestConfigurationStringWithKey("tutCheckIPUrl");
		if (url == null || url.isEmpty()) {
			url = DEFAULTCHECKIPURL;
		}
		return url;
	}

	private String getLatestConfigurationStringWithKey(String key) {
		// The store returns an empty string when nothing is saved under "tut", which skips parsing
		// and yields the empty sentinel.
		String tutConfigString = cpp.getLatestConfiguration("tut");
		String value = "";
		if (tutConfigString != null && !tutConfigString.isEmpty()) {
			try {
				JSONObject tutConfig = new JSONObject(tutConfigString);
				// has() keeps a missing key from throwing, so the empty sentinel survives.
				if (tutConfig.has(key))
					value = tutConfig.getString(key);
			} catch (JSONException e) {
				// A malformed stored string also lands here, leaving the empty sentinel in place.
				Log.w(TAG,
						"Problem pulling latest configuration string out of raw configuration, likely caused by no input for this field in the DSC.");
			}
		}
		return value;
	}

	private int getLatestConfigurationIntWithKey(String key) {
		String tutConfigString = cpp.getLatestConfiguration("tut");
		// For example, a stored "5000" is coerced by getInt to 5000, while "abc" throws, is
		// logged, and MIN_VALUE is returned.
		int value = Integer.MIN_VALUE;
		if (tutConfigString != null && !tutConfigString.isEmpty()) {
			try {
				JSONObject tutConfig = new JSONObject(tutConfigString);
				if (tutConfig.has(key))
					value = tutConfig.getInt(key);
			} catch (JSONException e) {
				Log.w(TAG,
						"Problem pulling latest configuration int out of raw configuration");
				e.printStackTrace();
			}
		}
		return value;
	}

	private long getLatestConfigurationLongWithKey(String key) {
		String tutConfigString = cpp.getLatestConfiguration("tut");
		// The int sentinel is widened to long so getMobileMonthlyQuota can detect it.
		long value = Integer.MIN_VALUE;
		if (tutConfigString != null && !tutConfigString.isEmpty()) {
			try {
				JSONObject tutConfig = new JSONObject(tutConfigString);
				if (tutConfig.has(key))
					value = tutConfig.getLong(key);
			} catch (JSONException e) {
				Log.w(TAG,
						"Problem pulling latest configuration long out of raw configuration");
				e.printStackTrace();
			}
		}
		return value;
	}

	private boolean getLatestConfigurationBooleanWithKey(String key) {
		String tutConfigString = cpp.getLatestConfiguration("tut");
		// false covers both a missing key and a stored false, so callers cannot tell them apart.
		boolean value = false;
		if (tutConfigString != null && !tutConfigString.isEmpty()) {
			try {
				JSONObject tutConfig = new JSONObject(tutConfigString);
				if (tutConfig.has(key))
					value = tutConfig.getBoolean(key);
			} catch (JSONException e) {
				Log.w(TAG,
						"Problem pulling latest configuration boolean out of raw configuration");
				e.printStackTrace();
			}
		}
		return value;
	}
}
