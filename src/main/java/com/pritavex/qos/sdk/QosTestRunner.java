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
		Bundle TPSuccess = helper.runThroughputTest(cont, test);
		QosConfig.setTestRunning(false);

		// Input Validation
		boolean wasTPTestStopped = TPSuccess.getBoolean(
				QosConstants.getQosTestStopped(), false);
		didTPTestPass = TPSuccess.getBoolean(QosConstants.getQosTestPassed(),
				false);
		if (wasTPTestStopped) {
			didTPTestPass = false;
		} else {

			// Broadcast Results of the Test
			Bundle Callback = new Bundle();
			Callback.putLong(QosConstants.getQosStartTime(), timeStamp);
			Callback.putLong(QosConstants.getQosEndTime(),
					System.currentTimeMillis());
			Callback.putBoolean(QosConstants.getThroughputTestOccurred(), true);
			Callback.putBoolean(QosConstants.getQosTestPassed(),
					didTPTestPass);
			Callback.putInt(QosConstants.getQosConnectionID(), ConnID);
			Callback.putAll(UdpQosTester
					.buildDefaultResults(false, false));
			Callback.putAll(TPSuccess);
			Callback.putInt(QosConstants.getQosTestTrigger(), Trigger);

			ThroughputTestConfig throughputObject = new ThroughputTestConfig(test);
			
			// Set the ultp and dltp test sizes.
			Callback.putDouble(QosConstants.getQosTestUltpTestSize(),
					throughputObject.getUltpTestSize());
			Callback.putDouble(QosConstants.getQosTestDltpTestSize(),
					throughputObject.getDltpTestSize());

			QosBroadcaster.broadcast(Callback);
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
		UdpQosTester.resetStaticResults();
		Bundle SRsuccess = helper.runLatencyTest(QosConfig.getPacketsToSend(),
				QosConfig.getPayloadSize(), QosConfig.getTimeout());
		QosConfig.setTestRunning(false);

		// Input Validation
		boolean wasSRTestStopped = SRsuccess.getBoolean(
				QosConstants.getQosTestStopped(), false);
		didSRTestPass = SRsuccess.getBoolean(QosConstants.getQosTestPassed(),
				false);
		if (!wasSRTestStopped) {

			// Start the TPTest
			QosConfig.setTestRunning(true);
			Bundle TPsuccess = helper.runThroughputTest(cont, test);
			QosConfig.setTestRunning(false);

			// Input Validation
			boolean wasTPTestStopped = TPsuccess.getBoolean(
					QosConstants.getQosTestStopped(), false);
			didTPTestPass = TPsuccess.getBoolean(
					QosConstants.getQosTestPassed(), false);
			if (!wasTPTestStopped) {

				// Broadcast Results of the Test
				Bundle Callback = new Bundle();
				if (didTPTestPass || didSRTestPass) {
					didEitherTestPass = true;
				}

				// Set the test passed boolean
				Callback.putLong(QosConstants.getQosStartTime(), timeStamp);
				Callback.putLong(QosConstants.getQosEndTime(),
						System.currentTimeMillis());
				Callback.putBoolean(QosConstants.getThroughputTestOccurred(),
						true);
				Callback.putInt(QosConstants.getQosConnectionID(), ConnID);
				Callback.putAll(SRsuccess);
				Callback.putAll(TPsuccess);
				Callback.putBoolean(QosConstants.getQosTestPassed(),
						didEitherTestPass);
				Callback.putInt(QosConstants.getQosTestTrigger(), Trigger);
				
				ThroughputTestConfig throughputObject = new ThroughputTestConfig(test);
				
				// Set the ultp and dltp test sizes.
				Callback.putDouble(QosConstants.getQosTestUltpTestSize(),
						throughputObject.getUltpTestSize());
				Callback.putDouble(QosConstants.getQosTestDltpTestSize(),
						throughputObject.getDltpTestSize());

				QosBroadcaster.broadcast(Callback);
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

		boolean success = helper.startTestWithSize(cont, test, ConnID,
				Trigger);
		
		return success;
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

		boolean success = helper.startTestForConnId(cont, ConnID, Trigger);
		return success;
	}

	protected static boolean startServerResponseTest(int ConnID, int Trigger,
			int numberOfPackets, int packetSize, int timeout) throws TUException, InterruptedException {

		// Make sure the SDK has been initialized
		if (!QosSdk.isInitialized()) {
			throw new TUException(
					"Initialization Exception. Please initialize the SDK.");
		}
		Context cont = QosConstants.getContext();

		QosConfig.setPacketsToSend(numberOfPackets);
		QosConfig.setPayloadSize(packetSize);
		QosConfig.setTimeout(timeout);

		UdpQosTester helper = new UdpQosTester();

		boolean success = helper.startTestForConnId(cont, ConnID, Trigger);
		return success;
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
		UdpQosTester.resetStaticResults();
		Bundle SRSuccess = helper.runLatencyTest(QosConfig.getPacketsToSend(),
				QosConfig.getPayloadSize(), QosConfig.getTimeout());
		QosConfig.setTestRunning(false);

		// Input Validation
		boolean wasSRTestStopped = SRSuccess.getBoolean(
				QosConstants.getQosTestStopped(), false);
		boolean didSRTestPass = SRSuccess.getBoolean(
				QosConstants.getQosTestPassed(), false);
		if (wasSRTestStopped) {
			didSRTestPass = false;
		} else {

			// Broadcast Results of the Test
			Bundle Callback = new Bundle();

			Callback.putLong(QosConstants.getQosStartTime(), timeStamp);

			Callback.putLong(QosConstants.getQosEndTime(),
					System.currentTimeMillis());

			Callback.putBoolean(QosConstants.getThroughputTestOccurred(), false);

			Callback.putBoolean(QosConstants.getQosTestPassed(),
					didSRTestPass);

			Callback.putInt(QosConstants.getQosConnectionID(), ConnID);

			Callback.putAll(UdpQosTester
					.buildDefaultThroughputResults(false, false));
			Callback.putAll(SRSuccess);
			Callback.putInt(QosConstants.getQosTestTrigger(),Trigger);

			
			
			Callback.putDouble(QosConstants.getQosTestUltpTestSize(), 
				QosConstants.getDefaultTestNotPerformedCode() );
			Callback.putDouble(QosConstants.getQosTestDltpTestSize(), 
				QosConstants.getDefaultTestNotPerformedCode() );

			QosBroadcaster.broadcast(Callback);
		}

		return didSRTestPass;
	}
}
