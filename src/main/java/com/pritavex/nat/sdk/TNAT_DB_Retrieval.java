package com.pritavex.nat.sdk;

import android.database.Cursor;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

class TNAT_DB_Retrieval {
	
	private static final String TAG = "TNAT_DB_Retrieval";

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
		conn.close();
		return DatabaseItems;
	}
	
	protected static String[] getConnectionColumnHeaders() throws TUException{
		
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		String[] colNames;
		colNames = TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		return colNames;
	}
	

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
		
		String[] colNames;
		colNames = TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
		return colNames;
	}
	

	protected static Cursor getQoSDataAsCursor() throws TUException {
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		Cursor DatabaseItems;
		DatabaseItems = TUDBUtilityFunctions.getAllData(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_QOS);
		return DatabaseItems;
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
		String[] colNames;
		colNames = TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_QOS);
		return colNames;
	}
	

	protected static Cursor getWifiDataAsCursor() throws TUException{
		if (TNAT_INTERNAL_Globals.isInitialized() == false) {
			throw new TUException(
				"Initialization Exception. Please initialize the SDK.");
		}
		
		Cursor conn = TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);
		return conn;
	}
	

	protected static Cursor getConnectionDataAsCursor(int idLowerBound, int idHiderBound) throws TUException{


		Cursor conn = TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, idLowerBound, idHiderBound );
		return conn;

   	}

	protected static Cursor getQoSDataAsCursor(int idLowerBound, int idHiderBound) throws TUException{


		Cursor conn = TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS, idLowerBound, idHiderBound );
		return conn;

	}


	protected static Cursor getWifiDataAsCursor(int idLowerBound, int idHigherBound) throws TUException{


		Cursor conn = TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI, idLowerBound, idHigherBound);
		return conn;

	}

	protected static Cursor getApplicationDataUsageAsCursor(int idLowerBound, int idHigherBound) throws TUException{

		Cursor conn = TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE, idLowerBound, idHigherBound);
		return conn;

	}

	protected static int getConnectionDataCount(){

		int conn = TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		return conn;

	}

	protected static int getQoSDataCount(){

		int conn = TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS);
		return conn;

	}
	
	protected static int getWifiDataCount(){

		int conn = TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);
		return conn;

	}
	
	public static int getApplicationDataUsageCount(){

		int conn = TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
		return conn;

	}
	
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
		String[] colNames;
		colNames = TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_WIFI);
		return colNames;
	}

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
		String[] colNames;
		colNames = TUDBUtilityFunctions.getColumnNames(
				TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE);
		return colNames;
	}

}
