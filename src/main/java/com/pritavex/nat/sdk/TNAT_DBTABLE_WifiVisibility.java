package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class to handle data base Insertion methods for the Wi-Fi scan results
 * (Wi-FiVisibility) Table
 */
class TNAT_DBTABLE_WifiVisibility {

	protected final static String TAG = "TNAT_DBTABLE_WifiVisibility";
	protected final static String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_WIFI;

	/**
	 * Private, unlike the other column names, so only this class can name the timestamp column.
	 */
	private static final String TIMESTAMP = "TIMESTAMP";
	protected final static String BSSID = "BSSID";
	protected final static String SSID = "SSID";
	protected final static String RSSI = "RSSI";
	protected final static String FREQUENCY = "FREQUENCY";
	protected final static String LOCATION = "LOCATION";
	protected final static String CAPABILITIES = "CAPABILITIES";

	/**
	 * Creates a ContentValues object with information that is going to be
	 * inserted
	 * 
	 * @return ContentVlaues object
	 */
	protected static ContentValues createContentValues(
	long T_Stamp, String Wifi_BSSID, String Wifi_SSID, int Wifi_RSSI, int Wifi_Freq, String Location, String capabilities) {

		// One row per scan result with seven columns. Null strings are stored as SQL NULL.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TIMESTAMP, T_Stamp);
		initialValues.put(BSSID, Wifi_BSSID);
		initialValues.put(SSID, Wifi_SSID);
		initialValues.put(RSSI, Wifi_RSSI);
		initialValues.put(FREQUENCY, Wifi_Freq);
		initialValues.put(LOCATION, Location);
		initialValues.put(CAPABILITIES, capabilities);

		return initialValues;
	}

	/**
	 * Inserts Wi-Fi scan result information into the titles table
	 * 
	 * @param initialValues
	 */
	protected static long insertTitle(ContentValues initialValues) {
        // Returns 0 when the insert throws, since the SQLException is only logged.
        long rowId = 0;
		try {
            SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
            rowId = db.insertOrThrow(DATABASE_TABLE, null, initialValues);
		} catch (SQLException e) {
			String error = "Error inserting title";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
        return rowId;

	}
}
