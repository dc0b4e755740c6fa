package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.TUDBUtilityFunctions;

/** <b>Static class describing the Device table in the database.</b>
 * Is used to directly interact with the Device table in the database. 
 * It is used to create the various variables that are used to interact with it as well as methods for writing data to it.
 * 
 *
 */
class TNAT_DBTABLE_Device {
    //Strings
    private static final String KEY_ROWID = "_id"; protected static final String TAG = "TNAT_DBTABLE_Device";
    //Database Table Name
    protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_DEVICE;  
    //Attribute Name - Database D..
    protected static final String UNIQUE_ID = "UID"; 
    /**
     * Column names in the device table, which must match its columns. CDTS maps to "CD", the same
     * name the other tables use for the created date.
     */
    protected static final String DEV_MANU = "D0"; 
    protected static final String DEV_MOD = "D1"; 
    protected static final String MAC = "D2"; 
    protected static final String OS_NAME = "D3"; 
    protected static final String APP_VERS = "T7"; 
    protected static final String DB_VERS = "T8";
    protected static final String UL_TS = "T9";
    protected static final String CDTS = "CD";
    protected static final String DEV_SCREEN_RES = "TD10";
    protected static final String TOTAL_DEV_MEM = "TD11";
    protected static final String TOTAL_DISK_STORAGE = "TD12";
    protected static final String APP_PACK_NAME = "TD13";
    protected static final String APP_BUILD_VRS = "TD14";

    /**Takes the given variables to create a set of ContentValues to pass into the DB for Device data.
     * 
     * @param id Device id (UUID)
     * @param dev_man Device manufacturer
     * @param dev_mod Device model/name
     * @param mac MAC Address
     * @param os OS name/version
     * @param App_v The version of the NAT SDK built into the app
     * @param DB_v The version of the database (architecture/structure)
     * @param ults The Upload Timestamp
     * @param cdts The timestamp for when the data retrieved from this device was created
     * @param devScrRes A string containing the device's screen resolution
     * @param totDevMem The total device memory 
     * @param totDevStorage The total device disk storage
     * @param packName The app's package name
     * @param buildVrs The app's version name
     * @return Returns a set of ContentValues
     */
    protected static ContentValues createContentValues(String id, String dev_man, String dev_mod
    		, String mac, String os, String App_v, int DB_v
    		, long ults, long cdts, String devScrRes, long totDevMem, long totDevStorage, String packName, String buildVrs) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(UNIQUE_ID, id); initialValues.put(DEV_MANU, dev_man); initialValues.put(DEV_MOD, dev_mod);
        initialValues.put(MAC, mac); initialValues.put(OS_NAME, os); initialValues.put(APP_VERS, App_v); initialValues.put(DB_VERS, DB_v);
        initialValues.put(UL_TS, ults); initialValues.put(CDTS, cdts);
        initialValues.put(DEV_SCREEN_RES, devScrRes); initialValues.put(TOTAL_DEV_MEM, totDevMem); initialValues.put(TOTAL_DISK_STORAGE, totDevStorage);
        initialValues.put(APP_PACK_NAME, packName); initialValues.put(APP_BUILD_VRS, buildVrs);
        
        return initialValues;
    }
    /**Inserts the given ContentValues into the Device table in the SQLiteDatabase.  Takes ContentValues and returns long value.
     * 
     * @param initialValues The data that you would like to write to the database in the form of the ContentValues 
     * @return The row ID of the inserted row, or 0 if the insert failed.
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
    /**Inserts the given upload timestamp into the Device table in the SQLiteDatabase.  Takes long and returns boolean value.
     * 
     * @param time The value for the upload timestamp
     * @return Returns a boolean value for the success of setting the T9 (upload timestamp) column of the last row of the
     * device table to the value that is passed into this method.
     */
    protected static boolean updateULTS(long time){ 
        boolean successfulUpdate = false;
        try{
            SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized(); 
            // Targets the newest row. A pkey of 0 is taken to mean an empty table, so nothing is
            // written and false is returned.
            int lastConnID = TUDBUtilityFunctions.getLastRecordPkey(db, DATABASE_TABLE);
            if(lastConnID != 0){
                ContentValues values = new ContentValues(); 
                values.put(UL_TS, time);
                db.beginTransaction();
                try{
                    // True only when exactly one row changed. The transaction is committed either
                    // way.
                    successfulUpdate = db.update(DATABASE_TABLE, values, KEY_ROWID + "=\'" + lastConnID + "\'", null) == 1;
                    db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }catch(Exception e){
            String error = "Error updating the Upload timestamp";
            TNAT_SDK_Logger.e(TAG, error, e);
            successfulUpdate = false;
        }
        return successfulUpdate;
    }
    /**Gets the id from the first row of the table in the database.  If retrieving it fails then an empty string is returned.
     * 
     * @return The Device ID that is stored in the database.
     */
    protected static String getDeviceIDFromDB(){
        // Returned when the read fails, so an empty string means no ID could be read.
        String devID = "";
        try{
            SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
            // Reads the oldest row by _id, unlike the newest-row reads in the connection table.
            Cursor result = db.rawQuery("Select " + UNIQUE_ID + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID + " ASC LIMIT 1", new String[]{});
            try{
                result.moveToFirst();
                // On an empty table getString throws, which leaves the empty string. A NULL column
                // returns null instead.
                devID = result.getString(0);
            }finally{
                result.close();
            }
        }catch(Exception e){
            String error = "Error retrieving a device ID";
            TNAT_SDK_Logger.e(TAG, error, e);
        }
        return devID;
    }
    /**Updates the device ID in the table.
     * 
     * @param devID The unique device ID that is passed this entry into the database.
     * @return A true or false success/failure indicator for the attempted entry.
     */
    protected static boolean updateDeviceID(String devID){
        boolean rtrnValue = false;
        try{
            SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
            ContentValues newVals = new ContentValues();
            newVals.put(UNIQUE_ID, devID);
            // Only the row with _id 1 is changed. If that row does not exist, zero rows change and
            // false is returned.
            int passFail = db.update(DATABASE_TABLE, newVals, KEY_ROWID + "=\'1\'", new String[]{});
            if(passFail == 1){//passFail is the number of rows updated, if it is 1 then the change was made...so make sure that if it is 1, the current id = new id, otherwise rtrn false
                //check value
                String testThisWorked = getDeviceIDFromDB();
                if(testThisWorked != null){
                    if(testThisWorked.equals(devID)){
                        rtrnValue = true;
                    }
                }
            }
        }catch(Exception e){
            String error = "Error updating the Upload timestamp";
            TNAT_SDK_Logger.e(TAG, error, e);
        }
        return rtrnValue;
    }
}
