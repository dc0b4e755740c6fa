/*
 * Read-only access to the SDK's SQLite tables, built on TUDBUtilityFunctions and the shared
 * database instance held by TNAT_INTERNAL_Globals. For the connection, device, QoS, Wi-Fi
 * visibility and application data usage tables it offers a full-table cursor, a String[][] copy
 * made from that cursor, and the column names; several tables also get an id-range cursor and a
 * row count. The array methods call the matching cursor method, copy its rows and close it, while
 * cursors returned directly are left for the caller to close. Most methods first require
 * TNAT_INTERNAL_Globals.isInitialized(), but the id-range and count methods go straight to the
 * database instance.
 */
package com.pritavex.nat.sdk;

import android.database.Cursor;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

class TNAT_DB_Retrieval {
	
	private static final String TAG = "TNAT_DB_Retrieval";

	/**
	 * Failures inside getAllData are logged and swallowed, so callers get null rather than an
	 * exception; only the not-initialized case throws TUException.
	 */
	protected static Cursor getConnectionDataAsCursor() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		Cursor DatabaseItems = null;
		try {
			DatabaseItems = TUDBUtilityFunctions.getAllData(
					TNAT_INTERNAL_Globals.getDbInstance(),
					TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		}catch(Exception e){
			TNAT_SDK_Logger.e(TAG, " get connection data error  ", e);
		}
		return DatabaseItems;
	}


	/**
	 * Returns null when the cursor method returned null, as after a logged read failure; otherwise
	 * it returns the rows from getCursorData, with the cursor closed before returning.
	 */
	protected static String[][] getConnectionDataAsStringArray()
	throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		String[][] DatabaseItems;
		Cursor conn = TNAT_DB_Retrieval.getConnectionDataAsCursor();
		if (conn == null)
			return null;
		DatabaseItems = TUDBUtilityFunctions.getCursorData(conn);
		// The cursor is closed only after getCursorData has read it; closing first would leave
		// nothing to copy.
		conn.close();
		return DatabaseItems;
	}
	
	/**
	 * Column names come from the table via getColumnNames, not from a cursor, so no cursor is
	 * opened or left to close here.
	 */
	protected static String[] getConnectionColumnHeaders() throws TUException{
		
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		return TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
	}
	

	/**
	 * Same pattern as the connection cursor: a read error is logged under TAG and becomes a null
	 * return.
	 */
	protected static Cursor getDeviceDataAsCursor() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		Cursor DatabaseItems = null;
		try {
			DatabaseItems = TUDBUtilityFunctions.getAllData(
					TNAT_INTERNAL_Globals.getDbInstance(),
					TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
		}catch(Exception e){
			TNAT_SDK_Logger.e(TAG, " get device  data error  ", e);
		}
		return DatabaseItems;
	}

	protected static String[][] getDeviceDataAsStringArray() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		String[][] DatabaseItems;
		Cursor conn = TNAT_DB_Retrieval.getDeviceDataAsCursor();
		if (conn == null)
			return null;
		DatabaseItems = TUDBUtilityFunctions.getCursorData(conn);
		conn.close();
		return DatabaseItems;
	}
	
	protected static String[] getDeviceColumnHeaders() throws TUException{
		
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		return TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
	}
	

	/**
	 * Unlike the connection and device cursors, nothing is caught here, so any exception from
	 * getAllData reaches the caller, and getQoSDataAsStringArray passes it on instead of returning
	 * null.
	 */
	protected static Cursor getQoSDataAsCursor() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		return TUDBUtilityFunctions.getAllData(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_QOS);
	}

	protected static String[][] getQoSDataAsStringArray() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		String[][] DatabaseItems;
		Cursor conn = TNAT_DB_Retrieval.getQoSDataAsCursor();
		if (conn == null)
			return null;
		DatabaseItems = TUDBUtilityFunctions.getCursorData(conn);
		conn.close();
		return DatabaseItems;
	}
	
	protected static String[] getQoSColumnHeaders() throws TUException{
		
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		return TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_QOS);
	}
	

	/**
	 * Like the QoS cursor, exceptions from getAllData propagate to the caller.
	 */
	protected static Cursor getWifiDataAsCursor() throws TUException{
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);
	}
	

	/**
	 * Both bounds go unchanged to getCursorBasedOnIdRange, which decides whether they are
	 * inclusive. No isInitialized check is made, so the shared database instance must already be
	 * set before calling.
	 */
	protected static Cursor getConnectionDataAsCursor(int idLowerBound, int idHiderBound) throws TUException{


		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, idLowerBound, idHiderBound );

   	}

	protected static Cursor getQoSDataAsCursor(int idLowerBound, int idHiderBound) throws TUException{


		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS, idLowerBound, idHiderBound );

	}


	protected static Cursor getWifiDataAsCursor(int idLowerBound, int idHigherBound) throws TUException{


		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI, idLowerBound, idHigherBound);

	}

	protected static Cursor getApplicationDataUsageAsCursor(int idLowerBound, int idHigherBound) throws TUException{

		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE, idLowerBound, idHigherBound);

	}

	/**
	 * Uses getTotalCountBasedOnId, unlike the getTotalCount used by the emptiness checks in
	 * TNAT_DB_UtilityFunctions; like the range methods it skips the initialization check and
	 * declares no TUException.
	 */
	protected static int getConnectionDataCount(){

		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);

	}

	protected static int getQoSDataCount(){

		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS);

	}
	
	protected static int getWifiDataCount(){

		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);

	}
	
	public static int getApplicationDataUsageCount(){

		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);

	}
	
	/**
	 * Reads through getWifiDataAsCursor, which catches nothing, so read errors surface as
	 * exceptions and the null branch is taken only if getAllData itself returns null.
	 */
	protected static String[][] getWifiVisibilityDataAsStringArray() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}

		String[][] DatabaseItems;
		Cursor conn = TNAT_DB_Retrieval.getWifiDataAsCursor();
		if (conn == null)
			return null;
		DatabaseItems = TUDBUtilityFunctions.getCursorData(conn);
		conn.close();
		return DatabaseItems;
	}


	protected static String[] getWifiVisibilityColumnHeaders() throws TUException {

		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		return TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_WIFI);
	}

	/**
	 * Full-table cursor for application data usage with the same catch-and-log handling as the
	 * connection cursor, so a failed read yields null; the caller must close a non-null cursor.
	 */
	public static Cursor getApplicationDataUsageAsCursor() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		Cursor DatabaseItems = null;
		try {
			DatabaseItems = TUDBUtilityFunctions.getAllData(
					TNAT_INTERNAL_Globals.getDbInstance(),
					TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
		}catch(Exception e){
			TNAT_SDK_Logger.e(TAG, " get connection data error  ", e);
		}
		return DatabaseItems;
	}

	/**
	 * Copies the usage cursor into rows and closes it; a null cursor from a logged failure becomes
	 * a null result.
	 */
	public static String[][] getApplicationDataUsageAsStringArray() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		String[][] DatabaseItems;
		Cursor appDU = TNAT_DB_Retrieval.getApplicationDataUsageAsCursor();
		if (appDU == null)
			return null;
		DatabaseItems = TUDBUtilityFunctions.getCursorData(appDU);
		appDU.close();
		return DatabaseItems;
	}


	public static String[] getApplicationDataUsageColumnHeaders() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		return TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
	}

}
