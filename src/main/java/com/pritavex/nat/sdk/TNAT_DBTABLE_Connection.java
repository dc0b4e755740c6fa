package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.TUDBUtilityFunctions;

/** Static class used to describe the <b>Connection Table</b> in the database.  This class holds
 * the information that the table needs to be constructed and used.  It also holds the methods used
 * to insert data into the table and return results from the table.
 * 
 *
 */
class TNAT_DBTABLE_Connection {
	//Strings
	private static final String KEY_ROWID = "_id"; protected static final String TAG = "TNAT_DBTABLE_Connection";
	//Database Table Name
	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_CONNECTION;  
	//Attribute Name - Database C..
	protected static final String CONNECTION_TYPE = "C0"; 
	protected static final String TECHNOLOGY = "C1"; 
	protected static final String CONNECTION_OPTION = "C2"; 
	protected static final String SERVICE_PROVIDER = "C3"; 
	protected static final String SCTS = "C4"; //Time connection started
	protected static final String ECTS = "C5"; //Time connection ended
	protected static final String CID = "C6"; 
	protected static final String LAC = "C7"; 
	protected static final String BSSID = "C8"; 
	protected static final String SSID = "C9"; 
	protected static final String HESSID = "C10"; 
	/**
	 * Columns in the connection table, which must match its columns. Prefixes differ here (C, T,
	 * TC), and CID maps to "C6" rather than "CID" as in the other tables.
	 */
	protected static final String DHCP_RESPONSE = "T11"; 
	protected static final String AUTH_TIME = "T12";
	protected static final String MCC = "TC15";
	protected static final String MNC = "TC16";
	protected static final String TIMEZONE = "TC17";

	/** Creates the content values for insertion into the database table using the given values.
	 * 
	 * @param Connection_Type (integer) Connection Type
	 * @param Tech (integer) Technology
	 * @param Conn_opts (integer) Connection Option
	 * @param SP (String) Service Provider
	 * @param scts (long) Connection Start Timestamp
	 * @param ects (long) Connection End Timestamp
	 * @param cid (integer) Cell ID (cell tower id or access point id associated with the Wifi network if applicable)
	 * @param lac (integer) LAC (the location area code associated with the cell tower if applicable)
	 * @param bssid (String) BSSID
	 * @param ssid (String) SSID of the Wifi network if applicable
	 * @param hessid (String) HESS ID (unique name of the SP if connected to a Hotspot 2.0 Network)
	 * @param dHCPResponse (long) DHCP Response (DHCP response time in ms)
	 * @param authenticationTime (long) Hotspot 1.0 Auth Time
	 * @param mcc (integer) MCC (Mobile Country Code)
	 * @param mnc (integer) MNC (Mobile Network Code)
	 * @param tzone (integer) Timezone
	 * @return This is the ContentValues that contain the data to be entered into the database
	 */
	protected static ContentValues createContentValues( int Connection_Type, int Tech, int Conn_opts, String SP, long scts
			, long ects, int cid, int lac, String bssid, String ssid, String hessid
			, long dHCPResponse, long authenticationTime, int mcc, int mnc, int tzone) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONNECTION_TYPE, Connection_Type); initialValues.put(TECHNOLOGY, Tech);
		initialValues.put(CONNECTION_OPTION, Conn_opts); initialValues.put(SERVICE_PROVIDER, SP);         
		initialValues.put(SCTS, scts); initialValues.put(ECTS, ects); initialValues.put(CID, cid);
		initialValues.put(LAC, lac); initialValues.put(BSSID, bssid); initialValues.put(SSID, ssid);
		initialValues.put(HESSID, hessid);
		initialValues.put(DHCP_RESPONSE, dHCPResponse); initialValues.put(AUTH_TIME, authenticationTime);
		initialValues.put(MCC, mcc); initialValues.put(MNC, mnc); initialValues.put(TIMEZONE, tzone);
		return initialValues;
	}
	/** Inserts the given ContentValues to the <b>Connections</b> table in the database.
	 * 
	 * @param initialValues The data that you would like to write to the database in the form of the ContentValues  (see createContentValues()) 
	 * @return Returns the check value for whether or not the data was inserted into the table successfully.  Returns a long value.
	 */
	protected static long insertTitle(ContentValues initialValues) {
		// Stays 0 when insertOrThrow throws SQLException. Other exception types propagate to the
		// caller.
		long rowId = 0;
		try{
			SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
			rowId = db.insertOrThrow(DATABASE_TABLE, null, initialValues);
		}catch(SQLException e){
			String error = "Error inserting title";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
		return rowId;
	}
	/** Sets the disconnected timestamp for the last entry in the <b>Connections</b> table of the database.  This is giving the ending timestamp
	 * for the last entry in the table.  Attempts to find the last entry, and updates its value for the ending connection timestamp.
	 * 
	 * @param time The value of the end time to be stored in the last entry into the data table - value of the ending timestamp for the last connection.
	 * @return Returns the pkey of the last entry (0 if the table is empty), or the default error code if the update failed.
	 */
	protected static int updateECTS(long time){ 
		int lastRecordPkey = 0;
		try{
			SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized(); 
			// A pkey of 0 is taken to mean the table is empty. In that case nothing is updated and
			// 0 is returned.
			lastRecordPkey = TUDBUtilityFunctions.getLastRecordPkey(db, DATABASE_TABLE);
			if(lastRecordPkey != 0){//get the last record pkey/ID and then update that record's ECTS
				ContentValues values = new ContentValues(); 
				values.put(ECTS, time);
				db.beginTransaction();
				try{
					// Only the last row's end timestamp changes. The rows-changed count is not
					// read, so the return value names the targeted row rather than how many rows
					// changed.
					db.update(DATABASE_TABLE, values, KEY_ROWID + "=\'" + lastRecordPkey + "\'", null);
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}
		}catch(Exception e){
			String error = "Error Executing Update End Connect Timestamp";
			TNAT_SDK_Logger.e(TAG, error, e);
			// Any exception, including one from the pkey lookup, gives the SDK's default error
			// code instead of a pkey.
			lastRecordPkey = TNAT_SDK.getDefaultErrorCode();
		}
		return lastRecordPkey;
	}
	/** Gets the starting connection timestamp of the connection that this device is currently on.  This number corresponds with the last
	 * entry in the table so it assumes that the information will be the most up to date info.
	 * 
	 * @return Returns the value of the start connecting timestamp.  This long value can be used to see if there is a connection by seeing if it
	 * has a value of -32768.  If so, then there is no connecting timestamp.
	 */
	protected static long getStartOfConnectionTimestamp(){
		// -32768 means no start timestamp was found: the table is empty, the value is NULL, or the
		// read failed.
		long connection = -32768;
		try{
			SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
			// Reads the newest row by _id. SCTS is read as a string and then parsed to long.
			Cursor result = db.rawQuery("Select " + SCTS + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID + " DESC LIMIT 1", new String[]{});
			String conTS;
			try{
				result.moveToFirst();
				// On an empty table moveToFirst finds no row, so getString throws and the catch
				// returns -32768.
				conTS = result.getString(0);
			}finally{
				result.close();
			}
			if(conTS != null){
				// A NULL start timestamp leaves -32768 in place. A non-numeric value throws
				// NumberFormatException, which is also caught.
				connection = Long.valueOf(conTS);
			}
		}catch(Exception e){
			String error = "Error retrieving a device ID";
			TNAT_SDK_Logger.e(TAG, error, e);
			//connection was set to an error code already, just set again here for code clarity..
			connection = -32768;//-32768 is the lowest 2byte short value in Java, indicates a problem retrieving the timestamp
		}
		return connection;
	}
	/** Gets the index (pkey) of the last entry in the <b>Connections</b> table of the database.
	 * 
	 * @return Returns an integer of the last entry's pkey, or -1 on error.
	 */
	protected static synchronized int getLastConnectionID(){
		// Unlike updateECTS, errors here give -1 rather than the default error code. This also
		// uses the global database instance without calling checkDBInitialized.
		int connection;
		try{
			connection = TUDBUtilityFunctions.getLastRecordPkey(TNAT_INTERNAL_Globals.getDbInstance(), DATABASE_TABLE);
		}catch(Exception e){
			String error = "Error retrieving a Connection ID";
			TNAT_SDK_Logger.e(TAG, error, e);
			connection = -1;
		}
		return connection;
	}
}
