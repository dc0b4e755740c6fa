/*
 * Builds and inserts rows for the QoS table. createContentValues puts each measurement argument
 * under its column-name constant, and insertTitle writes the result through the database handle
 * returned by TNAT_DB_UtilityFunctions.checkDBInitialized. The column names are the same short
 * keys that TNAT_DB_Insertions reads from its Bundle, so one key names both the Bundle entry and
 * the column. An SQLException during the insert is logged rather than thrown, and the method then
 * returns 0 instead of a row id.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class to handle data base Insertion methods for the QoS Table
 */
class TNAT_DBTABLE_QoS {

	protected final static String TAG = "TNAT_DBTABLE_QoS";
	protected final static String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_QOS;

	/**
	 * Column names used as ContentValues keys. If a key does not name a column of the table,
	 * insertOrThrow raises an SQLException, so renaming a constant without changing the schema
	 * makes every insert log an error and return 0.
	 */
	protected final static String CONN_ID = "CID";
	protected final static String QOS_TS = "Q0";
	protected final static String AVE_UL_TP = "Q1";
	protected final static String AVE_DL_TP = "Q2";
	protected final static String LATENCY = "Q3";
	protected final static String LINK_SPEED = "Q4";
	protected final static String RSSI = "Q5";
	protected final static String LOCATION = "Q6";
	protected final static String JITTER = "T1";
	protected final static String PACKETDISCARD = "T2";
	protected final static String TXBYTES = "T3";
	protected final static String TXPACKETS = "T4";
	protected final static String RXBYTES = "T5";
	protected final static String RXPACKETS = "T6";
	protected final static String PACKETLOSS = "T10";
	/**
	 * The caller fills this column with the insert time in seconds, computed in
	 * TNAT_DB_Insertions, not with a value read from the Bundle.
	 */
	protected final static String CDTS = "CD";
	protected final static String VELOCITY = "TQ11";

	protected final static String MOTION_ACTIVITY = "TQ12";
	protected final static String DEV_FREE_MEM = "TQ13";
	protected final static String DEV_CPU = "TQ14";
	protected final static String DEV_BATT_LVL = "TQ15";
	protected final static String DEV_BATT_STATE = "TQ16";
	protected final static String DEV_FREE_STORAGE = "TQ17";

	protected final static String DELTA_TX_BYTES = "TQ18";
	protected final static String DELTA_RX_BYTES = "TQ19";

	protected final static String RSRP = "TQ20";
	protected final static String RSRQ = "TQ21";
	protected final static String RSSNR = "TQ22";
	protected final static String CQI = "TQ23";
	protected final static String TA = "TQ24";

	protected final static String DL_TP_SIZE = "TQ25";
	protected final static String UL_TP_SIZE = "TQ26";
	protected final static String QOS_TRIGGER = "TQ27";
    /**
     * Creates a ContentValues object with information that is going to be
     * inserted
     * 
     * @return ContentVlaues object
     */
    protected static ContentValues createContentValues(
            int Conn_ID, long qos_ts, double avg_ul_tp, double avg_dl_tp,
            String lat, int link, int rssi, String loc, String jitter,
            String packetDiscard, long txbyte, long txpack, long rxbyte,
            long rxpack, String packLoss,
            
            //Extra context data
            long cdts, String velocity,
            int MotionActivity, long devFreeMem, double devCPU,
            double battLvl, int battState, long devFreeStorage,
                
            long deltaTxBytes, long deltaRxBytes,
            int rsrp, int rsrq, int rssnr, int cqi, int ta,
            
            long DLTPSize, long ULTPSize, int QoSTrigger) {
    	
         // Each argument is stored as given. A null String argument is stored as SQL NULL. The
         // many adjacent long and int parameters are matched by position only, so swapping two of
         // them at a call site still compiles but writes each value into the other's column.
         ContentValues initialValues = new ContentValues();
         initialValues.put(CONN_ID, Conn_ID);
         initialValues.put(QOS_TS, qos_ts);
         initialValues.put(AVE_UL_TP, avg_ul_tp);
         initialValues.put(AVE_DL_TP, avg_dl_tp);
         initialValues.put(LATENCY, lat);
         initialValues.put(LINK_SPEED, link);
         initialValues.put(RSSI, rssi);
         initialValues.put(LOCATION, loc);
         initialValues.put(JITTER, jitter);
         initialValues.put(PACKETDISCARD, packetDiscard);
         initialValues.put(TXBYTES, txbyte);
         initialValues.put(TXPACKETS, txpack);
         initialValues.put(RXBYTES, rxbyte);
         initialValues.put(RXPACKETS, rxpack);
         initialValues.put(PACKETLOSS, packLoss);
         initialValues.put(CDTS, cdts);
         initialValues.put(VELOCITY, velocity);
         
         initialValues.put(MOTION_ACTIVITY, MotionActivity);
         initialValues.put(DEV_FREE_MEM, devFreeMem);
         initialValues.put(DEV_CPU, devCPU);
         initialValues.put(DEV_BATT_LVL, battLvl);
         initialValues.put(DEV_BATT_STATE, battState);
         initialValues.put(DEV_FREE_STORAGE, devFreeStorage);
         
         initialValues.put(DELTA_TX_BYTES, deltaTxBytes);
         initialValues.put(DELTA_RX_BYTES, deltaRxBytes);
         
         initialValues.put(RSRP, rsrp);
         initialValues.put(RSRQ, rsrq);
         initialValues.put(RSSNR, rssnr);
         initialValues.put(CQI, cqi);
         initialValues.put(TA, ta);
         
         initialValues.put(DL_TP_SIZE, DLTPSize);
         initialValues.put(UL_TP_SIZE, ULTPSize);
         initialValues.put(QOS_TRIGGER, QoSTrigger);
         
    	 return initialValues;
     }
    
    /**
     * Inserts QoS information into the titles table
     * 
     * @param initialValues
     */
    protected static long insertTitle(ContentValues initialValues) {
        // Starting at 0 means that a failed insert returns 0, which callers can tell apart from
        // the row id that insertOrThrow returns on success.
        long rowId = 0;
        try {
            // Only SQLException is caught below, so any other exception from obtaining the
            // database or from the insert reaches the caller.
            SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
            rowId = db.insertOrThrow(DATABASE_TABLE, null, initialValues);
        } catch (SQLException e) {
            String error = "Error inserting title";
            // The error is logged under this class's TAG and swallowed.
            TNAT_SDK_Logger.e(TAG, error, e);
        }
        return rowId;
    }

}
