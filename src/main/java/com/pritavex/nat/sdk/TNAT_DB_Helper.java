/*
 * Opens the SDK's SQLite database as a single helper per process and rebuilds its tables when the
 * database version changes. getInstance lazily creates the helper on the application context.
 * onCreate delegates table creation to TNAT_DB_Tables. onUpgrade drops the listed tables and
 * recreates them, so all stored rows are discarded. insertTitle is a synchronized generic insert
 * that logs failures under a tag given by the caller and returns 0.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * Class used for database helper methods
 */

class TNAT_DB_Helper extends SQLiteOpenHelper {

	/**
	 * Read and assigned only inside the synchronized getInstance, so concurrent first calls still
	 * produce a single helper.
	 */
	private static TNAT_DB_Helper sInstance;
	private final String TAG = this.getClass().getSimpleName();

	TNAT_DB_Helper(Context context) {
		super(context, TNAT_DB_Tables.DATABASE_NAME, null, TNAT_SDK_SystemConfiguration.getDatabaseVersion());
	}

	public static synchronized TNAT_DB_Helper getInstance(Context context) {

		if (sInstance == null) {
			// Keeping the application context prevents the long-lived singleton from holding on to
			// whatever shorter-lived Context the first caller passed.
			sInstance = new TNAT_DB_Helper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TNAT_DB_Tables.createTables(db);
	}

	/**
	 * Drops the old tables and recreates them when the database version
	 * changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			String Message = "Upgrading DB from Vrs:" + oldVersion
					+ " to Vrs: " + newVersion;
			TNAT_SDK_Logger.i(TAG, Message);

			// When the global context is null, neither the drop nor the recreate runs, and the
			// existing tables are left as they are.
			if (TNAT_INTERNAL_Globals.getContext() != null) {
				hardUpdateOldTables(db);
				onCreate(db);
			}
		} catch (Exception e) {
			String error = "Error Message: " + e.getMessage() + " Cause: "
                    + e.getCause();
			TNAT_SDK_Logger.e(TAG, error, e);
			// Rethrowing after logging makes the upgrade fail rather than complete with
			// half-dropped tables. SQLiteOpenHelper runs onUpgrade inside a transaction, so the
			// failure rolls that transaction back.
			throw e;
		}
	}

	/**
	 * Simply drops all of the tables.
	 * 
	 * @param db
	 */
	private void hardUpdateOldTables(SQLiteDatabase db) {
		// IF EXISTS makes each drop a no-op when that table is absent, so the upgrade also works
		// on a database missing some tables.
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_CALLINFO);
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_QOS);
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_WIFI);
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
		db.execSQL("DROP TABLE IF EXISTS  "
				+ TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONPERFORMANCE);
		TNAT_SDK_Logger.i(TAG, "Hard Updating Old Tables.");
	}

    /**
     * Inserts information into the specified table
     * 
     * @param initialValues
     * @param DBTable
     * @param operation
     */
    protected static synchronized long insertTitle(ContentValues initialValues, String DBTable, String operation) {
        // Returns 0 when the insert raises an SQLException. The operation argument serves only as
        // the log tag.
        long rowId = 0;
        try {
            SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
            rowId = db.insertOrThrow(DBTable, null, initialValues);
        } catch (SQLException e) {
            String error = "Error inserting title";
            TNAT_SDK_Logger.e(operation, error, e);
        }
        return rowId;

    }
}
