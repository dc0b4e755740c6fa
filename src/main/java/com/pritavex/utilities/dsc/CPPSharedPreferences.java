package com.pritavex.utilities.dsc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this class stores configuration information in SharedPreference object used
 * by android. note that it will not be secure on device and should be used with
 * caution.
 */
public class CPPSharedPreferences implements ConfigurationPersistenceProvider {
	/** The default tag name. */
	static final String DEFAULTPREFERENCES = "CPPSharedPreferences";

	/** The shared preferences. */
	private final SharedPreferences sharedPreferences;

	/**
	 * Instantiates a new basic configuration repository with the default file
	 * name and path
	 * 
	 * @param context
	 *            the context
	 */
	public CPPSharedPreferences(Context context) {
		// A null context throws Error, not an Exception, so catch (Exception) blocks do not stop
		// it.
		if (context == null)
			throw new Error(
					"CPPSharedPreferences requires valid context to initialize.");
		sharedPreferences = context.getSharedPreferences(DEFAULTPREFERENCES,
				Context.MODE_PRIVATE);
	}

	/**
	 * Store latest configuration.
	 * 
	 * @param topLevelKey
	 *            the top level key
	 * @param data
	 *            the configuration data
	 */
	public void putLatestConfiguration(String topLevelKey, String data) {
		SharedPreferences.Editor sp_edit = sharedPreferences.edit();
		sp_edit.putString(topLevelKey, data);
		// commit() writes synchronously and its boolean result is ignored, so a failed write goes
		// unreported.
		sp_edit.commit();
	}

	/**
	 * Gets the latest configuration.
	 * 
	 * @param topLevelKey
	 *            the top level key
	 * @return a String representation of a JSON object
	 */
	public String getLatestConfiguration(String topLevelKey) {
		// A missing key yields "" rather than null.
		return sharedPreferences.getString(topLevelKey, "");
	}

	/**
	 * Clear all configuration data.
	 */
	public void clearAllConfigurationData() {
		SharedPreferences.Editor spEdit = sharedPreferences.edit();
		// Removes every key in this preferences file, including the refresh time kept by
		// UpdateManagerImpl.
		spEdit.clear();
		spEdit.commit();
	}
}
