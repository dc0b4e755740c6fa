package com.pritavex.qos.sdk;

import android.content.Context;

import com.pritavex.utilities.TUException;

/**
 * TTQoSSDK
 * 
 * The public interface of the QoS SDK: initialization, the server response
 * and throughput tests, their settings and their results. It passes every
 * call on to QosSdk, QosTestRunner, QosConfig, QosConstants and QosResults.
 * Timeouts are in seconds here and in milliseconds inside the SDK.
 * 
 */
public class TTQoSSDK {

	// ======================================================================
	// INITIALIZATION
	// ======================================================================

	/**
	 * Initializes the QoS SDK with the given context.
	 * 
	 * @param context
	 *            - the application or activity context.
	 * @param deploymentKey
	 *            - the deployment key.
	 */
	public static void initialize(Context context, String deploymentKey) {
		QosSdk.initialize(context, deploymentKey);
	}

	/**
	 * @return true if the QoS SDK was initialized.
	 */
	public static boolean isInitialized() {
		return QosSdk.isInitialized();
	}

	/**
	 * @return the context the QoS SDK was initialized with.
	 */
	public static Context getContext() {
		return QosConstants.getContext();
	}

	/**
	 * Marks the QoS SDK as not initialized.
	 */
	public static void unInitializeSDK() {
		QosSdk.unInitializeSDK();
	}

	// ======================================================================
	// TESTS
	// ======================================================================

	/**
	 * Runs a throughput test and waits for its result.
	 * 
	 * @return true if the test passed.
	 */
	public static boolean startActiveThroughputTest(TTQoSTestSize.TestSize test,
			int connID, int trigger) throws TUException, InterruptedException {
		return QosTestRunner.startActiveThroughputTest(test, connID, trigger);
	}

	/**
	 * Runs a server response test and then a throughput test and waits for
	 * their results.
	 * 
	 * @return true if either test passed and neither was stopped.
	 */
	public static boolean startActiveThroughputandServerResponseTest(
			TTQoSTestSize.TestSize test, int connID, int trigger)
			throws TUException, InterruptedException {
		return QosTestRunner.startServerResponseAndThroughputTest(test, connID,
				trigger);
	}

	/**
	 * Starts a server response test and a throughput test in the background;
	 * the results are broadcast under {@link #getQoSTestAction()}.
	 * 
	 * @return true if the tests were started.
	 */
	public static boolean startThroughputAndServerResponseTest(
			TTQoSTestSize.TestSize test, int connID, int trigger)
			throws TUException, InterruptedException {
		return QosTestRunner.startThroughputAndServerResponseTest(test, connID,
				trigger);
	}

	/**
	 * Starts a server response test in the background; the results are
	 * broadcast under {@link #getQoSTestAction()}.
	 * 
	 * @return true if the test was started.
	 */
	public static boolean startServerResponseTest(int connID, int trigger)
			throws TUException, InterruptedException {
		return QosTestRunner.startServerResponseTest(connID, trigger);
	}

	/**
	 * Runs a server response test and waits for its result.
	 * 
	 * @return true if the test passed.
	 */
	public static boolean startServerResponseTestBlocking(int connID,
			int trigger) throws TUException, InterruptedException {
		return QosTestRunner.startServerResponseTestBlocking(connID, trigger);
	}

	/**
	 * Stops the running tests; they report no results.
	 */
	public static void stopThroughputAndServerResponseTests() {
		QosConfig.setStopRequested(true);
	}

	/**
	 * Lets tests run again after {@link #stopThroughputAndServerResponseTests()}.
	 */
	public static void startThroughputAndServerResponseTests() {
		QosConfig.setStopRequested(false);
	}

	// ======================================================================
	// SETTINGS
	// ======================================================================

	/**
	 * Resets the test settings to their default values.
	 */
	public static void resetQosSettingsToDefaultValues() {
		QosConfig.setServerResponseParameters(
				QosConstants.getDefaultPacketsToSend(),
				QosConstants.getDefaultPayloadSize(),
				QosConstants.getDefaultSmallTimeout());
		QosConfig.setDownloadTimeout(QosConstants.getDefaultLargeTimeout());
		QosConfig.setUploadTimeout(QosConstants.getDefaultMediumTimeout());
		QosConfig.setThroughputTestSize(QosConstants.getDefaultTestSize());
	}

	public static TTQoSTestSize.TestSize getThroughputTestSize() {
		return QosConfig.getThroughputTestSize();
	}

	public static void setThroughputTestSize(TTQoSTestSize.TestSize testSize) {
		QosConfig.setThroughputTestSize(testSize);
	}

	public static int getNumberOfServerResponseTestPackets() {
		return QosConfig.getPacketsToSend();
	}

	public static void setNumberOfServerResponseTestPackets(int numberOfPackets) {
		QosConfig.setPacketsToSend(numberOfPackets);
	}

	public static int getServerResponseTestPacketSize() {
		return QosConfig.getPayloadSize();
	}

	public static void setServerResponseTestPacketSize(int packetSize) {
		QosConfig.setPayloadSize(packetSize);
	}

	// Timeouts, in seconds
	public static int getServerResponseTestTimeOut() {
		return QosConfig.getTimeout() / 1000;
	}

	public static void setServerResponseTestTimeOut(int timeoutInSeconds) {
		QosConfig.setTimeout(timeoutInSeconds * 1000);
	}

	public static int getThroughputTestDownloadTimeOut() {
		return QosConfig.getDownloadTimeout() / 1000;
	}

	public static void setThroughputTestDownloadTimeOut(int timeoutInSeconds) {
		QosConfig.setDownloadTimeout(timeoutInSeconds * 1000);
	}

	public static int getThroughputTestUploadTimeOut() {
		return QosConfig.getUploadTimeout() / 1000;
	}

	public static void setThroughputTestUploadTimeOut(int timeoutInSeconds) {
		QosConfig.setUploadTimeout(timeoutInSeconds * 1000);
	}

	// Limits of the settings
	public static int getMinimumNumberOfPackets() {
		return QosConstants.getMinimumPacketsToSend();
	}

	public static int getMaximumNumberOfPackets() {
		return QosConstants.getMaximumPacketsToSend();
	}

	public static int getMinimumServerResponseTestPacketSize() {
		return QosConstants.getMinimumPayloadSize();
	}

	public static int getMaximumServerResponseTestPacketSize() {
		return QosConstants.getMaximumPayloadSize();
	}

	// in seconds
	public static int getMinimumServerResponseTimeOut() {
		return QosConstants.getMinimumTimeout() / 1000;
	}

	// in seconds
	public static int getMinimumThroughputTestDownloadTimeout() {
		return QosConstants.getMinimumDownloadTimeout() / 1000;
	}

	// in seconds
	public static int getMinimumThroughputTestUploadTimeout() {
		return QosConstants.getMinimumUploadTimeout() / 1000;
	}

	// ======================================================================
	// RESULTS OF THE LAST TESTS
	// ======================================================================

	public static double getDownloadThroughputMeasurement() {
		return QosResults.getDownloadThroughput();
	}

	public static double getUploadThroughputMeasurement() {
		return QosResults.getUploadThroughput();
	}

	public static double getAverageJitterResults() {
		return QosResults.getAverageJitter();
	}

	public static double getMaximumJitterResults() {
		return QosResults.getMaximumJitter();
	}

	public static double getMinimumJitterResults() {
		return QosResults.getMinimumJitter();
	}

	public static double getAverageLatency() {
		return QosResults.getAverageLatency();
	}

	public static double getMaximumLatency() {
		return QosResults.getMaximumLatency();
	}

	public static double getMinimumLatency() {
		return QosResults.getMinimumLatency();
	}

	public static int getNumPacketsSent() {
		return QosResults.getNumberOfPacketsSent();
	}

	public static int getNumberofPacketsLost() {
		return QosResults.getNumberOfPacketsLost();
	}

	public static double getPacketLossPercentage() {
		return QosResults.getPacketLossPercentage();
	}

	public static double getPacketDiscardPercentage() {
		return QosResults.getPacketDiscardPercentage();
	}

	public static int getPacketsDiscarded() {
		return QosResults.getNumberOfPacketsDiscarded();
	}

	public static int getPacketsOutOfSequence() {
		return QosResults.getPacketsOutOfSequence();
	}

	// ======================================================================
	// CODES, BROADCAST ACTIONS AND BUNDLE KEYS
	// ======================================================================

	public static int getDefaultErrorCode() {
		return QosConstants.getDefaultErrorCode();
	}

	public static int getDefaultTestNotPerformedCode() {
		return QosConstants.getDefaultTestNotPerformedCode();
	}

	// The action the test results are broadcast under
	public static String getQoSTestAction() {
		return QosConstants.getQosTpAction();
	}

	public static String getQoSTestExtraPassed() {
		return QosConstants.getQosTestPassed();
	}

	public static String getQosTestExtraHasThroughput() {
		return QosConstants.getThroughputTestOccurred();
	}

	public static String getQoSTestExtraStartTime() {
		return QosConstants.getQosStartTime();
	}

	public static String getQosTestExtraEndTime() {
		return QosConstants.getQosEndTime();
	}

	// The action broadcast when a test starts
	public static String getQosTestStartedAction() {
		return QosConstants.getQosTestStartedAction();
	}

	public static String getQoSTestStartedExtraHasTp() {
		return QosConstants.getQoSTestStartedExtraHasTp();
	}

	public static String getQosTestEndTxByteCount() {
		return QosConstants.getQosTestEndTxByteCount();
	}

	public static String getQosTestEndRxByteCount() {
		return QosConstants.getQosTestEndRxByteCount();
	}

	public static String getQosTestEndTxPacketCount() {
		return QosConstants.getQosTestEndTxPacketCount();
	}

	public static String getQosTestEndRxPacketCount() {
		return QosConstants.getQosTestEndRxPacketCount();
	}

	public static String getQosTestAvgJitt() {
		return QosConstants.getQosTestAvgJitt();
	}

	public static String getQosTestMaxJitt() {
		return QosConstants.getQosTestMaxJitt();
	}

	public static String getQosTestMinJitt() {
		return QosConstants.getQosTestMinJitt();
	}

	public static String getQosTestAvgLat() {
		return QosConstants.getQosTestAvgLat();
	}

	public static String getQosTestMaxLat() {
		return QosConstants.getQosTestMaxLat();
	}

	public static String getQosTestMinLat() {
		return QosConstants.getQosTestMinLat();
	}

	public static String getQosTestPacketsSent() {
		return QosConstants.getQosTestPacketsSent();
	}

	public static String getQosTestPacketsLost() {
		return QosConstants.getQosTestPacketsLost();
	}

	public static String getQosTestPacketLostPercent() {
		return QosConstants.getQosTestPacketLostPercent();
	}

	public static String getQosTestPacketsOutOfSeq() {
		return QosConstants.getQosTestPacketsOutOfSeq();
	}

	public static String getQosTestPacketsDiscarded() {
		return QosConstants.getQosTestPacketsDiscarded();
	}

	public static String getQosTestPacketsDiscardPercent() {
		return QosConstants.getQosTestPacketsDiscardPercent();
	}

	public static String getQosTestDlTp() {
		return QosConstants.getQosTestDlTp();
	}

	public static String getQosTestUlTp() {
		return QosConstants.getQosTestUlTp();
	}

	public static String getQosTestDltpTestSize() {
		return QosConstants.getQosTestDltpTestSize();
	}

	public static String getQosTestUltpTestSize() {
		return QosConstants.getQosTestUltpTestSize();
	}

	public static String getQosTestTrigger() {
		return QosConstants.getQosTestTrigger();
	}

	public static String getQosConnectionID() {
		return QosConstants.getQosConnectionID();
	}
}
