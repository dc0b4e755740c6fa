/*
 * Defines the database name, the table names and a CREATE TABLE statement for each table, and
 * builds the schema in createTables. Each statement is assembled once, at class initialization,
 * from the table-name fields declared above it, so reassigning a name field later does not change
 * SQL already built. createTables runs every statement in its own try block, so one failing table
 * does not stop the rest, and it reports a failure only afterwards by throwing.
 */
package com.pritavex.nat.sdk;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

class TNAT_DB_Tables {

	protected static final String DATABASE_NAME = "TNData";

	// tables
	protected static String DATABASE_TABLE_DEVICE = "Device";
	/**
	 * These names are passed by TNAT_DB_Retrieval and TNAT_DB_UtilityFunctions to
	 * TUDBUtilityFunctions to select the table to read.
	 */
	protected static String DATABASE_TABLE_CONNECTION = "Connection";
	protected static String DATABASE_TABLE_QOS = "QoS";
	protected static String DATABASE_TABLE_WIFI = "WifiVisibility";
	protected static String DATABASE_TABLE_CALLINFO = "CallInfo";
	protected static String DATABASE_TABLE_APPLICATIONDATAUSAGE = "ApplicationDataUsage";
	protected static String DATABASE_TABLE_APPLICATIONPERFORMANCE = "ApplicationPerformance";

	private static String TAG = "TNAT_DB_Tables";

	/**
	 * Every table starts with an _id INTEGER PRIMARY KEY AUTOINCREMENT column; in SQLite such ids
	 * are not reused after deletes, so a row inserted later always has a larger _id than any
	 * earlier row.
	 */
	private static String DATABASE_CREATE_DEVICE = "CREATE TABLE "
		+ DATABASE_TABLE_DEVICE + " (_id INTEGER PRIMARY KEY autoincrement,"
		+ " UID TEXT not null, D0 TEXT not null, D1 TEXT not null,D2 TEXT not null, D3 TEXT not null, T7 TEXT not null, T8 INTEGER not null,"
		+ " T9 INTEGER not null, CD INTEGER not null, TD10 TEXT not null, TD11 INTEGER not null, TD12 INTEGER not null, TD13 TEXT not null,"
		+ " TD14 TEXT not null"
		+ ")";

	/**
	 * Apart from _id, C1, C2, C3 and C6 through C10 have no NOT NULL constraint, so inserts may
	 * omit them; every other column here is required.
	 */
	private static String DATABASE_CREATE_CONNECTION = "CREATE TABLE "
		+ DATABASE_TABLE_CONNECTION + " (_id INTEGER PRIMARY KEY autoincrement,"
		+ " C0 INTEGER not null, C1 INTEGER,C2 INTEGER, C3 STRING, C4 INTEGER not null, C5 INTEGER not null, C6 INTEGER, C7 INTEGER,"
		+ " C8 TEXT, C9 TEXT, C10 TEXT, T11 INTEGER not null, T12 INTEGER not null,"
		+ " TC15 INTEGER not null, TC16 INTEGER not null, TC17 INTEGER not null"
		+ ")";

	/**
	 * Every QoS column is NOT NULL, so an insert must supply each one, including CID and CD.
	 */
	private static String DATABASE_CREATE_QOS = "CREATE TABLE "
		+ DATABASE_TABLE_QOS + " (_id INTEGER PRIMARY KEY autoincrement, "
		+ "CID INTEGER not null, Q0 INTEGER not null, Q1 DOUBLE not null,Q2 DOUBLE not null, Q3 DOUBLE not null, Q4 DOUBLE not null,"
		+ " Q5 INTEGER not null, Q6 TEXT not null, T1 TEXT not null, T2 TEXT not null, T3 INTEGER not null, T4 INTEGER not null,"
		+ " T5 INTEGER not null, T6 INTEGER not null, T10 TEXT not null, CD INTEGER not null, TQ11 TEXT not null, TQ12 INTEGER not null,"
		+ " TQ13 INTEGER not null, TQ14 DOUBLE not null,TQ15 DOUBLE not null,"
		+ " TQ16 INTEGER not null, TQ17 INTEGER not null, TQ18 INTEGER not null, TQ19 INTEGER not null, TQ20 INTEGER not null,"
		+ " TQ21 INTEGER not null, TQ22 INTEGER not null, TQ23 INTEGER not null, TQ24 INTEGER not null, TQ25 INTEGER not null,"
		+ " TQ26 INTEGER not null, TQ27 INTEGER not null"
		+ " )";

	private static String DATABASE_CREATE_WIFI = "CREATE TABLE "
		+ DATABASE_TABLE_WIFI + " (_id INTEGER PRIMARY KEY autoincrement, "
		+ "TIMESTAMP INTEGER not null, BSSID TEXT not null, SSID TEXT not null, RSSI INTEGER not null, FREQUENCY INTEGER not null,"
		+ " LOCATION TEXT not null, CAPABILITIES TEXT not null"
		+ ")";

	private static String DATABASE_CREATE_CALLINFO = "CREATE TABLE "
		+ DATABASE_TABLE_CALLINFO + " (_id INTEGER PRIMARY KEY autoincrement, "
		+ "CI1 INTEGER not null, CI2 INTEGER not null, CI3 INTEGER not null"
		+ ")";
	
	private static String DATABASE_CREATE_APP_DATA_USAGE = "CREATE TABLE "
		+ DATABASE_TABLE_APPLICATIONDATAUSAGE
		+ "("
		+ "_id INTEGER PRIMARY KEY autoincrement, "
		+ "CD INTEGER not null, "
		+ "CID INTEGER not null, "
		+ "TA0 TEXT not null, "
		+ "TA1 TEXT not null, "
		+ "TA2 INTEGER not null, "
		+ "TA3 INTEGER not null)";
	
	private static String DATABASE_CREATE_APP_PERFORMANCE = "CREATE TABLE "
		+ DATABASE_TABLE_APPLICATIONPERFORMANCE
		+ "("
		+ "_id INTEGER PRIMARY KEY autoincrement, "
		+ "CD INTEGER not null, " 
		+ "CID INTEGER not null, "
		+ "TP0 INTEGER not null, "
		+ "TP1 INTEGER not null, "
		+ "TP2 INTEGER not null, "
		+ "TP3 TEXT not null, "
		+ "TP4 TEXT not null, "
		+ "TP5 TEXT not null, "
		+ "TP6 INTEGER not null, "
		+ "TP7 INTEGER not null, "
		+ "TP8 INTEGER not null, " 
		+ "TP9 INTEGER not null, " 
		+ "TP10 TEXT not null)";

	/**
	 * The statements are plain CREATE TABLE without IF NOT EXISTS, so calling this when a table
	 * already exists makes that statement fail and the method end by throwing.
	 */
	protected static void createTables(SQLiteDatabase db) {
		
		TNAT_SDK_Logger.i(TAG, "Creating new database tables");
		
		// Each catch overwrites these, so if several statements fail only the last failing table
		// and its stack are reported; for example, if both QoS and CallInfo fail, the error names
		// CallInfo.
		String errorTable = null;
		StackTraceElement[] stack = null;
		try{
			db.execSQL(DATABASE_CREATE_WIFI);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_WIFI;
			stack = e.getStackTrace();
		}
		
		try{
			db.execSQL(DATABASE_CREATE_CONNECTION);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_CONNECTION;
			stack = e.getStackTrace();
		}
		
		try{
			db.execSQL(DATABASE_CREATE_QOS);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_QOS;
			stack = e.getStackTrace();
		}
		
		try{
			db.execSQL(DATABASE_CREATE_DEVICE);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_DEVICE;
			stack = e.getStackTrace();
		}
		try{
			db.execSQL(DATABASE_CREATE_CALLINFO);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_CALLINFO;
			stack = e.getStackTrace();
		}
		
		try{
			db.execSQL(DATABASE_CREATE_APP_DATA_USAGE);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_APPLICATIONDATAUSAGE;
			stack = e.getStackTrace();
		}
		
		try{
			db.execSQL(DATABASE_CREATE_APP_PERFORMANCE);
		}catch(Exception e){
			errorTable = DATABASE_TABLE_APPLICATIONPERFORMANCE;
			stack = e.getStackTrace();
		}


		// The thrown SQLException carries only the table name; the stack trace of the failure goes
		// only to the log, as a string.
		if(errorTable != null){
			String error = "Error Creating table: " + errorTable;
			TNAT_SDK_Logger.e(TAG, error, Arrays.toString(stack));
			throw new SQLException(error);
		}
	}
}
