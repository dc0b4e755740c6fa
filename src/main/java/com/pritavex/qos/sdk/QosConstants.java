package com.pritavex.qos.sdk;

import android.content.Context;

import com.pritavex.utilities.TUException;

/**
 * QosTP Constants
 * 
 * Contains all of the default Config and intent parameters
 * 
 */
class QosConstants {

	// Default test parameters
	private static final int largeTestTimeout = 25000;
	/**
	 * The medium timeout is the upload default and the small timeout is the server response
	 * default. The large one is used for download.
	 */
	private static final int mediumTestTimeout = 15000;
	private static final int smallTestTimeout = 10000;
	/**
	 * The default of 20 packets lies inside the allowed 2..128 range, and the default payload of 1
	 * equals the minimum.
	 */
	private static final int defaultPacketsToSend = 20;
	/**
	 * These are returned by the default stable count and cutoff getters. QosConfig does not start
	 * from them.
	 */
	private static final int maxStableCount = 100;
	private static final int defaultPayloadSize = 1;
	private static final int stabilizeCutoff = 100;
	/**
	 * Maximum wait, in milliseconds.
	 */
	private static final int defaultMaxWait = 5000;

	// Limits of the test parameters (timeouts in milliseconds). Packet numbers
	// are one signed byte, so at most 128 packets; the jitter needs 2 packets;
	// the receiver waits 2 s for a last packet, so the server response timeout
	// is at least 3 s.
	private static final int minimumPacketsToSend = 2;
	private static final int maximumPacketsToSend = 128;
	private static final int minimumPayloadSize = 1;
	private static final int maximumPayloadSize = 1024;
	private static final int minimumTimeout = 3000;
	/**
	 * Throughput timeouts must be at least 5 s. That is above the 3 s server response minimum.
	 */
	private static final int minimumDownloadTimeout = 5000;
	private static final int minimumUploadTimeout = 5000;

	// default input keys
	private static final String CONN_ID = "TTQoS: CONNECTION_ID";
	/**
	 * Every intent and bundle key carries the "TTQoS: " prefix, which keeps them apart from other
	 * extras in the same bundle.
	 */
	private static final String qosTpAction = "TTQoS: QoSTP_Action";

	// Keys for the download and upload throughput results.
	private static final String downloadThroughputKey = "TTQoS: DOWNLOAD_THROUGHPUT";
	private static final String uploadThroughputKey = "TTQoS: UPLOAD_THROUGHPUT";

	// Default test size
	private static final TTQoSTestSize.TestSize defaultTestSize = TTQoSTestSize.TestSize.SMALL_TEST;

	// Intent string keys
	private static final String throughputTestOccurredKey = "TTQoS: THROUGHPUT_TEST_OCCURRED";
	private static final String startTimeKey = "TTQoS: START_TIME";
	private static final String endTimeKey = "TTQoS: END_TIME";
	private static final String testStartedAction = "TTQoS: TEST_STARTED";
	private static final String passedKey = "TTQoS: PASSED";

	// Internal Broadcaster Keys
	private static final String throughputTestOccurredExtraKey = "TTQoS: THROUGHPUT_TEST_OCCURRED";

	// Keys for the byte and packet counts at the end of the test
	private static final String endTxByteCountKey = "TTQoS: END_TX_BYTE_COUNT";
	private static final String endRxByteCountKey = "TTQoS: END_RX_BYTE_COUNT";
	private static final String endTxPacketCountKey = "TTQoS: END_TX_PACKET_COUNT";
	private static final String endRxPacketCountKey = "TTQoS: END_RX_PACKET_COUNT";

	// Key marking a stopped test
	private static final String qosTestStoppedKey = "TTQoS: QOS_TEST_STOPPED";

	// Keys for throughput test size parameters
	private static final String dltpTestSizeKey = "TTQoS: DLTP_TEST_SIZE";
	private static final String ultpTestSizeKey = "TTQoS: ULTP_TEST_SIZE";

	// Default Error Code
	private static final int defaultErrorCode = TUException.getDefaultErrorCode();

	// The default test not performed code of the ULTP and DLTP.
	private static final int defaultTestNotPerformedCode = TUException.getDefaultErrorCode() / 2;

	// the test trigger key
	private static final String testTriggerKey = "TTQoS: TEST_TRIGGER";

	// Application context and initialization state
	private static Context thisContext = null;

	private static boolean isInitialized = false;

	// Latency Test Keys
	private static final String avgJitterKey = "TTQoS: AVG_JITT";
	private static final String maxJitterKey = "TTQoS: MAX_JITT";
	private static final String minJitterKey = "TTQoS: MIN_JITT";
	private static final String avgLatencyKey = "TTQoS: AVG_LAT";
	private static final String maxLatencyKey = "TTQoS: MAX_LAT";
	private static final String minLatencyKey = "TTQoS: MIN_LAT";
	private static final String packetsSentKey = "TTQoS: PACKETS_SENT";
	private static final String packetsLostKey = "TTQoS: PACKETS_LOST";
	private static final String packetLostPercentKey = "TTQoS: PACKET_LOST_PERCENT";
	private static final String packetsOutOfSeqKey = "TTQoS: PACKETS_OUT_OF_SEQ";
	private static final String packetsDiscardedKey = "TTQoS: PACKETS_DISCARDED";
	private static final String packetsDiscardPercentKey = "TTQoS: PACKETS_DISCARD_PERCENT";

	// Shared preference keys for the test server URLs
	protected static final String sharedPreferenceDLKey = "DownloadURL";
	protected static final String sharedPreferenceULKey = "UploadURL";
	protected static final String sharedPreferenceSRKey = "ServerResponseURL";

	/**
	 * @return the key marking a stopped test
	 */
	public static String getQosTestStopped() {
		return qosTestStoppedKey;
	}

	public static String getQosTestEndTxByteCount() {
		return endTxByteCountKey;
	}

	public static String getQosTestEndRxByteCount() {
		return endRxByteCountKey;
	}

	public static String getQosTestEndTxPacketCount() {
		return endTxPacketCountKey;
	}

	public static String getQosTestEndRxPacketCount() {
		return endRxPacketCountKey;
	}

	protected static int getDefaultErrorCode() {
		return defaultErrorCode;
	}

	/**
	 * @return The default test not performed code of the ULTP and DLTP.
	 */
	public static int getDefaultTestNotPerformedCode() {
		return defaultTestNotPerformedCode;
	}

	/**
	 * 
	 * @return the QoSTP action string
	 */
	protected static String getQosTpAction() {
		return qosTpAction;
	}

	/**
	 * 
	 * @return passedKey
	 */
	protected static String getQosTestPassed() {
		return passedKey;
	}

	/**
	 * 
	 * @return throughputTestOccurredKey
	 */
	protected static String getThroughputTestOccurred() {
		return throughputTestOccurredKey;
	}

	/**
	 * 
	 * @return startTimeKey
	 */
	protected static String getQosStartTime() {
		return startTimeKey;
	}

	/**
	 * 
	 * @return endTimeKey
	 */
	protected static String getQosEndTime() {
		return endTimeKey;
	}

	/**
	 * 
	 * @return string action for test started
	 */
	protected static String getQosTestStartedAction() {
		return testStartedAction;
	}

	protected static String getQoSTestStartedExtraHasTp() {
		return throughputTestOccurredExtraKey;
	}

	/**
	 * The context and initialized flag are held statically, so they are shared by every caller in
	 * the process.
	 */
	protected static void setContext(Context cont) {
		thisContext = cont;
	}

	protected static void setInitialized(boolean isInitialized) {
		// The parameter shadows the field, so the field is qualified with the class name.
		QosConstants.isInitialized = isInitialized;
	}

	protected static Context getContext() {
		return thisContext;
	}

	protected static boolean isInitialized() {
		return isInitialized;
	}

	// Getter methods for Default
	protected static int getDefaultLargeTimeout() {
		return largeTestTimeout;
	}

	protected static int getDefaultMediumTimeout() {
		return mediumTestTimeout;
	}

	protected static int getDefaultPacketsToSend() {
		return defaultPacketsToSend;
	}

	protected static int getDefaultPayloadSize() {
		return defaultPayloadSize;
	}

	protected static int getDefaultSmallTimeout() {
		return smallTestTimeout;
	}

	protected static TTQoSTestSize.TestSize getDefaultTestSize() {
		return defaultTestSize;
	}

	protected static int getDefaultStableCount() {
		return maxStableCount;
	}

	protected static int getDefaultStabilizeCutoff() {
		return stabilizeCutoff;
	}

	protected static int getDefaultMaxWait() {
		return defaultMaxWait;
	}

	protected static int getMinimumPacketsToSend() {
		return minimumPacketsToSend;
	}

	protected static int getMaximumPacketsToSend() {
		return maximumPacketsToSend;
	}

	protected static int getMinimumPayloadSize() {
		return minimumPayloadSize;
	}

	protected static int getMaximumPayloadSize() {
		return maximumPayloadSize;
	}

	protected static int getMinimumTimeout() {
		return minimumTimeout;
	}

	protected static int getMinimumDownloadTimeout() {
		return minimumDownloadTimeout;
	}

	protected static int getMinimumUploadTimeout() {
		return minimumUploadTimeout;
	}

	public static String getQosConnectionID() {
		return QosConstants.CONN_ID;
	}

	public static String getQosTestAvgJitt() {
		return avgJitterKey;
	}

	public static String getQosTestMaxJitt() {
		return maxJitterKey;
	}

	public static String getQosTestMinJitt() {
		return minJitterKey;
	}

	public static String getQosTestAvgLat() {
		return avgLatencyKey;
	}

	public static String getQosTestMaxLat() {
		return maxLatencyKey;
	}

	public static String getQosTestMinLat() {
		return minLatencyKey;
	}

	public static String getQosTestPacketsSent() {
		return packetsSentKey;
	}

	public static String getQosTestPacketsLost() {
		return packetsLostKey;
	}

	public static String getQosTestPacketLostPercent() {
		return packetLostPercentKey;
	}

	public static String getQosTestPacketsOutOfSeq() {
		return packetsOutOfSeqKey;
	}

	public static String getQosTestPacketsDiscarded() {
		return packetsDiscardedKey;
	}

	public static String getQosTestPacketsDiscardPercent() {
		return packetsDiscardPercentKey;
	}

	public static String getQosTestDltpTestSize() {
		return dltpTestSizeKey;
	}

	public static String getQosTestUltpTestSize() {
		return ultpTestSizeKey;
	}

	public static String getQosTestTrigger() {
		return testTriggerKey;
	}

	/**
	 * @return the key to get the download throughput test results from the
	 *         results bundle.
	 */
	public static String getQosTestDlTp() {
		return downloadThroughputKey;
	}

	/**
	 * @return the key to get the upload throughput test results from the
	 *         results bundle.
	 */
	public static String getQosTestUlTp() {
		return uploadThroughputKey;
	}
}
