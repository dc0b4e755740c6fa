/*
 * Performs one database insert per execution on an AsyncTask background thread, chosen by the
 * "Function" string in the first Bundle. doInBackground unpacks typed values for Wi-Fi scan
 * results, device, connection, QoS, app data usage or app performance data and hands them to
 * TNAT_DB_InsertDataHelper. The connection branch also updates the global last known connection
 * id, and the QoS branch sends a local broadcast afterwards. The returned Bundle is tagged with
 * the Function and logged by onPostExecute.
 */
package com.pritavex.nat.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUDBUtilityFunctions;

/**
 * Used for inserting data into the database via the utility class. Inserted on
 * a background thread and broadcasts when new QoS data was added.
 */
@SuppressLint("NewApi")
class TNAT_DB_Insertions extends AsyncTask<Bundle, Void, Bundle> {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * A string used to determine if we are going to log a start message
	 */
	private String startingMessage = "";

	/**
	 * @param startingMessage
	 *            Used to determine if we are going to log a start message
	 */
	TNAT_DB_Insertions(String startingMessage) {
		// An empty string suppresses the start log in onPreExecute. Any other value, including
		// null, enables it.
		this.startingMessage = startingMessage;
	}

	@Override
	protected Bundle doInBackground(Bundle... args) {
		// Only args[0] is read. Callers must put a "Function" string in it, because getString
		// returns null when the key is absent and contains would then throw a
		// NullPointerException.
		String Function = args[0].getString("Function");
		Bundle results = new Bundle();

		// Branches match with contains and the first match wins in this order. For example, a
		// Function of "ScanResultReceiverQoSData" runs only the Wi-Fi branch.
		if (Function.contains("ScanResultReceiver")) {
			String msg = "In Async inserting wifi scan results";
			TNAT_SDK_Logger.i(TAG, msg);

			String locInfo = args[0].getString("Location");
			long unixTimeStamp = args[0].getLong("TimeStamp");

			results = TNAT_DB_InsertDataHelper.insertWifiResultsIntoDB(
					args[0], TNAT_INTERNAL_Globals.getContext(), locInfo,
					TNAT_INTERNAL_Globals.getDeviceID(), unixTimeStamp,
					TNAT_INTERNAL_Globals.getWifiManager(),
					TNAT_INTERNAL_Globals.getTelephonyManager());
		} else if (Function.contains("DeviceData")) {
			String msg = "In Async inserting device data";
			TNAT_SDK_Logger.i(TAG, msg);
			String UID = args[0].getString("UID");
			String d0 = args[0].getString("D0");
			String d1 = args[0].getString("D1");
			String d2 = args[0].getString("D2");
			String d3 = args[0].getString("D3");
			String t7 = args[0].getString("T7");
			// Bundle getters return 0 or null for absent keys, so a missing field is inserted as 0
			// or NULL rather than failing the task.
			int t8 = args[0].getInt("T8");
			long t9 = args[0].getLong("T9");
			long cd = args[0].getLong("CD");
			String td10 = args[0].getString("TD10");
			long td11 = args[0].getLong("TD11");
			long td12 = args[0].getLong("TD12");
			String td13 = args[0].getString("TD13");
			String td14 = args[0].getString("TD14");

			results = TNAT_DB_InsertDataHelper.insertDeviceDataIntoDB(UID, d0,
					d1, d2, d3, t7, t8, t9, cd, td10, td11, td12, td13, td14);

		} else if (Function.contains("ConnectionData")) {
			String msg = "In Async inserting connection data";
			TNAT_SDK_Logger.i(TAG, msg);

			int conn_type = args[0].getInt("C0");
			int tech = args[0].getInt("C1");
			int conn_opt = args[0].getInt("C2");
			String sp = args[0].getString("C3");
			long scts = args[0].getLong("C4");
			long CreationDate = args[0].getLong("C5");

			int Cid = args[0].getInt("C6");
			int Lac = args[0].getInt("C7");
			String bssid = args[0].getString("C8");
			String ssid = args[0].getString("C9");
			String hessid = args[0].getString("C10");

			long DHCPResponse = args[0].getLong("T11");
			long AuthenticationTime = args[0].getLong("T12");

			int mcc = args[0].getInt("TC15");
			int mnc = args[0].getInt("TC16");
			int tzone = args[0].getInt("TC17");

			results = TNAT_DB_InsertDataHelper.insertConnectionDataIntoDB(
					conn_type, tech, conn_opt, sp, scts, CreationDate, Cid,
					Lac, bssid, ssid, hessid, DHCPResponse, AuthenticationTime,
					mcc, mnc, tzone);

            // If the helper reports -1, the row count of the connection table stands in for the
            // id, and 0 is raised to 1. For example, -1 with 5 rows stored sets 5, and -1 with an
            // empty table sets 1. A missing CONN_ID key reads as 0, which skips this fallback.
            int lastKnownConnectionFromDB = results.getInt("CONN_ID");
            if (lastKnownConnectionFromDB == -1) {
				lastKnownConnectionFromDB = TUDBUtilityFunctions.getTotalCount(
                        TNAT_INTERNAL_Globals.getDbInstance(),
						TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
				if (lastKnownConnectionFromDB == 0) {
					lastKnownConnectionFromDB = 1;
				}
			}
			TNAT_INTERNAL_Globals
                    .setLastKnownConnectionId(lastKnownConnectionFromDB);
        } else if (Function.contains("QoSData")) {

            String msg = "In Async inserting qos data";
            TNAT_SDK_Logger.i(TAG, msg);
            int Conn_ID = args[0].getInt("CID");
            long date = args[0].getLong("Q0");
            double UploadThroughput = args[0].getDouble("Q1");
            double DownloadThroughput = args[0].getDouble("Q2");
            String LArray = args[0].getString("Q3");
            int LinkSpeed = args[0].getInt("Q4");
            int RSSI = args[0].getInt("Q5");
            String LocArray = args[0].getString("Q6");
            String JArray = args[0].getString("T1");
            String PDiscardArray = args[0].getString("T2");
            long txbytes = args[0].getLong("T3");
            long txpack = args[0].getLong("T4");
            long rxbytes = args[0].getLong("T5");
            long rxpack = args[0].getLong("T6");
            String PLostArray = args[0].getString("T10");
            // Integer division truncates milliseconds to whole seconds. For example, 1234567 ms
            // becomes 1234.
            long currentTime = System.currentTimeMillis() / 1000L;
            String velocity = args[0].getString("TQ11");
            int MotionActivity = args[0].getInt("TQ12");
            long devFreeMem = args[0].getLong("TQ13");
            double devCPU = args[0].getDouble("TQ14");
            double battLvl = args[0].getDouble("TQ15");
            int battState = args[0].getInt("TQ16");
            long devFreeStorage = args[0].getLong("TQ17");

            long deltaTxBytes = args[0].getLong("TQ18");
            long deltaRxBytes = args[0].getLong("TQ19");

            int rsrp = args[0].getInt("TQ20");
            int rsrq = args[0].getInt("TQ21");
            int rssnr = args[0].getInt("TQ22");
            int cqi = args[0].getInt("TQ23");
            int ta = args[0].getInt("TQ24");

            long DLTPSize = args[0].getLong("TQ25");
            long ULTPSize = args[0].getLong("TQ26");
            int QoSTrigger = args[0].getInt("TQ27");

            // Arguments are matched by position with insertQoSDataIntoDB's parameter list, so any
            // new field must be added in the same place on both sides.
            results = TNAT_DB_InsertDataHelper.insertQoSDataIntoDB(Conn_ID,
                    date, UploadThroughput, DownloadThroughput, LArray,
                    LinkSpeed, RSSI, LocArray, JArray, PDiscardArray, txbytes,
                    txpack, rxbytes, rxpack, PLostArray, currentTime,
                    velocity, MotionActivity, devFreeMem, devCPU, battLvl,
                    battState, devFreeStorage, deltaTxBytes, deltaRxBytes, rsrp, rsrq,
                    rssnr, cqi, ta, DLTPSize, ULTPSize, QoSTrigger);

            // These keys come from TTQoSSDK, and broadcastNewQoSDataIn reuses them, so receivers
            // read each value under the key it arrived with. Absent keys read as 0 or false.
            long startTime = args[0]
                    .getLong(TTQoSSDK.getQoSTestExtraStartTime());
            long endTime = args[0]
                    .getLong(TTQoSSDK.getQosTestExtraEndTime());
            boolean throughputTestOccurred = args[0]
                    .getBoolean(TTQoSSDK.getQosTestExtraHasThroughput());
			boolean testPassed = args[0]
                    .getBoolean(TTQoSSDK.getQoSTestExtraPassed());

            // The results Bundle is not checked, so the broadcast is sent whether or not the
            // insert succeeded.
            broadcastNewQoSDataIn(startTime, endTime,
                    throughputTestOccurred,
                    testPassed);
        } else if (Function.contains("ApplicationDataUsage")) {
            String msg = "In Async inserting Application Data Usage";
            TNAT_SDK_Logger.i(TAG, msg);
            long timeStamp = args[0].getLong("CD");
            int CID = args[0].getInt("CID");

            results = TNAT_DB_InsertDataHelper.insertAppDataUsageIntoDB(
                    timeStamp, CID);

        } else if (Function.contains("ApplicationPerformance")) {
            String msg = "In Async inserting Application Data Usage";
            TNAT_SDK_Logger.i(TAG, msg);

            results = TNAT_DB_InsertDataHelper
                    .insertApplicationPerformanceDataIntoDB(args[0]);
        } else {
            String msg = "In Async with unknown Function: " + Function;
            TNAT_SDK_Logger.i(TAG, msg);
            // Only this branch sets Success itself. In the other branches Success is whatever the
            // helper put into its returned Bundle.
            results.putBoolean("Success", false);
        }

        // Added after the branch so that onPostExecute can name the work done. It overwrites any
        // "Function" value the helper may have put.
        results.putString("Function", Function);

        return results;
    }

    /**
     * Broadcasts locally that new QoS test data was inserted.
     */
	private void broadcastNewQoSDataIn(long startTime, long endTime,
			boolean throughputTestOccurred, boolean testPassed) {
		TNAT_SDK_Logger.i(TAG, "broadcast new QOS data ");
        Intent intent = new Intent();

		// Receivers must register a filter for this action to get the intent.
		String action = TNAT_SDK_StaticDefaultValues.getNAT_TP_ACTION();
		intent.setAction(action);

        intent.putExtra(TTQoSSDK.getQoSTestExtraStartTime(),
                startTime);
        intent.putExtra(TTQoSSDK.getQosTestExtraEndTime(),
                endTime);
        intent.putExtra(TTQoSSDK.getQosTestExtraHasThroughput(),
                throughputTestOccurred);
        intent.putExtra(TTQoSSDK.getQoSTestExtraPassed(),
                testPassed);

        // LocalBroadcastManager delivers only to receivers registered in this app's process, not
        // to other apps.
        LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext())
                .sendBroadcast(intent);

    }

    @Override
    protected void onPreExecute() {

		if (!"".equals(startingMessage)) {
			String msg = "In PreExecute of dataInsertion";
			TNAT_SDK_Logger.i(TAG, msg);
		}

	}

    @Override
    protected void onPostExecute(Bundle success) {
		// Runs on the main thread after doInBackground. If the helper set no "MESSAGE", the log
		// line shows "null".
		String function = success.getString("Function");
		String msg = "In Async postExecute just finished " + function
                + " with message: " + success.getString("MESSAGE");
		TNAT_SDK_Logger.i(TAG, msg);
	}
}
