package com.pritavex.nat.sdk;

import android.net.TrafficStats;

import com.pritavex.nat.applicationperformance.TAPContentStatus;
import com.pritavex.nat.applicationperformance.TAPTransferType;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUUtilityFunctions;

/** A simple object used by the application performance factory/interface object to insert data into it upon construction and return it to the
 * developer.  It also has methods that insert the ending information into the database.
 * 
 *
 */
public class TNAT_ApplicationPerformanceObject {
	//Variables and strings
	private long startTime = 0;
	private long durationStart = 0;
	private int connectionID = 0;
	private String location = "";
	private String server_URL = "";
	private String contentType = "";
	private long txBytesStart = 0;
	private long rxBytesStart = 0;
	private TAPTransferType tranferType = null;
	private String tag = "";
	private int uid = -1;

	/**Constructs the startTime, the App uid, and starting values for the TrafficStats.
	 * 
	 * @param contentURL The URL of the server that content is coming from (customer choice)
	 * @param contType Type of content that is being downloaded or uploaded or streamed.
	 * @param type The TAPTransferType (could be Download, Upload, or Streaming)
	 * @param TAG - A tag given to the task for segmenting data (customer choice)
	 */
	public TNAT_ApplicationPerformanceObject(String contentURL, String contType, TAPTransferType type, String TAG) {
		//Set the start time
		startTime = System.currentTimeMillis();
		// nanoTime is monotonic, so the duration is not skewed by wall-clock changes. startTime is
		// only kept as a timestamp.
		durationStart = System.nanoTime();
		//Save app data
		tranferType = type;
		tag = TAG;
		contentType = contType;
		server_URL = contentURL;
		//Now we get the TrafficStats for the app; a uid of 0 falls back to the device totals
		uid = TUUtilityFunctions.getUidFromName(TNAT_INTERNAL_Globals.getContext());
		if(uid == 0){
			txBytesStart = TrafficStats.getTotalTxBytes();
			rxBytesStart = TrafficStats.getTotalRxBytes();		
		}else{
			txBytesStart = TrafficStats.getUidTxBytes(uid);
			rxBytesStart = TrafficStats.getUidRxBytes(uid);
		}
		//Get the connection ID from the number of entries in the connection table.
		if(TNAT_SDK.isInitialized()){
			// The connection ID is the row count of the connection table at start. It stays 0 if
			// the SDK is not initialized yet.
			connectionID = TUDBUtilityFunctions.getTotalCount(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
		}
		//Get the location results
		location = TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo();
	}
	/**Calls the connectionEnd method to finish the data insertion into the database in the case of successful completion.
	 * 
	 * @return Returns the pass or fail of database insertion.
	 */
	public boolean connectionCompleted(){
		return connectionEnd(TAPContentStatus.Completed);
	}
	/**Calls the connectionEnd method to finish the data insertion into the database in the case of a failed task.
	 * 
	 * @return Returns the pass or fail of database insertion.
	 */
	public boolean connectionFailed(){
		return connectionEnd(TAPContentStatus.Failed);
	}
	/**Calls the connectionEnd method to finish the data insertion into the database in the case of a time out.
	 * 
	 * @return Returns the pass or fail of database insertion.
	 */
	public boolean connectionTimedOut(){
		return connectionEnd(TAPContentStatus.TimedOut);
	}
	/**Calls the connectionEnd method to finish the data insertion into the database in the case of task cancellation.
	 * 
	 * @return Returns the pass or fail of database insertion.
	 */
	public boolean connectionCancelled(){
		return connectionEnd(TAPContentStatus.Cancelled);
	}

	//Shared end-of-connection handling, taking the status of the cases above
	private boolean connectionEnd(TAPContentStatus endStatus){
		//Create the check pass fail
		boolean insertAppPerformanceData = false;
		//Prep the data
		if(TNAT_SDK.isInitialized()){
			// Duration is in nanoseconds; for example, a 1.5 s transfer gives 1500000000.
			long dur = System.nanoTime() - this.durationStart;
			long endTime = System.currentTimeMillis();
			long deltaTxBytes;
			long deltaRxBytes;

			// This must read the same source the constructor used, because the start counters came
			// from the device totals when uid was 0.
			if(uid == 0){
				deltaTxBytes = TrafficStats.getTotalTxBytes() - txBytesStart;
				deltaRxBytes = TrafficStats.getTotalRxBytes() - rxBytesStart;
			}else{
				deltaTxBytes = TrafficStats.getUidTxBytes(uid) - txBytesStart;
				deltaRxBytes = TrafficStats.getUidRxBytes(uid) - rxBytesStart;
			}

			//Move the data into the DB
			insertAppPerformanceData = TNAT_DB_InsertDataHelper.insertAppPerformanceData(endTime, connectionID, startTime, endTime, dur, location, server_URL, contentType, deltaTxBytes, deltaRxBytes, tranferType.getValue(), endStatus.getValue(), tag);
		}
		return insertAppPerformanceData;
	}
}
