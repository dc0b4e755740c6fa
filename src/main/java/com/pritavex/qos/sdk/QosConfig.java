package com.pritavex.qos.sdk;

/**
 * QosTP Configuration File
 * 
 * Contains all of the configurable parameters of the QoSTP Library to be
 * exposed to the SDK.
 * 
 * 
 */
public class QosConfig {
	// Test Server Configurations
	private static String serverUrl = "qos.example";
	/**
	 * Only the download URL gets a size suffix appended, in ThroughputTestConfig, so it holds the
	 * base path without one.
	 */
	private static String uploadUrl = "http://upload.example/uploadfile";
	private static String downloadUrl = "http://download.example/download/testfile";

	// Timeout Configurations
	private static int downloadTimeout = QosConstants.getDefaultLargeTimeout();
	/**
	 * Timeouts are in milliseconds. The download and upload defaults are the large (25000) and
	 * medium (15000) constants.
	 */
	private static int uploadTimeout = QosConstants.getDefaultMediumTimeout();
	/**
	 * These four timeouts have getters but no setters here, so they stay at 5000 ms.
	 */
	private static int pingTimeout = 5000;
	private static int jitterTimeout = 5000;
	private static int latencyTimeout = 5000;
	private static int packetTimeout = 5000;

	// Stop request and test running flags
	private static boolean stopRequested = false;
	/**
	 * QosTestRunner sets this flag to true just before each blocking tester call and clears it
	 * just after.
	 */
	private static boolean testRunning = false;

	// Server response test parameters
	private static int packetsToSend = QosConstants.getDefaultPacketsToSend();
	private static int payloadSize = QosConstants.getDefaultPayloadSize();
	/**
	 * This is the server response test timeout, 10000 ms by default. QosTestRunner passes it to
	 * runLatencyTest together with packetsToSend and payloadSize.
	 */
	private static int timeout = QosConstants.getDefaultSmallTimeout();

	// Whether a server response test is running
	private static boolean serverResponseRunning = false;

	// Tuning parameters for the heuristics

	private static int acceptableVariance = 10;

	/**
	 * These start at 10 and 1000 rather than at the QosConstants defaults (100 and 100) returned
	 * by getDefaultStableCount and getDefaultStabilizeCutoff.
	 */
	private static int numBeforeStable = 10;
	private static int stabilizeCutoff = 1000;
	private static double stepSize = 500;

	// The throughput test size.
	private static TTQoSTestSize.TestSize testSize = QosConstants.getDefaultTestSize();

	// Sets whether a test is currently running
	public static void setTestRunning(boolean isTestCurrentlyRunning) {
		testRunning = isTestCurrentlyRunning;
	}

	// Method checks the state of the testRunning flag, returning true if a
	// test is running
	public static boolean isTestRunning() {
		return testRunning;
	}

	// Sets the flag requesting that running tests stop
	protected static void setStopRequested(boolean stopRunningTestsFlag) {
		stopRequested = stopRunningTestsFlag;
	}

	// Method checks the state of the stopRequested flag, returning true if a
	// stop was requested
	protected static boolean isStopRequested() {
		return stopRequested;
	}

	// SERVER CONFIGS

	// Getter method to get the server Url
	protected static String getServerUrl() {
		return serverUrl;
	}

	// Setter to set the server URL
	protected static void setServerUrl(String sRURL) {
		serverUrl = sRURL;
	}

	// Getter method to get the upload server url
	protected static String getUploadUrl() {
		return uploadUrl;
	}

	// Setter method to set the upload Server Url
	protected static void setUploadUrl(String ulURL) {
		uploadUrl = ulURL;
	}

	// Getter method to get the download Url
	protected static String getDownloadUrl() {
		return downloadUrl;
	}

	// Setter method to set the download server Url
	protected static void setDownloadUrl(String dlURL) {
		downloadUrl = dlURL;
	}

	// HEURISTICS SETTERS AND GETTERS

	// setter methods for heuristic variables
	protected static void setPacketsToSend(int numberOfPackets) {
		// These setters store the value as given. The allowed ranges are kept in QosConstants.
		packetsToSend = numberOfPackets;
	}

	protected static void setPayloadSize(int packetSize) {
		payloadSize = packetSize;
	}

	protected static void setTimeout(int timeoutInMilliseconds) {
		timeout = timeoutInMilliseconds;
	}

	protected static void setDownloadTimeout(int timeoutInMilliseconds) {
		downloadTimeout = timeoutInMilliseconds;
	}

	protected static void setUploadTimeout(int timeoutInMilliseconds) {
		uploadTimeout = timeoutInMilliseconds;
	}

	// getter methods for heuristic variables
	protected static int getPacketsToSend() {
		return packetsToSend;
	}

	protected static int getPayloadSize() {
		return payloadSize;
	}

	protected static int getTimeout() {
		return timeout;
	}

	protected static int getDownloadTimeout() {
		return downloadTimeout;
	}

	protected static int getUploadTimeout() {
		return uploadTimeout;
	}

	/** Setter and getter methods for the throughput test size variable.
	 */
	protected static void setThroughputTestSize(TTQoSTestSize.TestSize tSize) {
		testSize = tSize;
	}

	protected static TTQoSTestSize.TestSize getThroughputTestSize() {
		return testSize;
	}

	// Getter methods for the test timeouts
	protected static int getPingTimeout() {
		return pingTimeout;
	}

	protected static int getJitterTimeout() {
		return jitterTimeout;
	}

	protected static int getLatencyTimeout() {
		return latencyTimeout;
	}

	protected static int getPacketTimeout() {
		return packetTimeout;
	}

	// Sets the server response test parameters
	protected static boolean setServerResponseParameters(int numberOfPackets,
			int packetPayload, int timeoutInMilliseconds) {
		// Returns true once packets, payload size and timeout are all stored. The values persist
		// for every later server response test that reads the config.
		boolean success = false;
		try {
			setPacketsToSend(numberOfPackets);
			setPayloadSize(packetPayload);
			setTimeout(timeoutInMilliseconds);
			success = true;
		} catch (Exception e) {
			// setting the values didn't work, success stays false
		}
		return success;
	}

	// Sets whether a server response test is running
	protected static void setServerResponseRunning(boolean running) {
		serverResponseRunning = running;
	}

	// Checks whether a server response test is running
	protected static boolean isServerResponseRunning() {
		return serverResponseRunning;
	}

	// ======================================================================
	// HEURISTICS TUNING PARAMETERS
	// ======================================================================
	// Setter and getter methods for the heuristics
	protected static int getAcceptableVariance() {
		return acceptableVariance;
	}

	protected static void setAcceptableVariance(int acceptable_variance) {
		acceptableVariance = acceptable_variance;
	}

	protected static int getNumBeforeStable() {
		return numBeforeStable;
	}

	protected static void setNumBeforeStable(int num_before_stable) {
		numBeforeStable = num_before_stable;
	}

	protected static int getStabilizeCutoff() {
		return stabilizeCutoff;
	}

	protected static void setStabilizeCutoff(int stabilize_cutoff) {
		stabilizeCutoff = stabilize_cutoff;
	}

	protected static double getStepSize() {
		return stepSize;
	}

	protected static void setStepSize(double step_size) {
		stepSize = step_size;
	}

}
