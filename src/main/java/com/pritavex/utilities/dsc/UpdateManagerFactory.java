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
	private static Context theInstanceContext = null;

	private UpdateManagerFactory() {
	}

	public static synchronized UpdateManager getAnUpdateManager(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String key = TUConfiguration.getDeploymentKey(context);
		if (theInstance == null || app != theInstanceContext || (key != null && !key.equals(theInstanceKey))) {
			if (theInstance != null) {
				theInstance.stopAutomaticRefresh();
			}
			theInstance = new UpdateManagerImpl(app);
			theInstanceKey = key;
			theInstanceContext = app;
		}
		return theInstance;
	}
}
