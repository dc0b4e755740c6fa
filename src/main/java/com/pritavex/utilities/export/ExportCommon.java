package com.pritavex.utilities.export;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUSDKCallbacks;

final class ExportCommon {

	private static final String TAG = "TUExportCommon";

	private ExportCommon() {
	}

	/**
	 * Runs after every export attempt, blocking or async. The file-size warning is reset only on
	 * success, then the outcome is broadcast. Exceptions are logged, not rethrown.
	 */
	static void finishOffExport(Context context, Boolean success) {
		try {
			if (success) {
				// reset file size warning flag
				TUDBUtilityFunctions.setPrewarnedOfFileSize(false);
			}
			broadcastExportComplete(context, success);
		} catch (Exception e) {
			Log.w(TAG, "Warning: " + e.getMessage());
		}
	}

	/**
	 * A local broadcast, so only receivers registered in this app's process get the completion and
	 * its success flag.
	 */
	private static void broadcastExportComplete(Context context, boolean success) {
		Intent exportIntent = new Intent();
		exportIntent.setAction(TUSDKCallbacks.getExportComplete_Action());
		exportIntent.putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), success);
		LocalBroadcastManager.getInstance(context).sendBroadcast(exportIntent);
	}
}
