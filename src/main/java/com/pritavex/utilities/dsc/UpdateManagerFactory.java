package com.pritavex.utilities.dsc;

import android.content.Context;

import com.pritavex.utilities.TUConfiguration;

/**
 * Factory returning the UpdateManager. The manager takes the deployment key when it is made, so a new one is made
 * when the stored deployment key changes.
 */
public class UpdateManagerFactory {
	private static UpdateManager theInstance = null;
	private static String theInstanceKey = null;

	private UpdateManagerFactory() {
	}

	public static synchronized UpdateManager getAnUpdateManager(Context context) {
		String key = TUConfiguration.getDeploymentKey(context);
		if (theInstance == null || (key != null && !key.equals(theInstanceKey))) {
			if (theInstance != null) {
				theInstance.stopAutomaticRefresh();
			}
			theInstance = new UpdateManagerImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			theInstanceKey = key;
		}
		return theInstance;
	}
}
