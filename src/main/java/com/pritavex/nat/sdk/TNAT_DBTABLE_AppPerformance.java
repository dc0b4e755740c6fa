package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**Static class that holds the information to create and insert rows of the <b>Application Performance</b> table inside
 * the database.  This allows for segmentation of data collected on top of the normal network tracking provided to each
 * application that integrates Network Analytics.
 * 
 *
 */
class TNAT_DBTABLE_AppPerformance {
    //Strings
    protected static final String TAG = "TNAT_DBTABLE_AppPerformance";
    //Database Table Name
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONPERFORMANCE;  
    //Attribute Name - Database TP...
    protected static final String CD = "CD"; 
    protected static final String CID = "CID";
    /**
     * Column names in the performance table. They must match its columns, and TP2 holds the
     * duration as the caller computed it.
     */
    protected static final String START_TIME = "TP0";
    protected static final String END_TIME = "TP1";
    protected static final String DURATION = "TP2";
    protected static final String LOCATION = "TP3";
    protected static final String SERVER_URL = "TP4";
    protected static final String CONTENT_TYPE = "TP5"; 
    protected static final String DELTA_TX_BYTES = "TP6";
    protected static final String DELTA_RX_BYTES = "TP7"; 
    protected static final String TRANSFER_TYPE = "TP8";
    protected static final String CONTENT_STATUS = "TP9";
    /**
     * TP10 holds the caller's tag for segmenting rows. It is not a logging tag like TAG above.
     */
    protected static final String DB_TAG = "TP10";

    /**Converts the parameters passed into them into a ContentValues object.
     * 
     * @param CreatedDate The date of this entry into the database
     * @param Conn_ID The Connection Table ID that this entry is associated to
     * @param startTime Start time of the task's execution
     * @param endTime End time of the task's execution
     * @param duration Duration of the task's execution
     * @param location A string describing the conditions under which the task began execution
     * @param server_URL (Optional - is allowed to be an empty string) A URL associated with the task (should 
     * be provided by customer)
     * @param contentType (Optional - is allowed to be an empty string) A string describing the type of content being downloaded/uploaded/streamed
     * @param deltaTxBytes The number of TxBytes sent during the task execution
     * @param deltaRxBytes The number of RxBytes received during the task execution
     * @param txType The type of performance task being executed (download, upload, streaming)
     * @param contentStatus The status the task ended with (completed, failed, timeout, cancelled)
     * @param dbTag (Optional - is allowed to be an empty string) A custom string for app segmentation of performance tasks if needed
     * @return Returns the converted data as a ContentValues object.
     */
    protected static ContentValues createContentValues(long CreatedDate, int Conn_ID, long startTime 
    		, long endTime, long duration, String location, String server_URL, String contentType
    		, long deltaTxBytes, long deltaRxBytes, int txType, int contentStatus, String dbTag) {
        // Values are stored as given. Empty strings for the optional fields stay empty and are not
        // turned into NULL.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CD, CreatedDate); initialValues.put(CID, Conn_ID);
        initialValues.put(START_TIME, startTime); initialValues.put(END_TIME, endTime); 
        initialValues.put(DURATION, duration); initialValues.put(LOCATION, location); 
        initialValues.put(SERVER_URL, server_URL); initialValues.put(CONTENT_TYPE, contentType); 
        initialValues.put(DELTA_TX_BYTES, deltaTxBytes); initialValues.put(DELTA_RX_BYTES, deltaRxBytes); 
        initialValues.put(TRANSFER_TYPE, txType); initialValues.put(CONTENT_STATUS, contentStatus); 
        initialValues.put(DB_TAG, dbTag); 
        return initialValues;
    }
    /**Inserts the given set of info into the App Performance table of the database and returns a check to make sure that it was successful.
     * 
     * @param initialValues The data that you would like to write to the database
     * @return The row ID of the inserted row, or 0 if the insert failed.
     */
    protected static long insertTitle(ContentValues initialValues) {
        // Stays 0 when insertOrThrow throws SQLException, so 0 means failure. Other exception
        // types propagate to the caller.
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
