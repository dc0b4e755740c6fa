/*
 * Lazily creates one TUUpdaterImpl on the first call and caches it statically, so later calls
 * return that instance and ignore their context.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;

public class TUUpdaterFactory {
	private static TUUpdater theInstance = null;

	private TUUpdaterFactory() {
	}

	public final static TUUpdater getATuUpdater(Context context) {
		if (theInstance == null) {
			theInstance = new TUUpdaterImpl(context);
		}
		return theInstance;
	}
}
