package com.pritavex.qos.sdk;

import android.content.Context;
import android.os.Bundle;

import com.pritavex.utilities.TUException;

/**
 * 
 * QosTestRunner
 * Public interface to run QoS test
 * 
 * 
 */
class QosTestRunner {

	/**
	 * Runs a QoSTP Throughput Test
	 * 
	 * @param test
	 *            - Test size to run
	 * @param ConnID
	 *            - Connection ID of the test.
	 * @param Trigger
	 *            - the test trigger of the test.
	 * @return - if the test passed
	 * @throws TUException
	 * @throws InterruptedException
	 */

	protected static boolean startActiveThroughputTest(TTQoSTestSize.TestSize test,
			int ConnID, int Trigger) throws TUException, InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			// This is thrown before any flag is changed or anything is broadcast.
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		boolean didTPTestPass = false;
		Context cont = QosConstants.getContext();

		// Indicated the test started
		QosBroadcaster.setTestInProgress(true);

		long timeStamp = System.currentTimeMillis(); // get timestamp

		// get to the async task
		UdpQosTester helper = new UdpQosTester();

		// Start the TPTest
		QosConfig.setTestRunning(true);
		// Blocks until the throughput test returns. testRunning is true only for this call.
		Bundle throughputResults = helper.runThroughputTest(cont, test);
		QosConfig.setTestRunning(false);

		// Input Validation
		boolean wasTPTestStopped = throughputResults.getBoolean(
				QosConstants.getQosTestStopped(), false);
		// A missing key reads as false, so a bundle without a verdict counts as a failure.
		didTPTestPass = throughputResults.getBoolean(QosConstants.getQosTestPassed(),
				false);
		// A stopped test returns false and broadcasts nothing.
		if (wasTPTestStopped) {
			didTPTestPass = false;
		} else {

			// Broadcast Results of the Test
			Bundle results = new Bundle();
			results.putLong(QosConstants.getQosStartTime(), timeStamp);
			results.putLong(QosConstants.getQosEndTime(),
					System.currentTimeMillis());
			results.putBoolean(QosConstants.getThroughputTestOccurred(), true);
			results.putBoolean(QosConstants.getQosTestPassed(),
					didTPTestPass);
			// Later puts overwrite earlier ones with the same key. The tester's results can
			// replace the ID, passed flag and defaults set above, but the trigger and sizes put
			// afterwards always win.
			results.putInt(QosConstants.getQosConnectionID(), ConnID);
			results.putAll(UdpQosTester
					.buildDefaultResults(false, false));
			results.putAll(throughputResults);
			results.putInt(QosConstants.getQosTestTrigger(), Trigger);

			// The sizes come from the same test size the tester ran. They are ints widened to
			// double for the bundle.
			ThroughputTestConfig throughputObject = new ThroughputTestConfig(test);
			
			// Set the ultp and dltp test sizes.
			results.putDouble(QosConstants.getQosTestUltpTestSize(),
					throughputObject.getUltpTestSize());
			results.putDouble(QosConstants.getQosTestDltpTestSize(),
					throughputObject.getDltpTestSize());

			QosBroadcaster.broadcast(results);
		}
		return didTPTestPass;
	}

	/** 
	 *	Runs a server response test and then a QoSTP throughput test. The server response 
	 *	test uses the configured packets to send, payload size and timeout.
	 *
	 * @param test
	 *            - The test size.
	 * @param ConnID
	 *            - Connection ID of the test.
	 * @param Trigger
	 *            - The test trigger of the refresh.
	 * @return - If either test passed and neither test was stopped.
	 * @throws TUException
	 * @throws InterruptedException
	 */
	protected static boolean startServerResponseAndThroughputTest(
			TTQoSTestSize.TestSize test, int ConnID, int Trigger) throws TUException,
			InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		boolean didSRTestPass = false;
		boolean didTPTestPass = false;
		boolean didEitherTestPass = false;
		Context cont = QosConstants.getContext();

		// Indicate the test started
		QosBroadcaster.setTestInProgress(true);

		long timeStamp = System.currentTimeMillis(); // get timestamp

		// get to the async task
		UdpQosTester helper = new UdpQosTester();

		// Start the SRTest
		QosConfig.setTestRunning(true);
		// Static results are cleared before each latency run so earlier values are not reported
		// again.
		UdpQosTester.resetStaticResults();
		Bundle serverResponseResults = helper.runLatencyTest(QosConfig.getPacketsToSend(),
				QosConfig.getPayloadSize(), QosConfig.getTimeout());
		QosConfig.setTestRunning(false);

		// Input Validation
		boolean wasSRTestStopped = serverResponseResults.getBoolean(
				QosConstants.getQosTestStopped(), false);
		didSRTestPass = serverResponseResults.getBoolean(QosConstants.getQosTestPassed(),
				false);
		// If the server response test was stopped, the throughput test never runs, nothing is
		// broadcast and false is returned, even when that test had passed.
		if (!wasSRTestStopped) {

			// Start the TPTest
			QosConfig.setTestRunning(true);
			Bundle throughputResults = helper.runThroughputTest(cont, test);
			QosConfig.setTestRunning(false);

			// Input Validation
			boolean wasTPTestStopped = throughputResults.getBoolean(
					QosConstants.getQosTestStopped(), false);
			didTPTestPass = throughputResults.getBoolean(
					QosConstants.getQosTestPassed(), false);
			// A stopped throughput test also returns false and broadcasts nothing, whatever the
			// server response result was.
			if (!wasTPTestStopped) {

				// Broadcast Results of the Test
				Bundle results = new Bundle();
				// The combined result passes when either test passed.
				if (didTPTestPass || didSRTestPass) {
					didEitherTestPass = true;
				}

				// Set the test passed boolean
				results.putLong(QosConstants.getQosStartTime(), timeStamp);
				results.putLong(QosConstants.getQosEndTime(),
						System.currentTimeMillis());
				results.putBoolean(QosConstants.getThroughputTestOccurred(),
						true);
				results.putInt(QosConstants.getQosConnectionID(), ConnID);
				// The throughput results go in after the server response results, so they win on
				// any shared key.
				results.putAll(serverResponseResults);
				results.putAll(throughputResults);
				// Put after both putAll calls, so the combined flag replaces each test's own
				// passed value.
				results.putBoolean(QosConstants.getQosTestPassed(),
						didEitherTestPass);
				results.putInt(QosConstants.getQosTestTrigger(), Trigger);
				
				ThroughputTestConfig throughputObject = new ThroughputTestConfig(test);
				
				// Set the ultp and dltp test sizes.
				results.putDouble(QosConstants.getQosTestUltpTestSize(),
						throughputObject.getUltpTestSize());
				results.putDouble(QosConstants.getQosTestDltpTestSize(),
						throughputObject.getDltpTestSize());

				QosBroadcaster.broadcast(results);
			}
		}
		return didEitherTestPass;
	}

	/**
	 * Runs a throughput and server response test of the given size through
	 * the tester.
	 *
	 * @param test
	 *            - The test size.
	 * @param ConnID
	 *            - Connection ID of the test.
	 * @param Trigger
	 *            - The test trigger of the refresh.
	 * @return - The result reported by the tester.
	 * @throws TUException
	 * @throws InterruptedException 
	 */
	protected static boolean startThroughputAndServerResponseTest(
			TTQoSTestSize.TestSize test, int ConnID, int Trigger) throws TUException, InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		Context cont = QosConstants.getContext();

		UdpQosTester helper = new UdpQosTester();

		// Everything else, including flags and broadcasting, is left to the tester.
		return helper.startTestWithSize(cont, test, ConnID,
				Trigger);
	}

	/**
	 * Runs a QoSTP Async Latency Test with the server response params set
	 * 
	 * @param ConnID - Connection ID of the test.
	 * @param Trigger - The test trigger of the refresh.
	 * 
	 * @return - The result reported by the tester.
	 * @throws TUException 
	 * @throws InterruptedException 
	 */
	protected static boolean startServerResponseTest(int ConnID, int Trigger) throws TUException, InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		Context cont = QosConstants.getContext();

		UdpQosTester helper = new UdpQosTester();

		return helper.startTestForConnId(cont, ConnID, Trigger);
	}

	protected static boolean startServerResponseTest(int ConnID, int Trigger,
			int numberOfPackets, int packetSize, int timeout) throws TUException, InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		Context cont = QosConstants.getContext();

		// These values are written to the global config, so they also apply to every later test
		// that reads QosConfig.
		QosConfig.setPacketsToSend(numberOfPackets);
		QosConfig.setPayloadSize(packetSize);
		QosConfig.setTimeout(timeout);

		UdpQosTester helper = new UdpQosTester();

		return helper.startTestForConnId(cont, ConnID, Trigger);
	}

	protected static boolean startServerResponseTestBlocking(int ConnID,
			int Trigger) throws TUException, InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		Context cont = QosConstants.getContext();

		// Indicate the test started
		QosBroadcaster.setTestInProgress(false);

		long timeStamp = System.currentTimeMillis(); // get timestamp

		// get to the async task
		UdpQosTester helper = new UdpQosTester();

		// Start the SRTest
		QosConfig.setTestRunning(true);
		// Same sequence as the server response half of startServerResponseAndThroughputTest, but
		// without a throughput run.
		UdpQosTester.resetStaticResults();
		Bundle serverResponseResults = helper.runLatencyTest(QosConfig.getPacketsToSend(),
				QosConfig.getPayloadSize(), QosConfig.getTimeout());
		QosConfig.setTestRunning(false);

		// Input Validation
		boolean wasSRTestStopped = serverResponseResults.getBoolean(
				QosConstants.getQosTestStopped(), false);
		boolean didSRTestPass = serverResponseResults.getBoolean(
				QosConstants.getQosTestPassed(), false);
		if (wasSRTestStopped) {
			didSRTestPass = false;
		} else {

			// Broadcast Results of the Test
			Bundle results = new Bundle();

			results.putLong(QosConstants.getQosStartTime(), timeStamp);

			results.putLong(QosConstants.getQosEndTime(),
					System.currentTimeMillis());

			// The throughput-occurred flag is false because only the latency test ran.
			results.putBoolean(QosConstants.getThroughputTestOccurred(), false);

			results.putBoolean(QosConstants.getQosTestPassed(),
					didSRTestPass);

			results.putInt(QosConstants.getQosConnectionID(), ConnID);

			// Default throughput entries go in first so the bundle has the same keys as a full
			// run. The server response results then overwrite any shared keys.
			results.putAll(UdpQosTester
					.buildDefaultThroughputResults(false, false));
			results.putAll(serverResponseResults);
			results.putInt(QosConstants.getQosTestTrigger(),Trigger);

			
			
			// The not-performed code, widened to double, stands in for both sizes because no
			// throughput test ran.
			results.putDouble(QosConstants.getQosTestUltpTestSize(), 
				QosConstants.getDefaultTestNotPerformedCode() );
			results.putDouble(QosConstants.getQosTestDltpTestSize(), 
				QosConstants.getDefaultTestNotPerformedCode() );

			QosBroadcaster.broadcast(results);
		}

		return didSRTestPass;
	}
}
