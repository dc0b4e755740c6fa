/*
 * Lazily opens the shared database through TNAT_INTERNAL_Globals and offers small helpers over it:
 * timestamp updates forwarded to the table classes and emptiness checks for the device and
 * connection tables.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.TUDBUtilityFunctions;

class TNAT_DB_UtilityFunctions {
	private static final String TAG = "TNAT_DB_UtilityFunctions";


	/**
	 * Helper and database are set separately, so an existing helper is reused; any failure is
	 * logged and swallowed, which can leave the database instance null.
	 */
	protected static void initializeDBs() {
		TNAT_SDK_Logger.i(TAG, "  initialize databases ");
		try {
			if (TNAT_INTERNAL_Globals.getDbHelper() == null) {
				TNAT_INTERNAL_Globals.setDbHelper(TNAT_DB_Helper
					.getInstance(TNAT_INTERNAL_Globals.getContext()));
			}
			if (TNAT_INTERNAL_Globals.getDbInstance() == null) {
				TNAT_INTERNAL_Globals.setDbInstance(TNAT_INTERNAL_Globals
					.getDbHelper().getWritableDatabase());
			}

		} catch (Exception e) {
			String error = "Error initializing databases";
			TNAT_SDK_Logger.e(TAG, error, e);
		}

	}

	/**
	 * Callers must still handle a null result, since initializeDBs does not throw on failure.
	 */
	protected static SQLiteDatabase checkDBInitialized() {
		if (TNAT_INTERNAL_Globals.getDbInstance() == null) {
			initializeDBs();
		}
		return TNAT_INTERNAL_Globals.getDbInstance();
	}

	protected static int UpdateConnectionsECTS(long unixTS) {
		TNAT_SDK_Logger.i(TAG, "  Update Connections ECTS  ");
		return TNAT_DBTABLE_Connection
				.updateECTS((unixTS));
	}
	
	protected static boolean UpdateDeviceUploadTime(long unixTS) {
		return TNAT_DBTABLE_Device
				.updateULTS((unixTS));
	}

	/**
	 * Uses getTotalCount on the device table; zero or any negative count is treated as empty.
	 */
	protected static boolean isDeviceDBEmpty(Context cont) {
		int count = TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
		return count <= 0;
	}
	
	protected static boolean isConnectionDBEmpty(Context cont) {
		int connection = TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		return connection <= 0;
	}
}
