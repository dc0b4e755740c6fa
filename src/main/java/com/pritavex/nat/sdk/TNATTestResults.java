/*
 * Takes a snapshot of QoS test measurements: each construction reads fourteen values from TTQoSSDK
 * into static fields, so every reader in the package shares the latest snapshot. Values stay at
 * their zero defaults until the first construction, and each later construction overwrites all of
 * them; instances themselves hold no state.
 */
package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSSDK;

/** Used for getting results from the <b>QoS testing results</b>.
 * Constructing this class copies the current values from TTQoSSDK (the testing framework) into its static fields.
 * 
 *
 */
public class TNATTestResults {
	protected static double downloadThroughput = 0.0;
	protected static double uploadThroughput = 0.0; 
	protected static double averageJitter = 0.0; 
	protected static double maximumJitter = 0.0;
	protected static double minimumJitter = 0.0;
	protected static double averageLatency = 0.0;
	protected static double maximumLatency = 0.0;
	protected static double minimumLatency = 0.0;
	/**
	 * Packet counts are ints, while the percentages beside them are doubles copied as given, not
	 * computed here.
	 */
	protected static int numberOfPacketsSent = 0;
	protected static int numberOfPacketsLost = 0;
	protected static double packetLossPercentage = 0.0;
	protected static double packetDiscardPercentage = 0.0;
	protected static int numberOfDiscardedPackets = 0;
	protected static int numberOfPacketsOutOfSequence = 0;
	
	/**
	 * Package-private, so only code in this package can refresh the snapshot; callers then read
	 * the protected static fields.
	 */
	TNATTestResults(){
		downloadThroughput = TTQoSSDK.getDownloadThroughputMeasurement();
		uploadThroughput = TTQoSSDK.getUploadThroughputMeasurement(); 
		averageJitter = TTQoSSDK.getAverageJitterResults(); 
		maximumJitter = TTQoSSDK.getMaximumJitterResults();
		minimumJitter = TTQoSSDK.getMinimumJitterResults();
		averageLatency = TTQoSSDK.getAverageLatency();
		maximumLatency = TTQoSSDK.getMaximumLatency();
		minimumLatency = TTQoSSDK.getMinimumLatency();
		numberOfPacketsSent = TTQoSSDK.getNumPacketsSent();
		numberOfPacketsLost = TTQoSSDK.getNumberofPacketsLost();
		packetLossPercentage = TTQoSSDK.getPacketLossPercentage();
		numberOfDiscardedPackets = TTQoSSDK.getPacketsDiscarded();
		packetDiscardPercentage = TTQoSSDK.getPacketDiscardPercentage();
		numberOfPacketsOutOfSequence = TTQoSSDK.getPacketsOutOfSequence();
	}
	
}
