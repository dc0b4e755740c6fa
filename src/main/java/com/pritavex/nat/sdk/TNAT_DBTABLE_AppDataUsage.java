package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**Static class that holds the information to create and insert rows of the <b>App Data Usage</b> table inside
 * the database.
 * 
 *
 */
class TNAT_DBTABLE_AppDataUsage {
    //Strings
    protected static final String TAG = "TNAT_DBTABLE_AppDataUsage";
    //Database Table Name
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE;  
    //Attribute Name - Database TA...
    protected static final String CD = "CD"; protected static final String CID = "CID";
    /**
     * Column names in the App Data Usage table. They must match the table's columns, so renaming
     * one breaks existing rows.
     */
    protected static final String APP_NAME = "TA0"; 
    protected static final String APP_PACK_NAME = "TA1"; 
    protected static final String UL_BYTES = "TA2";
    protected static final String DL_BYTES = "TA3";

    /**Converts the parameters passed into them into a ContentValues object.
     * 
     * @param CreatedDate
     * @param Conn_ID Database connection ID that links this entry to the connection table
     * @param AppName App Name
     * @param AppPackName App Pack Name
     * @param ULBytes Upload Bytes
     * @param DLBytes Download Bytes
     * @return Returns the converted data as a ContentValues object.
     */
    protected static ContentValues createContentValues(long CreatedDate, int Conn_ID, String AppName, String AppPackName, long ULBytes, long DLBytes) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CD, CreatedDate); initialValues.put(CID, Conn_ID);
        initialValues.put(APP_NAME, AppName); initialValues.put(APP_PACK_NAME, AppPackName); 
        initialValues.put(UL_BYTES, ULBytes); initialValues.put(DL_BYTES, DLBytes);
        return initialValues;
    }
    /**Inserts a set of Titles into the App Data Usage table of the database and returns a check to make sure that it was successful.
     * 
     * @param initialValues The data that you would like to write to the database
     * @return The row ID of the inserted row, or 0 if the insert failed.
     */
    protected static long insertTitle(ContentValues initialValues) {
        // Stays 0 when insertOrThrow throws SQLException, so 0 means failure. Any other exception
        // type propagates to the caller.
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
}
