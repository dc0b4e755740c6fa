package com.pritavex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * TUDBUtilityFunctions contains utility functions used by the 
 * internal SDK functions.
 *
 */
public class TUDBUtilityFunctions{
	
	/**
	 * This flag is static, so one flag is shared by every instance and database in the process. It
	 * is not persisted, so after a process restart the soft-limit warning can be sent again.
	 */
	private static boolean prewarnedOfFileSize = false;
	
	/**
	 * These limits are per instance: 5242880 = 5*1024*1024 and 8388608 = 8*1024*1024. The setters
	 * keep soft <= hard at all times.
	 */
	private long softFileLimitation = 5242880; // Default is 5MB
	private long hardFileLimitation = 8388608; // Default is 8MB		
	
	private final long minSoftFileLimitation = 5242880; // Minimum is 5MB	
	private final long minHardFileLimitation = 8388608; // Minimum is 8MB	
	
	/**
	 * 10485760 = 10*1024*1024 and 16777216 = 16*1024*1024.
	 */
	private final long maxSoftFileLimitation = 10485760; // Maximum is 10MB	
	private final long maxHardFileLimitation = 16777216; // Maximum is 16MB		
	
	/**
	 * Clear all of the data in the database. Note that this just deletes all of the
	 * data but does not drop the Tables.
	 * @param db the writable database to clear
	 * @param clearSqliteSequence if this is set to true this also clears the sqlite_sequence table
	 * @param keepLastRecordInSession if set to true it keeps the last record in session and just deletes everything
	 * but the last record in the session table
	 */
    public static void clearDatabase(
    		SQLiteDatabase db, 
    		boolean clearSqliteSequence, 
    		boolean keepLastRecordInSession) {
    	// All deletes run in one transaction so they become visible together. Without
    	// setTransactionSuccessful below, endTransaction would roll them back.
    	db.beginTransaction();
    	Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", 
    			null);	
    	
    	// sqlite_sequence exists only once an AUTOINCREMENT table has been created. Deleting from
    	// it when it is absent throws, which is why that is swallowed. Clearing it lets
    	// AUTOINCREMENT ids restart from the highest id still present.
    	if(clearSqliteSequence){
    		try{
    			db.delete("sqlite_sequence", null, null);
    		} catch (Exception e){
    			// the table may not exist
    		}
    	}
    	
    	if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                String tableName =  c.getString( 0 );
                
                // "Session" is matched case-insensitively; other names are compared exactly. Only
                // the row with the largest _id survives.
                if(keepLastRecordInSession && tableName.equalsIgnoreCase("Session")){
                	String count = "SELECT MAX(_id) FROM "+tableName;
            		Cursor getCount = db.rawQuery(count, null);
            		getCount.moveToNext();
            		int totalCount = getCount.getInt(0);
            		getCount.close();
            		db.delete(tableName, "_id != "+totalCount, null);
            		Log.v("Session table", "cleared");
                } 
                else if(!tableName.equals( "android_metadata" ) && 
                							!tableName.equals("sqlite_sequence")){
                	db.delete(tableName, null, null);
                }

                c.moveToNext();
            }
        }
        c.close();	
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Insert the values into the database table specified in the third parameter. These values
     * are given in database table form which must be obtained by the user (ContentValues 
     * is just a set of key value pairs to feed into the database). Note that using values
     * that are null for the creation of the database values will simply not add anything
     * to the database.
     * @param initialValues the values to insert with a format of 
     * key,value
     * @param db the writable database to use
     * @param databaseTable the Databases Table name
     * @return The number of the row index (if the insert was successful this will be the new 
     * index number but if the insert failed, the index will be 0.
     */
     public long insertTitle(
    		 ContentValues initialValues, 
    		 SQLiteDatabase db, 
    		 String databaseTable) {
    	 String PassOrFail;
    	 // This stays 0 when insertOrThrow throws, so 0 is the failure value. Only SQLException is
    	 // caught; other runtime exceptions reach the caller.
    	 long PassOrFail_Index = 0;
    	 try {
    		 PassOrFail_Index = db.insertOrThrow(
    				 databaseTable,
    				 null,
    				 initialValues
    				 );
    	 } catch(SQLException e) {
    		 PassOrFail = "Error Message: "+e.getMessage()+" Cause: "+e.getCause();
    	 }
    	 return PassOrFail_Index;
     }
     
     /**
  	 * Checks whether the database tables contain any rows.
  	 * @param db The database to check for values
  	 * @return 1 if empty, 0 if any table has rows, -1 if no tables were found.
  	 */
     public static int isDbEmpty(SQLiteDatabase db){
    	Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", 
     			null);	
     	try {
        	// It returns -1 only when sqlite_master lists no tables. A database holding only
        	// android_metadata or sqlite_sequence returns 1. The finally block closes the cursor
        	// on every return path.
        	if(c.moveToFirst()){
                while ( !c.isAfterLast()) {			
                	String tableName =  c.getString(0);
                    if(!tableName.equals( "android_metadata" ) && 	!tableName.equals("sqlite_sequence")){
                    	int count = getTotalCount(db, tableName);
                    	// This stops at the first table with rows, so later tables are not
                    	// counted.
                    	if(count>0){
                    		return 0;
                    	}
                    }
        	        c.moveToNext();
        	    }
                return 1;
        	} else {
        		return -1;
        	}
     	} finally {
     		c.close();
     	}
     }
     
     /**
      * Returns the contents of the specified database table.
  	 * @param db The database to search through
  	 * @param databaseTable the table to retrieve all data from
  	 * @return The database data or null if an error occurred.
  	 * @throws SQLException if the database is not queryable. 
  	 */
     public static Cursor getAllData(
    		 SQLiteDatabase db, 
    		 String databaseTable
    		 ) throws SQLException {
    	 // The table name is concatenated, not bound, so it must be a plain identifier. This
    	 // returns null on SQLException instead of throwing. The caller owns the returned cursor
    	 // and must close it.
    	 String p_query = "SELECT "+databaseTable+".* FROM "+databaseTable+" ORDER BY _id";
     	 Cursor c = null;
     	 try{
     		c = db.rawQuery(p_query, null);
     	 } catch (SQLException e){
     		 String error = "Error Message: "+e.getMessage()+" Cause: "+e.getCause();
     		 Log.w(databaseTable, error);
     	 }
     	 return c;
     }
    
     /**
      * Returns the column names of the database specified in the second 
      * parameter. Uses the writable database specified in the first parameter.
      * @param db the database to use
      * @param databaseTable the name of the database table
      * @return String array containing the column names
      */
     public static String[] getColumnNames(SQLiteDatabase db, String databaseTable){
    	// Column names come from the statement itself, so they are returned even when the table
    	// has no rows.
    	Cursor cursor = db.rawQuery("SELECT * FROM "+databaseTable+" LIMIT 1", null);
      	String[] colNames = cursor.getColumnNames();
      	cursor.close();
      	return colNames;
     }
    
     /**
      * Returns the last record created in the database
      * @param db the database to use
      * @param databaseTable the name of the database table
      * @return the row for the last record.
      */
     public static int getLastRecordPkey(SQLiteDatabase db, String databaseTable){
   		// MAX(_id) is the highest id, not a row count. After deletes it can exceed the number of
   		// rows; for example, ids 1 and 7 give 7.
   		String count = "SELECT MAX(_id) FROM "+databaseTable;
   		Cursor getCount = db.rawQuery(count, null);
   		getCount.moveToNext();
   		int totalCount = getCount.getInt(0);
		getCount.close();
   		return totalCount;   		
     }
    
     /**
      * Returns the total count of rows in the database
      * @param 	db 
      * 		the database to use
      * @param 	databaseTable 
      * 		the name of the database table
      * @return 
      * 	the number of rows in the table.
      */
     public static int getTotalCount(SQLiteDatabase db, String databaseTable){
   		String count = "SELECT COUNT(*) FROM "+databaseTable;
   		Cursor getCount = db.rawQuery(count, null);
   		getCount.moveToNext();
   		int totalCount = getCount.getInt(0);
		getCount.close();
   		return totalCount;   		
     }
     
     /**
      * Returns the total count of rows in the database according to the ID field.
      * Note that this field simply returns the highest number in the ID row thereby
      * allowing for highly inaccurate information to be returned.
      * @param 	db 
      * 		the database to use
      * @param 	databaseTable 
      * 		the name of the database table
      * @return 
      * 	the row for the last record.
      */
     public static int getTotalCountBasedOnId(SQLiteDatabase db, String databaseTable){
   		// This is the same query as getLastRecordPkey, so it shares the same gap behaviour.
   		String count = "SELECT MAX(_id) FROM "+databaseTable;
   		Cursor getCount = db.rawQuery(count, null);
   		getCount.moveToFirst();
   		int totalCount = getCount.getInt(0);
		getCount.close();
   		return totalCount;   		
     }
    
     /**
      * Returns the rows of a database table using the range parameters
      * in the ID field.
      * @param db the database to search
      * @param databaseTable the table, within the database, to query
      * @param from the beginning of the ID range
      * @param to the end of the ID range
      * @return the cursor in which all data has been queried.
      */
     public static Cursor getCursorBasedOnIdRange(
    		 SQLiteDatabase db, 
    		 String databaseTable, 
    		 int from, 
    		 int to
    		 ){
    	 // BETWEEN includes both ends, so from 3 to 5 returns ids 3, 4 and 5. When from > to the
    	 // cursor is empty. This returns null on SQLException.
    	 String p_query = "SELECT "+databaseTable+".* FROM "
    			  			+databaseTable
    			  			+" WHERE _id BETWEEN "
    			  			+from							
    			  			+" AND "						
    			  			+to
    			  			+"  ORDER BY _id";		
    	Cursor c = null;
	   	try{
	   		c = db.rawQuery(p_query, null);
	   	} catch (SQLException e){
	   		String error = "Error Message: "+e.getMessage()+" Cause: "+e.getCause();
	   		Log.w(databaseTable, error);
	   	}
	   	return c;
     }
     
     /**
      * Returns the cursor data in a String[rows][columns] format
      * @param cursor the cursor to extract data from
      * @return String[][] data contained in cursor, or null if it could not be read.
      */
     public static String[][] getCursorData(Cursor cursor){
	 	String[][] databaseItems = null;
	 	try{
 			// Every value is read with getString, so numeric columns come back as text. The cursor
 			// passed in is closed on success and must not be reused afterwards.
 			int columnCount = cursor.getColumnCount();
 			int rowCount = cursor.getCount();
	    	cursor.moveToFirst();			
	    	databaseItems = new String[rowCount][columnCount];
	    	for (int i = 0; i < rowCount; i++) {
	  			for (int j = 0; j < columnCount; j++) {
	  				databaseItems[i][j] = cursor.getString(j);
	  			}
	  			cursor.moveToNext();
	    	}
	    	cursor.close();
	 	} catch (Exception e){
	 		Log.w("Error","Error Message: "+e.getMessage()+" Cause: "+e.getCause());
	 		databaseItems = null;
	 	}
	 	return databaseItems;
	 }
     
     /**
      * Sets the soft bound for the allowed size of the database file in bytes.
      * For example a file size of 5*1024*1024 would be 5 mega bytes.
      * 
      * The minimum is 5MB and the maximum is 10MB; the value may not exceed the
      * current hard limitation. Default is 5MB. If left unset, the default applies.
      * 
      * @param byteLimit the soft limit for file size.
      * @throws TUException if the specified value is below minimum or above maximum file size
      */
     public void setSoftFileSizeLimitation(long byteLimit) throws TUException{
    	 // The soft limit also may not exceed the current hard limit. To set soft to 9MB while
    	 // hard is 8MB, raise hard to at least 9MB first, or this throws.
    	 if(
    			 (byteLimit<this.minSoftFileLimitation) || 
    			 (byteLimit>this.hardFileLimitation) || 
    			 (byteLimit>this.maxSoftFileLimitation)){
    		 throw new TUException(TUException.OutOfBoundsException);
    	 } else {
    		 this.softFileLimitation = byteLimit;
    	 }
     }
     
     /**
      * Sets the hard bound for the allowed size of the database file in bytes.
      * For example a file size of 8*1024*1024 would be 8 mega bytes.
      * 
      * The minimum is 8MB and the maximum is 16MB; the value may not be below the
      * current soft limitation. Default is 8MB. If left unset, the default applies.
      * 
      * @param byteLimit the hard limit for file size.
      * @throws TUException if the specified value is below minimum or above maximum file size
      */
     public void setHardFileSizeLimitation(long byteLimit) throws TUException{
    	 // The hard limit may not drop below the current soft limit, so lower soft first when
    	 // shrinking both.
    	 if((byteLimit<this.minHardFileLimitation) || 
    			 (byteLimit<this.softFileLimitation) || 
    			 (byteLimit>this.maxHardFileLimitation)){
    		 throw new TUException(TUException.OutOfBoundsException);
    	 } else {
    		 this.hardFileLimitation = byteLimit;
    	 }
     }
     
     /**
      * Returns the current soft file size limit which is set to 5MB by default.
      * @return the soft file Size limitation for the DB file size.
      */
     public long getSoftFileSizeLimitation(){
    	 return this.softFileLimitation;
     }
     
     /**
      * Returns the current hard file size limit which is set to 8MB by default.
      * @return the file Size limitation for the DB file size.
      */
     public long getHardFileSizeLimitation(){
    	 return this.hardFileLimitation;
     }
     
     /**
      * Returns the file size for the given database name.
      * @param cont
      * 	the application context
      * @param databaseName
      * 	the name of the database.
      * @return the file size for the specified database name in bytes.
      */
     public static long returnFileSize(Context cont, String databaseName){
         // File.length() returns 0 for a missing file, so a database that does not exist yet
         // counts as 0 bytes.
         return cont.getDatabasePath(databaseName).length();
     }
     
     /**
      * If the DB file size has reached its hard limitation, broadcasts the
      * DBFileSizeLimit event. Reaching the soft limitation broadcasts a one-time warning.
      * @param cont
      * 	the application context
      * @param databaseName
      * 	the name of the database.
      * @param dBUtil
      * 	the util class variable for accessing max file size.
      * @return 
      * true	if file size is under the hard limit
      * false 	otherwise
      */
     public static boolean checkFileSizeLimitReached(
    		 Context cont, 
    		 String databaseName, 
    		 TUDBUtilityFunctions dBUtil){
    	 boolean underHardLimit = false;
    	 long dBfileSize = returnFileSize(cont, databaseName);
    	 // The hard-limit event is broadcast on every call at or over the limit and is not
    	 // deduplicated. The soft warning is sent at most once while the static flag stays true.
    	 if(dBfileSize>=dBUtil.getHardFileSizeLimitation()){
    		 broadcastFileLimitReached(cont, true);
    	 } else {
    		 if(	dBfileSize>=dBUtil.getSoftFileSizeLimitation() && 
    				!TUDBUtilityFunctions.hasBeenPrewarnedOfFileSize()){
    			 broadcastFileLimitReached(cont, false);
    			 TUDBUtilityFunctions.setPrewarnedOfFileSize(true);
    		 }
    		 underHardLimit = true;
    	 }
    	 return underHardLimit;
     }
     
     /**
      * Returns true if the system has already warned that it is near the database file size limitation.
      * @return if the system has warned the user that it is near the file size limitation.
      */
     public static boolean hasBeenPrewarnedOfFileSize(){
    	 return prewarnedOfFileSize;
     }
     
     /**
      * Sets the prewarned status to true or false. This is used to control repetitive broadcasts of
      * limit reached.
      * @param warning the status of the system in telling the user that it is too close to the DB limitation
      */
     public static void setPrewarnedOfFileSize(boolean warning){
    	 prewarnedOfFileSize = warning;
     }
     
     /**
      * LocalBroadcastManager delivers only to receivers in this process. The extra is true for the
      * hard limit and false for the soft warning.
      */
     private static void broadcastFileLimitReached(Context cont, boolean isHardLimit){
    	 Intent intent = new Intent();
    	 intent.setAction(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action());
    	 
    	 
    	 intent.putExtra(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Extra(), isHardLimit);	 
    	 LocalBroadcastManager.getInstance(cont).sendBroadcast(intent);
     }
}
