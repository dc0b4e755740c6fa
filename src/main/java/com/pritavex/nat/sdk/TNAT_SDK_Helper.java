/*
 * Coordinates the lifecycle of an Android network-measurement SDK: validating a deployment key,
 * starting and stopping data collection, and exporting the collected database. Initialization
 * registers a local-broadcast receiver and asks TURegistration to validate the key without
 * blocking. The receiver's result then sets up configuration, the QoS SDK, location, activity,
 * logging, databases and managers. start() registers receivers for QoS results, export completion,
 * connectivity changes and configuration refreshes, then schedules a one-second test timer and a
 * periodic export timer; stop() unregisters those receivers and replaces both timers. The
 * receivers, timers and synchronized helpers share static fields here and in
 * TNAT_INTERNAL_Globals, so every path reads and mutates the same running, initialized and
 * connection state.
 */
package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.applicationdata.TUApplicationDataUsage;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityReceiver;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.TUDeviceBatteryReceiver;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;
import com.pritavex.utilities.export.TUExportDB;
import com.pritavex.utilities.logger.TULog;
import com.pritavex.utilities.logger.TULogger;
import com.pritavex.utilities.logger.TULoggerConfig;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;
import com.pritavex.utilities.push.TUPushFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class acts as the main class for the NAT SDK.
 * It encompasses the initialization, start, stop and uninitialization of NAT.
 * It may also receive special command from the enclosed SDK (like the QoS SDK).
 * It will record device information, location, connection information and perform data export to the NAT server.
 * Anyone looking for the main logic of the NAT SDK may start here.
 */
class TNAT_SDK_Helper {

	private static final String TAG = "AutomatedCollection";

	private static TU_PhoneStateListener phoneListener = new TU_PhoneStateListener();

	/**
	 * Counts the one-second ticks of the network test timer. activeScan takes it modulo the
	 * configured test frequencies to pick a test, and resetPeriodicNetworkTestTimers sets it back
	 * to 0 so tick 0 of a restarted loop lines up with both frequencies.
	 */
	static int timerIterationCounter = 0;

	/**
	 * Read by the QoS result receiver. While it is false, a QoS result whose connection check
	 * inserted a new row still records application data usage, if that collection is enabled.
	 */
	protected static boolean needToCloseOffApplicationData = false;
	/**
	 * True from class load and after every stop(). The first connectivity broadcast after a start
	 * only makes sure device and connection rows exist. It closes no previous connection and runs
	 * no connection-change test, then clears the flag.
	 */
	private static boolean initializingConnectivityReceiver = true;

	/**
	 * Deployment key held in preferences before the current validation started. The validation
	 * receiver compares it with the validated key to decide whether the configuration must be
	 * reloaded and push registration repeated.
	 */
	private static String oldToken = null;

	/**
	 * Flag for keeping track if initialization fails
	 * or is uninitialized.
	 * The SDK can come back from a previously
	 * uninitialized state should the request to 
	 * validate the token succeed in the future.
	 */
	static boolean previousFail = false;

	/**
	 * Set only after registerReceivers got through every registration; stopReceivers unregisters
	 * only while it is true and then clears it.
	 */
	private static boolean receiversRegistered = false;

	/**
	 * The completion block from the remote token validation call - specifically checks to see
	 * if the deployment key is valid. If so, this routine will start up the SDK and allow for
	 * it to begin any data collection.
	 */
	private static BroadcastReceiver tokenCheckCompleteReceiver = new BroadcastReceiver() {

		@Override	
		public void onReceive(Context cont, Intent intent) {
			// Keeps the application context rather than the delivering context, so the global
			// context outlives any single component.
			Context context = cont.getApplicationContext();
			TNAT_INTERNAL_Globals.setContext(context);

			try {
				Bundle intentBundle = intent.getExtras();
				// The validation result travels as a serialized object in the extras. A missing
				// bundle or object raises an exception that the catch at the end only prints, and
				// nothing else happens.
				TUInitialization_Object initObject = (TUInitialization_Object) intentBundle.getSerializable(TUSDKCallbacks.getDKValidationSuccessExtra());

				// A failed validation is retried unless the key is known to be expired and still
				// inside its expiry window. The early return skips the unregister call, so the
				// next attempt's result comes back to this same receiver.
				if (!initObject.wasSuccessFull() && !tokenExpiredAndNoRetry(TNAT_INTERNAL_Globals.getContext())) {
					if (TNAT_SDK_Token_Check.getRetryAttempts(initObject.getApplication().getApplicationContext()) < TNAT_SDK_Token_Check.retryCountList.length) {
						// couldn't register. Retry periodically
						TNAT_SDK_Token_Check.retryRequestToValidateDepKey(initObject);
						return;
					} else {
						// failed enough times. Give up.
						TNAT_SDK_Token_Check.resetRetryAttempts(initObject.getApplication().getApplicationContext());
					}
				}
				// From here the result is final, so the receiver is removed. fullInitialize and
				// resumeOperations register it again before each new validation request.
				unRegisterDKValidationCompleteReceiver();
				String currentToken = initObject.getDeploymentKey();
				// Records whether the host runs the SDK from a service. A successful re-validation
				// restarts collection only when it does not.
				TNAT_INTERNAL_Globals.setRunningServiceIntegration(initObject.getIfFromService());

				// A validation that did not come from initialization, with no earlier failure,
				// only restarts a running SDK. A failure here marks previousFail, uninitializes
				// and stops everything, and reports false to the host.
				if (!initObject.isFromCreate() && !previousFail) {
					if (initObject.wasSuccessFull()) {
						if (!TNAT_INTERNAL_Globals.isRunningServiceIntegration()) {
							start(false);
						}
					} else {
						previousFail = true;
						uninitializeSDK();
						stop();
						sendInitializationCompleteBroadcast(context, initObject.wasSuccessFull());
					}
				} else if (initObject.isFromCreate() || previousFail) {
					if (initObject.wasSuccessFull()) {
						previousFail = false;

						/**
						 * Check the tokens. If it was new, reset the configuration and register the device for push again.
						 */
						if (TNAT_SDK.isInitialized()) {
							// Already initialized: only a key that differs from the stored one, or
							// no stored key, forces a fresh configuration and a new push
							// registration. The return after the broadcast skips
							// registerSDKInApplication below.
							if (oldToken == null || !oldToken.equals(currentToken)) {
								TNAT_INTERNAL_Globals.setUpdateManager(null);
								TNAT_SDK_ConfigurationContainer.setUpNATConfiguration(TNAT_INTERNAL_Globals.getContext(), true, false);
								TUPushFactory.getATuPush(context).registerDeviceWithGCM();//try to register the device again if possible
							}
							//Send a broadcast with initializtion success
							sendInitializationCompleteBroadcast(context, initObject.wasSuccessFull());
							return;
						} else {
							// First-time setup. Each step uses the previous ones: the update
							// manager before the configuration, the deployment token before
							// logging, logging before the databases. Only after all of them is the
							// SDK marked initialized and success broadcast; an exception part-way
							// leaves it uninitialized and sends no broadcast.
							TNAT_INTERNAL_Globals.setUpdateManager(UpdateManagerFactory.getAnUpdateManager(TNAT_INTERNAL_Globals.getContext()));
							if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
								TNAT_SDK_ConfigurationContainer.setUpNATConfiguration(TNAT_INTERNAL_Globals.getContext(), true, false);
							}
							if (TTQoSSDK.isInitialized() == false) {
								TTQoSSDK.initialize(context, currentToken);
							}
							// The stored token is read back from TUConfiguration preferences
							// instead of using currentToken directly.
							TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getDeploymentKey(context));
							TNAT_INTERNAL_Globals.setDBUtilities(new TUDBUtilityFunctions());

							TNAT_LISTENER_Location.setUpLocationServices();
							TNAT_LISTENER_Activity.setUpActivityServices();

							// A logging failure surfaces as an Error, which the catch (Exception)
							// at the end of this handler does not intercept.
							TNAT_SDK_Helper.setupLogging();
							TNAT_DB_UtilityFunctions.initializeDBs();
							TNAT_SDK_Helper.setUpManagers();
							TNAT_INTERNAL_Globals.setisInitialized(true);
							TUPushFactory.getATuPush(context).registerDeviceWithGCM();//try to register the device again if possible
							sendInitializationCompleteBroadcast(context, initObject.wasSuccessFull());
						}
					} else {
						previousFail = true;
						uninitializeSDK();
						stop();
						sendInitializationCompleteBroadcast(context, initObject.wasSuccessFull());
					}

					// Reached for both success and failure in this branch, except when the
					// already-initialized path returned early.
					TNAT_SDK_BackgroundCheck.registerSDKInApplication(initObject.getApplication());
				}
			} catch (Exception e) {
				// Any exception is only printed. If it happens before the unregister call, the
				// receiver stays registered for the next validation result.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reacts to the update manager's refresh broadcast. It restarts with the newly received
	 * configuration only while dynamic configuration is enabled; otherwise it only logs.
	 */
	private static BroadcastReceiver dscRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				TNAT_SDK_Logger.i(TAG, "New DSC received, sync to new prefs and restart functionality");

				if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
					TNAT_SDK_ConfigurationContainer.restartAppWithNewConfig(TNAT_INTERNAL_Globals.getContext());
				}
			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error receiving DSC", e);
			}
		}
	};

	/**
	 * The completion block from the local QoS Test. It processes the results sent from the QoS SDK
	 * and inserts the corresponding QoS data for network tests.
	 */
	private static BroadcastReceiver qoSUpdate = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				TNAT_SDK_Logger.i(TAG, "QoS results in, attempting to insert.");
				Bundle qosBundle = intent.getExtras();

				//------Recieves/Grabs info from local BroadCaster 
				boolean ThroughputTestOccurred = qosBundle.getBoolean(TTQoSSDK.getQosTestExtraHasThroughput());
				TNAT_SDK_Logger.i("NATSDK", "ReceivedData hasThroughput=" + ThroughputTestOccurred + ", at Time: " + System.currentTimeMillis());

				// Filter timestamps are kept in whole seconds, for example 1500999 ms becomes 1500
				// s.
				long timeInSeconds = System.currentTimeMillis()/1000;
				if (ThroughputTestOccurred) {
					TNAT_SDK_NetworkFilter.setLastTestTime(TNAT_INTERNAL_Globals.getContext(), timeInSeconds, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ThroughputTAG);
				} else {
					TNAT_SDK_NetworkFilter.setLastTestTime(TNAT_INTERNAL_Globals.getContext(), timeInSeconds, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG);
				}

				long QoSStartTime = qosBundle.getLong(TTQoSSDK.getQoSTestExtraStartTime());
				long QoSEndTime = qosBundle.getLong(TTQoSSDK.getQosTestExtraEndTime());

				boolean testPassed = qosBundle.getBoolean(TTQoSSDK.getQoSTestExtraPassed());

				long QoSTxBytes = qosBundle.getLong(TTQoSSDK.getQosTestEndTxByteCount());
				long QoSRxBytes = qosBundle.getLong(TTQoSSDK.getQosTestEndRxByteCount());
				long QoSTxPackets = qosBundle.getLong(TTQoSSDK.getQosTestEndTxPacketCount());
				long QoSRxPackets = qosBundle.getLong(TTQoSSDK.getQosTestEndRxPacketCount());

				// Start and end arrive in milliseconds and are truncated to seconds to match the
				// connection start timestamp compared below.
				QoSStartTime /= 1000;
				QoSEndTime /= 1000;

				double AvgJitt = qosBundle.getDouble(TTQoSSDK.getQosTestAvgJitt());
				double MaxJitt = qosBundle.getDouble(TTQoSSDK.getQosTestMaxJitt());
				double MinJitt = qosBundle.getDouble(TTQoSSDK.getQosTestMinJitt());
				double AvgLat = qosBundle.getDouble(TTQoSSDK.getQosTestAvgLat());
				double MaxLat = qosBundle.getDouble(TTQoSSDK.getQosTestMaxLat());
				double MinLat = qosBundle.getDouble(TTQoSSDK.getQosTestMinLat());
				int PacketsSent = qosBundle.getInt(TTQoSSDK.getQosTestPacketsSent());
				// Packet counts and test sizes arrive as doubles and are truncated toward zero by
				// longValue, for example 12.9 lost packets is stored as 12.
				long PacketsLost = Double.valueOf(qosBundle.getDouble(TTQoSSDK.getQosTestPacketsLost())).longValue();
				double PacketsLostPercent = qosBundle.getDouble(TTQoSSDK.getQosTestPacketLostPercent());
				long PacketsOutOfSeq = Double.valueOf(qosBundle.getDouble(TTQoSSDK.getQosTestPacketsOutOfSeq())).longValue();
				long PacketsDiscarded = Double.valueOf(qosBundle.getDouble(TTQoSSDK.getQosTestPacketsDiscarded())).longValue();
				double DiscardPercent = qosBundle.getDouble(TTQoSSDK.getQosTestPacketsDiscardPercent());
				double DlTp = qosBundle.getDouble(TTQoSSDK.getQosTestDlTp());
				double UlTp = qosBundle.getDouble(TTQoSSDK.getQosTestUlTp());
				long DLTP_TestSize = Double.valueOf(qosBundle.getDouble(TTQoSSDK.getQosTestDltpTestSize())).longValue();
				long ULTP_TestSize = Double.valueOf(qosBundle.getDouble(TTQoSSDK.getQosTestUltpTestSize())).longValue();
				int Test_Trigger = qosBundle.getInt(TTQoSSDK.getQosTestTrigger());
				// Runs before the timestamp comparison, so an empty connection table gets a row
				// first. Its result later decides whether application usage is recorded.
				boolean enteredConnData = checkIfShouldInsertConnectionInfo(QoSStartTime, false);

				/**
				 * Only insert when the QoS test started after the start timestamp of the current connection.
				 * Otherwise a connection change has likely occurred while the QoS test was running.
				 */

				if (QoSStartTime >= TNAT_DBTABLE_Connection.getStartOfConnectionTimestamp()) {

					//A connection ID of 0 or -1 falls back to the last known connection ID.
					int connID =  qosBundle.getInt(TTQoSSDK.getQosConnectionID());

					// Both 0 and -1 mean the QoS SDK had no usable connection ID.
					// returnConnectionID may insert a connection row while it resolves one.
					if (connID == -1 || connID == 0) {
						connID = returnConnectionID();		
					}


					TNAT_SDK_QoS_Result_Container qosCont = new TNAT_SDK_QoS_Result_Container(connID, ThroughputTestOccurred, QoSStartTime, QoSEndTime, testPassed, QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets, DLTP_TestSize, ULTP_TestSize, Test_Trigger, 
							AvgJitt, MaxJitt, MinJitt, AvgLat, MaxLat, MinLat, PacketsSent, PacketsLost, PacketsLostPercent, PacketsOutOfSeq, PacketsDiscarded, DiscardPercent, DlTp, UlTp);

					// Copied once, so the usage decision below uses the value present when this
					// result was handled.
					boolean closeOffApplicationData = needToCloseOffApplicationData;
					boolean inPassiveMode = TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode;
					TNAT_DB_InsertDataHelper.insertQoSData(qosCont, inPassiveMode, false);

					// Usage is skipped only when a connection row was just inserted and
					// needToCloseOffApplicationData is true. For example, enteredConnData true
					// with the flag false still inserts usage for connID.
					if ((TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) && ((!enteredConnData) || (!closeOffApplicationData))) {
						TNAT_DB_InsertDataHelper.insertAppDataUsageData(connID, false);
					}
				}

			} catch (Exception e) {

				// 190 is the code passed to TNAT_SDK_Logger.log by every error path in this class.
				TNAT_SDK_Logger.log(190, TAG, "Error in QoS Update Receiver", e);
			}
		}
	};

	/**
	 * The following routine handles the completion of the export call. Once the call has been completed,
	 * this routine will simply gather the results from the broadcast and perform the necessary operations. 
	 */
	private static BroadcastReceiver exportCompleted = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = "Export Complete broadcast received";
			TNAT_SDK_Logger.i(TAG, msg);

			/**
			 *  Update for latest export check.
			 */
			TNAT_INTERNAL_Preference.setLastExportPreference(TNAT_INTERNAL_Globals.getContext(), System.currentTimeMillis());

			// A missing extra counts as a failed export.
			boolean success = intent.getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), false);

			if(success) {
				long unixTimeStamp = System.currentTimeMillis()/1000L;
				// After a successful upload, device and connection rows are inserted again if
				// either table is now empty.
				checkIfShouldInsertDeviceInfo(unixTimeStamp, false);
				checkIfShouldInsertConnectionInfo(unixTimeStamp, false);

				//Upload Successful. Upload Logs if configuration
				if (TNAT_INTERNAL_Globals.getConfiguration().enableExportingLogsWithData) {

					// Either logger can be null if it was never initialized; each is handled on
					// its own.
					TULogger natAppLogger = TULog.getLogger("TNATAppLogs");

					if (natAppLogger != null) {

						// While collecting, logs are concluded; when stopped, they are exported
						// and cleared.
						if (TNAT_SDK.isRunning()) {			
							//Everything worked. Clean logs
							natAppLogger.concludeLogs(true);
						} else {
							natAppLogger.exportAndClearLogs(true);
						}
					}

					TULogger natSdkLogger = TULog.getLogger(TNAT_INTERNAL_Globals.SDKREPORTINGNAME_LOGS);

					if (natSdkLogger != null) {
						if (TNAT_SDK.isRunning()) {		
							//Everything worked. Clean logs
							natSdkLogger.concludeLogs(true);
						} else {
							natSdkLogger.exportAndClearLogs(true);
						}
					}
				}

				//Reset the Trigger flag preference
				TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
			}

			// Runs after every export completion. It reschedules the periodic tests with an
			// immediate forced test, and does nothing while the SDK is not running.
			resetandRestartPeriodicNetworkTests(true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport);
		}
	};

	/**
	 * The following recevier will react to connectivity changes that occured while the NAT SDK is running.
	 * Any code within here will execute any type of data collection and testing that have to be performed
	 * when there is a connecitivity change. 
	 * It primarliy controls when operations will be scheduled within the Network Operation Queue.
	 */
	private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle intentExtras = intent.getExtras();

				// Time arrives in seconds; a missing extra yields 0.
				long connectTime = intentExtras.getLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(), 0);
				int ConnType = intentExtras.getInt(TUSDKCallbacks.getConnectivityChangedType_Extra(), 0);

				TUConnectivityState connState = TUConnectivityState.fromRepNumber(ConnType);

				/**
				 * Only insert the record when it isn't the first connectivity change.
				 */
				if (!initializingConnectivityReceiver) {
					// Closes out the previous connection. The seconds value is multiplied by 1000
					// because insertPassiveTestQoSandAppData divides by 1000; for example 1500 s
					// becomes 1500000 ms.
					insertPassiveTestQoSandAppData(1000*connectTime, false, true, false, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange);
					resetApplicationBasedDeltas();
					TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(connectTime);
				}

				/**
				 * When we get to a Wi-Fi connection and an export is pending, try to export.
				 */
				if ((connState == TUConnectivityState.Wifi || connState == TUConnectivityState.WifiRoaming) && TNAT_INTERNAL_Preference.getPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext())) {
					exportDB(false);
				}

				String msg = "Connectivity Change broadcast received";
				TNAT_SDK_Logger.i(TAG, msg);

				// With connection-change tests enabled, every later change runs a scan on this
				// thread, which inserts a new connection row itself. The first broadcast only
				// makes sure the rows exist.
				if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange) {
					if (!initializingConnectivityReceiver) {
						runScan(true, connectTime, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange);
					} else {
						initializingConnectivityReceiver = false;
						checkIfShouldInsertDeviceInfo(connectTime, false);
						checkIfShouldInsertConnectionInfo(connectTime, false);
					}
				} else {
					// Without connection-change tests, later changes force a new connection row
					// directly. The first change inserts one only if the table is empty.
					boolean announceFromConnection;
					if (!initializingConnectivityReceiver) {
						announceFromConnection = true;
					} else {
						initializingConnectivityReceiver = false;
						announceFromConnection = false;
					}

					checkIfShouldInsertDeviceInfo(connectTime, false);
					checkIfShouldInsertConnectionInfo(connectTime, announceFromConnection);
				}

				// The periodic loop restarts with a fresh tick count, and no immediate test is
				// forced.
				resetandRestartPeriodicNetworkTests(false, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange);

			} catch (Exception e) {
				TNAT_SDK_Logger.log(190, TAG, "Error in Connectivity Receiver", e);
			}
		}
	};


	/**
	 * Validates if the sdk is initialized. If NAT or the QoS SDK is initialized, the other one is brought in line.
	 * If neither is initialized, a TUException is thrown.
	 * 
	 * @throws TUException 
	 */
	protected static void checkInitialization() throws TUException {

		String msg = "Initialization Check: ";
		// Only the QoS SDK is initialized: NAT adopts its context and marks itself initialized,
		// without the setup the validation receiver performs.
		if  (TTQoSSDK.isInitialized() && !TNAT_INTERNAL_Globals.isInitialized()){
			TNAT_INTERNAL_Globals.setContext(TTQoSSDK.getContext());
			TNAT_INTERNAL_Globals.setisInitialized(true);

			msg += "passed";
		}else if (TNAT_INTERNAL_Globals.isInitialized() && !TTQoSSDK.isInitialized()){
			// Only NAT is initialized: the QoS SDK is brought up with the stored deployment token.
			TTQoSSDK.initialize(TNAT_INTERNAL_Globals.getContext(),TNAT_INTERNAL_Globals.getDeploymentToken());

			msg += "passed";
		}else if(!TNAT_INTERNAL_Globals.isInitialized() && !TTQoSSDK.isInitialized()){
			// A TUException with a longer message is built and getException is called on it; the
			// exception actually thrown carries a shorter message.
			TUException test = new TUException("Initialization Exception. Please initialize the SDK.");
			test.getException();

			msg += "failed";
			throw new TUException("Initialization Exception");
		}                

		// When both SDKs are already initialized no branch runs, and the logged message ends
		// without passed or failed.
		TNAT_SDK_Logger.i(TAG, msg);

	}

	protected static void initializeRunningInMainActivity(String deploymentKey, Application application) throws TUException {
		// Host activity path: fromService false, fromCreate true, so a successful validation runs
		// the full first-time setup in the receiver.
		fullInitialize(deploymentKey, application, false, true);
	}

	protected static void initializeRunningInService(String deploymentKey, Application application) throws TUException {
		// Service path: fromCreate true as well, but the receiver records service integration, so
		// a later re-validation does not call start itself.
		fullInitialize(deploymentKey, application, true, true);
	}

	private static void fullInitialize(String deploymentKey, Application application, boolean fromService, boolean fromCreate) throws TUException {
		//If the killflag is set - SDK is finished for this device.
		//	DO NOT HAVE ANY ACTIONS TAKE PLACE AND DO NOT RUN ANY MORE
		boolean killFlag = TNAT_INTERNAL_Preference.getKillFlag(application.getApplicationContext());

		// With the kill flag set nothing happens: no receiver, no validation and no completion
		// broadcast.
		if (!killFlag) {

			TUUtilityFunctions.checkAllPermissionStrings(application.getApplicationContext(), TNAT_SDK_SystemConfiguration.getAllRequiredPermissions());

			TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false);

			//Register for the notification for the result of the "check the dkey for auth" call
			registerDKValidationCompleteReceiver(application.getApplicationContext());

			//Set the old token to perform checks against the new token
			oldToken = TUConfiguration.getValueFromPreferenceKey(application.getApplicationContext(), "DeploymentKey");

			// An expired key still inside its expiry window skips validation.
			// tokenExpiredAndNoRetry has already fully stopped the SDK in that case, and the
			// receiver stays registered with nothing sent.
			if (!tokenExpiredAndNoRetry(application.getApplicationContext())) {
				//Validate the deployment key
				TURegistration.isTokenValidNonBlocking(application, deploymentKey, fromService, fromCreate, true);
			}
		}
	}

	/**
	 * Returns true when the token has expired and its expiration time has not yet passed.
	 * In that case any SDK operations are stopped.
	 */
	protected static boolean tokenExpiredAndNoRetry(Context cont) {
		boolean shouldShutDownSDK = TURegistration.getTokenExpiredPreference(cont);

		if (shouldShutDownSDK) {

			// Once the expiry time has passed, a retry is allowed and the method returns false.
			// Otherwise it fully stops the SDK as a side effect and returns true. For example,
			// expiry 1000 s with a current time of 1000001 ms counts as passed.
			if (expirationTimePassed(cont, System.currentTimeMillis()))
			{
				shouldShutDownSDK = false;
			} else {
				shouldShutDownSDK = true;
				try {
					fullStop();
				} catch (TUException e) {
					// A failed stop is only printed; the method still reports that the SDK should
					// stay down.
					e.printStackTrace();
				}
			}
		}

		return shouldShutDownSDK;
	}

	protected static boolean expirationTimePassed(Context cont, long currentTime) {
		long expirationTime = getDKExpiryTimeInMilliseconds(cont);

		// Strictly greater, so a current time equal to the expiry counts as not passed.
		return (currentTime > expirationTime);
	}

	protected static long getDKExpiryTimeInMilliseconds(Context cont) {
		// Converts seconds to milliseconds in long arithmetic, for example 3000000000 s becomes
		// 3000000000000 ms, beyond the int range.
		return TURegistration.getDeploymentKeyExpirationTimeInSeconds(cont) * 1000L;
	}

	private static void sendInitializationCompleteBroadcast(Context cont, boolean success) {
		Intent initBroadcast = new Intent(TNAT_SDK.getInitializationCompleteAction());
		initBroadcast.putExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), success);
		// Hosts listen for this local broadcast; the extra carries whether initialization
		// succeeded.
		LocalBroadcastManager.getInstance(cont).sendBroadcast(initBroadcast);
	}

	private static void registerDKValidationCompleteReceiver(Context cont) {
		IntentFilter initBroadcast = new IntentFilter(TUSDKCallbacks.getDKValidationCompleteAction());
		LocalBroadcastManager.getInstance(cont).registerReceiver(tokenCheckCompleteReceiver, initBroadcast);
	}
	private static void unRegisterDKValidationCompleteReceiver() {
		// Uses the global context, which the receiver sets before it ever reaches this call.
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(tokenCheckCompleteReceiver);
	}

	protected static void start(boolean shouldExport) throws TUException {
		TNAT_SDK_Logger.i(TAG, "Attempting to start NAT");

		// Restarting stops first, so receivers are not registered twice and the old timers are
		// cancelled before new ones are scheduled.
		if (TNAT_INTERNAL_Globals.isRunning()) {
			stop();
		}

		//killflag should be off
		if (!TNAT_INTERNAL_Preference.getKillFlag(TNAT_INTERNAL_Globals.getContext())) {

			//Register the SDK in the application if it isn't registered yet
			if (!TNAT_INTERNAL_Globals.isRegistered()) {
				TNAT_SDK_BackgroundCheck.registerSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference());
			}

			// Marked running before any export is attempted, so exportDB queues the export on the
			// network queue instead of uploading directly.
			TNAT_INTERNAL_Globals.setRunning(true);
			TNAT_INTERNAL_Globals.setCurrentState(TUConnectivityState.Unknown);
			TNAT_INTERNAL_Globals.setDeviceIdentifier(TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext()));

			// Loads a fresh configuration.
			TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer());
			setUpReceiverListener();

			boolean isExporting = false;
			if (shouldExport) {
				// isExporting is true only when an export was actually queued.
				isExporting = exportDB(false);
			}

			TNAT_SDK_ConfigurationContainer.startDSCAutoUpdateIfEnabled();

			TNAT_LISTENER_Location.connectToLocationServices();
			TNAT_LISTENER_Activity.connectToActivityServices();

			// The return value is ignored. When the SDK version increased, the database is cleared
			// and device and connection rows are inserted again.
			updateAppOSVersionCheck(); //Checks to see if the app/sdk have updated. Resets static database data if so.
			// When an export was queued, the startup test is skipped. The export-complete receiver
			// later restarts the periodic tests with a forced test.
			if (!isExporting) {
				activitePeriodicTests(true, TNAT_SDK_TEST_TRIGGER_ENUM.OnStart);
			}
			// The export timer is scheduled last, after the listeners and the periodic tests.
			startExportTimer();
		}
	}

	private static void registerDscRefreshReceiver() {
		IntentFilter dscRefresh = new IntentFilter(UpdateManager.REFRESHBROADCASTACTION);
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(dscRefreshReceiver, dscRefresh);
	}

	private static void unregisterDSCRefreshReceiver() {
		if (dscRefreshReceiver != null) {
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(dscRefreshReceiver);
		}
	}

	/**
	 * Used once during first-time setup. Both managers are cached in globals, so repeated calls
	 * keep the existing instances.
	 */
	private static void setUpManagers() {
		TNAT_SDK_Logger.i(TAG, "Setting NAT Managers");

		enableWifiManager();
		enableTelephonyManager();
	}

	/**
	 * Receivers are registered before the phone listener starts.
	 */
	private static void setUpReceiverListener() throws TUException{
		TNAT_SDK_Logger.i(TAG, "Setting up receivers and listeners");
		registerReceivers();
		setUpTelephonyManger();
	}

	private static void registerExportCompleteReceiver() {
		TNAT_SDK_Logger.i(TAG, "register Export Complete Receiver");
		IntentFilter exportResultsIn = new IntentFilter(TUSDKCallbacks.getExportComplete_Action());
		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(exportCompleted, exportResultsIn);
	}

	public static void unRegisterExportCompleteReceiver() {
		if (exportCompleted != null) {
			TNAT_SDK_Logger.i(TAG, "unregister Export Complete Receiver");
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(exportCompleted);
		}
	}

	private static void registerReceivers() {
		try{
			TNAT_SDK_Logger.i(TAG, "register receivers ");

			IntentFilter NewQoSUpdatesIn = new IntentFilter(TTQoSSDK.getQoSTestAction());
			// QoS results, export completion, connectivity and configuration refresh use the local
			// broadcast manager; Wi-Fi scan results use a regular context registration.
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(qoSUpdate, NewQoSUpdatesIn);

			registerExportCompleteReceiver();

			// Wi-Fi scan results are registered only when the configuration asks for them;
			// stopReceivers checks the same flag before unregistering.
			if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans) {
				IntentFilter WifiScanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				TNAT_INTERNAL_Globals.getContext().registerReceiver(TNAT_INTERNAL_Globals.getWifireceiver(), WifiScanFilter);
			}

			TUDeviceBatteryReceiver.setUpDeviceBatteryReceiver(TNAT_INTERNAL_Globals.getContext());
			TUConnectivityReceiver.setUpConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());

			IntentFilter connectivityReceiverFilter = new IntentFilter(TUSDKCallbacks.getConnectivityChanged_Action());
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(connectivityReceiver, connectivityReceiverFilter);

			registerDscRefreshReceiver();

			// Reached only if every registration above succeeded; an exception leaves the flag
			// false, and the catch only logs it.
			receiversRegistered = true;

		} catch (Exception e) {
			TNAT_SDK_Logger.log(190,
					TAG,
					"Error in registerReceivers()",
					e);
		}
	}

	private static void setUpTelephonyManger() {
		TNAT_SDK_Logger.i(TAG, "setup Telephony manager  ");

		enableTelephonyManager();
		// The telephony manager must be enabled before the phone listener starts.
		TNAT_INTERNAL_Globals.getPhoneListener().startUpTelephoneManager();
	}

	private static void enableTelephonyManager() {
		// Created once through TU_PhoneStateListener and cached in globals; later calls reuse it.
		if (TNAT_INTERNAL_Globals.getTelephonyManager() == null) {
			TNAT_SDK_Logger.i(TAG, "enable  Telephony manager  ");

			TU_PhoneStateListener.enableTelephonyManager(TNAT_INTERNAL_Globals.getContext());
			TNAT_INTERNAL_Globals.setTelephonyManager(TU_PhoneStateListener.getTelephonyManager());
		}
	}

	private static void enableWifiManager() {
		if (TNAT_INTERNAL_Globals.getWifiManager() == null) {
			TNAT_SDK_Logger.i(TAG, "enable  wifi  manager  ");

			// The system Wi-Fi service is looked up once and cached in globals.
			TNAT_INTERNAL_Globals.setWifiManager((WifiManager)TNAT_INTERNAL_Globals.getContext().getSystemService(Context.WIFI_SERVICE));
		}
	}

	protected static void setupLogging() {
		try {
			// Reads the context and deployment token from globals, so it must run after the
			// validation receiver has stored both.
			Context contextIn = TNAT_INTERNAL_Globals.getContext();
			String deploymentKeyIn = TNAT_INTERNAL_Globals.getDeploymentToken();
			String sdkReportingNameIn = TNAT_INTERNAL_Globals.SDKREPORTINGNAME_LOGS;
			String sdkVerIn = TNAT_SDK_SystemConfiguration.getSDKVersion();
			String dbVerIn = String.valueOf(TNAT_SDK_SystemConfiguration.getDatabaseVersion()); 
			TULoggerConfig initWith = new TULoggerConfig(contextIn, deploymentKeyIn, sdkReportingNameIn, sdkVerIn, dbVerIn, TNAT_INTERNAL_Globals.getLocListener());
			TNAT_SDK_Logger.setLogger(TULog.init(initWith));	

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure becomes an Error, which ends initialization instead of being logged.
			throw new Error("Logging initialization failure.");

		}
	}

	/**
	 * Wraps a processConnection call with its throughput flag, connection time and trigger; it is
	 * run directly, never handed to another thread here.
	 */
	private static class RunAppropriateScan  implements Runnable {
		private boolean tp = false;
		private long connTime = 0;
		private TNAT_SDK_TEST_TRIGGER_ENUM trig;

		RunAppropriateScan(boolean doThroughputTest, long ConnectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
			tp = doThroughputTest;
			connTime = ConnectTime;
			trig = trigger;
		}

		@Override
		public void run() {
			processConnection(tp, connTime, trig);
		}
	};

	protected static synchronized void runScan(boolean doTP, long connectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger)
	{
		// run() executes on the caller's thread, which is the timer thread or the receiver's
		// thread. The static synchronized lock serializes it with the other synchronized helpers.
		new RunAppropriateScan(doTP, connectTime, trigger).run();
	}

	private static void startExportTimer() {
		if (TNAT_INTERNAL_Globals.getConfiguration().exportTimerEnabled) {
			TNAT_SDK_Logger.i(TAG, "start export timer   ");

			// Minutes to milliseconds, for example an exportFrequency of 60 gives 3600000 ms. The
			// first run comes one full period after scheduling.
			int delay = (1000 * 60) * TNAT_INTERNAL_Globals.getConfiguration().exportFrequency;

			// scheduleAtFixedRate on the global export timer. resetExportTimer swaps in a new
			// Timer because a cancelled java.util.Timer cannot accept new tasks.
			TNAT_INTERNAL_Globals.getExportTimer().scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try{
						exportDB(false);

					} catch (TUException e) {

					} catch (Exception e) {
						TNAT_SDK_Logger.e(TAG, "Error starting Export Timer", e);
					}
				}
			}, delay, delay);
		}
	}

	private static void activeScan(final boolean shouldDoTPTest, final boolean shouldDoSRTest) {
		// Ticks every 1000 ms, starting at once, so the configured frequencies count seconds. With
		// throughput every 60 and server response every 10: tick 0 runs throughput, ticks 10 to 50
		// run server response, and tick 60 runs throughput again.
		TNAT_INTERNAL_Globals.getNetworkTestTimer().scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// Wraps to 0 before the increment can overflow the int.
					if (timerIterationCounter == Integer.MAX_VALUE-1) {
						timerIterationCounter = 0;
					}

					if (shouldDoTPTest) {
						// Throughput takes precedence: server response runs only on ticks that are
						// not a throughput tick. A frequency of 0 makes the modulo throw; the
						// catch logs it and the counter is not incremented.
						if ((timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency == 0)) {
							runScan(true, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer);
						} else if (shouldDoSRTest && ((timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency == 0))) {
							runScan(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
						}
					} else if (shouldDoSRTest && ((timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency == 0))) {
						runScan(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
					}

					timerIterationCounter++;

				} catch (Exception e) {
					String error = "Error inside data collection loop";
					TNAT_SDK_Logger.e(TAG, error, e);
				}
			}
		}, 0, 1000);
	}

	private static void resetandRestartPeriodicNetworkTests(boolean testOnStart, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		try {
			// Only a running SDK gets its loop rebuilt. The counter returns to 0, so a rebuilt
			// loop with throughput enabled runs a throughput test on its first tick.
			if (TNAT_INTERNAL_Globals.isRunning()) {
				TNAT_SDK_Logger.i(TAG, "Resetting timers and execution loop. Likely from connection change.");
				resetPeriodicNetworkTestTimers();

				activitePeriodicTests(testOnStart, trigger);
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190,
					TAG,
					"Error in resetandRestart()",
					e);
		}
	}

	private static void activitePeriodicTests(boolean forceTest, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		boolean TP = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicThroughputTest;
		boolean SR = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicServerResponse;

		if (TP || SR) {
			activeScan(TP, SR);
			// With periodic throughput on, tick 0 already runs one, so only a server-response-only
			// loop needs the extra forced throughput test here.
			if (!TP && forceTest) {
				runScan(true, 0, trigger); //the periodic loop won't run a throughput test, so run one now
			}
		} else if (forceTest) {
			// With neither periodic test enabled no timer is scheduled, and a forced request runs
			// one throughput test on the caller's thread.
			runScan(true, 0, trigger);
		}
	}

	private static void resetPeriodicNetworkTestTimers() {
		timerIterationCounter = 0;
		resetNetworkTestTimer();
	}

	private static void resetNetworkTestTimer() {
		// Replaced with a new Timer because a cancelled java.util.Timer cannot schedule again.
		if (TNAT_INTERNAL_Globals.getNetworkTestTimer() != null) {
			TNAT_INTERNAL_Globals.getNetworkTestTimer().cancel();
			TNAT_INTERNAL_Globals.getNetworkTestTimer().purge();
			TNAT_INTERNAL_Globals.setNetworkTestTimer(new Timer());
		}
	}

	private static void resetExportTimer() {
		if (TNAT_INTERNAL_Globals.getExportTimer() != null) {
			TNAT_INTERNAL_Globals.getExportTimer().cancel();
			TNAT_INTERNAL_Globals.getExportTimer().purge();
			TNAT_INTERNAL_Globals.setExportTimer(new Timer());
		}
	}

	protected static synchronized void processConnection(boolean DoTpTest, long ConnectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		TNAT_SDK_Logger.i("Processing Connection", "Do TP: "+ DoTpTest + ", Trigger: "+ trigger.toString());
		try {
			TNAT_SDK_Logger.i(TAG, "Processing the current connection");

			//Collection only proceeds when the database size-limit check passes.
			if (TUDBUtilityFunctions.checkFileSizeLimitReached(TNAT_INTERNAL_Globals.getContext(), TNAT_DB_Tables.DATABASE_NAME, TNAT_INTERNAL_Globals.getDBUtilities())) {
				long unixTimeStamp = System.currentTimeMillis()/1000L;
				// A connect time of 0, as sent by the timer-driven scans, is replaced by the
				// current time in seconds.
				if (ConnectTime == 0) {
					ConnectTime = unixTimeStamp;
				}

				checkIfShouldInsertDeviceInfo(unixTimeStamp, false);

				// Only a ConnectionChange trigger forces a new connection row; other triggers
				// insert one only when the table is empty.
				boolean FromConnectionChange = trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange);

				checkIfShouldInsertConnectionInfo(ConnectTime, FromConnectionChange); //check to see if we should insert connection data

				// A new insert helper is created for each call and passed to the test routines.
				runActualQosTests(new TNAT_DB_InsertDataHelper(), DoTpTest, trigger);

				//Information for logging
				String msg;
				if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
					msg = "Wifi AP";
				} else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
					msg = "Mobile AP";
				} else {
					msg = "Unknown Connection";
				}
				msg += " : connection processed";
				TNAT_SDK_Logger.i(TAG, msg);
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.log(190,
					TAG,
					"Error in processConnection()"+e.getMessage(),
					e);
		}
	}

	protected static synchronized void checkIfShouldInsertDeviceInfo(long timeStamp, boolean forceNewRow) {
		TNAT_SDK_Logger.i(TAG, "check if should insert device info   ");
		// Inserts only when the device table is empty or forceNewRow is set; every call in this
		// class passes false.
		if (TNAT_DB_UtilityFunctions.isDeviceDBEmpty(TNAT_INTERNAL_Globals.getContext()) || forceNewRow) {
			String devID = TNAT_INTERNAL_Globals.getDeviceID();

			// An empty or null cached device ID is fetched again, so the inserted row has an
			// identifier.
			if (devID == null || devID.equals("")) {
				TNAT_INTERNAL_Globals.setDeviceIdentifier(TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext()));
			}

			TNAT_DB_InsertDataHelper.insertDeviceData(TNAT_INTERNAL_Globals.getDeviceID(), timeStamp);
		}
	}

	protected static synchronized boolean checkIfShouldInsertConnectionInfo(long unixTimeStamp, boolean FromConnectionChange) {

		TNAT_SDK_Logger.i(TAG, "check if should insert connection  info FromConnectionChange   "+ FromConnectionChange);

		boolean isInserting = false;

		// A row is inserted on every connection change, and otherwise only into an empty table.
		// The boolean result lets callers know a new connection was just started.
		if (FromConnectionChange || TNAT_DB_UtilityFunctions.isConnectionDBEmpty(TNAT_INTERNAL_Globals.getContext())) {
			isInserting = true;

			TNAT_INTERNAL_Globals.setConnectionContainer(
					TNAT_DB_InsertDataHelper.insertConnectionDataToObject(unixTimeStamp));

			//Get rid of any pending QoS Tests/Other tasks that may have been requested. It's an old connection now.
			TUNetworkQueue_Controller.stopQueueExecutions();
			// Queued and running tests are halted before the new row is written, so their results
			// cannot be attributed to the new connection.
			TTQoSSDK.stopThroughputAndServerResponseTests();

			//Remove any queued throughput and server response tests.
			TUNetworkQueue_Controller.removeAnyOldValuesFromQueue(TUNetworkQueue_Controller.ThroughputTestTag);
			TUNetworkQueue_Controller.removeAnyOldValuesFromQueue(TUNetworkQueue_Controller.ServerResponseTestTag);

			//Spread out the data collection across connection boundries. This way each QoSTest Collected has its own
			// unique/accurate data usage.
			resetApplicationBasedDeltas(); // resets the Rx/Tx counts

			TNAT_DB_InsertDataHelper.insertConnectionData(TNAT_INTERNAL_Globals.getConnectionContainer(), unixTimeStamp);


			//Resume the tests after inserting the connection.
			TTQoSSDK.startThroughputAndServerResponseTests();

			/**
			 * Resume the TUNetworkQueue_Controller, undoing stopQueueExecutions().
			 */
			TUNetworkQueue_Controller.startQueueExecutions();
		}

		return isInserting;
	}

	private static void runActualQosTests(TNAT_DB_InsertDataHelper insertInto, boolean DoTpTest, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		boolean wifiConnected = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
		boolean mobileConnected = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());

		boolean inPassiveMode = TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode;
		TNAT_SDK_Logger.i(TAG, "run actual QOS tests: "
				+" inPassiveMode "+inPassiveMode
				+ "Trigger: "+ trigger.toString()
				+ " Do TP: " + DoTpTest);

		// Passive mode never requests active tests; it only records a passive row.
		if (!inPassiveMode) {
			if (wifiConnected) {
				// On Wi-Fi the requested test always runs, whatever the trigger.
				insertInto.RequestQoSData(DoTpTest, trigger.getValue());
			} else if (mobileConnected) {
				//On cellular, connection and location triggered tests only run if their flag is set.

				if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)) {
					if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange) {
						runMobileTest(insertInto, DoTpTest, trigger);
					}
				} else if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
					if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnLocationChange) {
						runMobileTest(insertInto, DoTpTest, trigger);
					}
				} else {
					runMobileTest(insertInto, DoTpTest, trigger);
				}

			} else {
				//Neither Wi-Fi nor mobile: record a passive row.
				insertPassiveTestQoSandAppData(System.currentTimeMillis(), false, false, false, trigger);
			}
		} else {
			insertPassiveTestQoSandAppData(System.currentTimeMillis(), false, false, false, trigger);
		}
	}

	private static boolean runMobileTest(TNAT_DB_InsertDataHelper insertInto, boolean doTP, TNAT_SDK_TEST_TRIGGER_ENUM Trigger) {

		boolean success = false;

		TNAT_SDK_Logger.i(TAG, "run mobile test  doTP  "+ doTP);
		// A throughput request with cellular throughput disabled falls back to a server response
		// test when that is allowed. The caller ignores the returned success flag.
		if (TNAT_INTERNAL_Globals.getConfiguration().enableThroughputTestOverCellular && doTP) {
			success = insertInto.RequestQoSData(true, Trigger.getValue());
		} else if (TNAT_INTERNAL_Globals.getConfiguration().enableServerResponseTestOverCellular) {
			success = insertInto.RequestQoSData(false, Trigger.getValue());
		} else {
			//No cellular test allowed: record a passive row.
			insertPassiveTestQoSandAppData(System.currentTimeMillis(), false, false, false, Trigger);
		}

		return success;
	}


	/**
	 * Inserts a passive QoS row, and the application data usage if enabled in the config,
	 * when the passive network test filter allows it.
	 */
	protected static void insertPassiveTestQoSandAppData(long currentTimeInMillis, boolean TPOccurred, boolean testPassed, boolean shouldBlock, TNAT_SDK_TEST_TRIGGER_ENUM trig) {
		TNAT_SDK_Logger.i(TAG, "insert QOS and app data usage+ testPassed "+ testPassed + " about to input passive row if able");

		if (TNAT_SDK_NetworkFilter.passesNetworkTestFilter(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG)) {
			// The caller passes milliseconds; the row stores whole seconds as both start and end.
			long currentTimeInSeconds = currentTimeInMillis/1000;
			// TrafficStats totals are device-wide counts since boot, not per-test deltas.
			long QoSTxBytes = TrafficStats.getTotalTxBytes();
			long QoSRxBytes = TrafficStats.getTotalRxBytes();
			long QoSTxPackets = TrafficStats.getTotalTxPackets();
			long QoSRxPackets = TrafficStats.getTotalRxPackets();

			int conndata = returnConnectionID();

			TNAT_SDK_QoS_Result_Container qosCont = new TNAT_SDK_QoS_Result_Container(conndata, TPOccurred, currentTimeInSeconds, currentTimeInSeconds, 
					testPassed, QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets, trig.getValue());

			// Passes true for the passive-mode argument regardless of the configuration;
			// shouldBlock comes from the caller.
			TNAT_DB_InsertDataHelper.insertQoSData(qosCont, true, shouldBlock);

			if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) {
				TNAT_DB_InsertDataHelper.insertAppDataUsageData(conndata, shouldBlock);
			}

			// The filter's passive timestamp is updated only when a row was written, so the next
			// passive row is gated from this time.
			TNAT_SDK_NetworkFilter.setLastTestTime(TNAT_INTERNAL_Globals.getContext(), currentTimeInSeconds, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG);
		}
	}

	private static synchronized int returnConnectionID () {

		// May insert a connection row when the table is empty, so the ID below reflects it.
		boolean isInserting = checkIfShouldInsertConnectionInfo(System.currentTimeMillis()/1000, false);

		int conndata = TNAT_INTERNAL_Globals.getLastKnownConnectionId();
		int connectionIdFromDB = TNAT_DBTABLE_Connection.getLastConnectionID();

		if (conndata != connectionIdFromDB) {
			TNAT_SDK_Logger.i(TAG, "LastKnown ConnID returned: " + conndata + ". Last connID from db returned: " + connectionIdFromDB);
		}

		// Resolution order: no ID anywhere gives -1, a just-inserted row gives 1, and a database
		// ID of 0 or -1 keeps the last known ID. Otherwise the database ID wins, for example last
		// known 5 and database 7 gives 7.
		if (conndata == -1 && connectionIdFromDB == -1 && !isInserting) {
			conndata = -1;
		} else if (isInserting) {
			conndata = 1;
		} else if (connectionIdFromDB == -1 || connectionIdFromDB == 0) {
			conndata = conndata;
		} else {
			conndata = connectionIdFromDB;
		}

		return conndata;
	}

	private static boolean updateAppOSVersionCheck() {
		TNAT_SDK_Logger.i(TAG, "Checking to see if app version has updated.");

		boolean returnResult = false;

		String currentSDKVersion = TNAT_SDK_SystemConfiguration.getSDKVersion();
		String userPreferenceSDKVersion = TNAT_INTERNAL_Preference.getSDKVersionPreference(TNAT_INTERNAL_Globals.getContext());

		// Only an increased version string triggers the reset. An equal or lower version leaves
		// the database and the stored version unchanged.
		boolean newVersionUpdate = TUUtilityFunctions.versionStringIncreased(currentSDKVersion, userPreferenceSDKVersion);

		if(newVersionUpdate) {
			// Clearing runs before the new version is stored, so a failed clear leaves the old
			// version in place and the clear is tried again on the next start.
			clearLogs();
			TNAT_SDK_Logger.d(TAG, "Updating app version.");
			TNAT_INTERNAL_Preference.setSDKVersionPreference(TNAT_INTERNAL_Globals.getContext(), currentSDKVersion);
			returnResult = true;
		}

		return returnResult;
	}

	/**
	 * Unregisters the SDK from the application and stops it.
	 * 
	 * @throws TUException 
	 */
	public static void fullStop() throws TUException {
		// Removed from the application first, then stopped.
		TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference());
		stop();
	}

	protected static void stop() {
		try {
			TNAT_SDK_Logger.i(TAG, "Attempting to stop NAT");

			// Cleared first, so a timer still firing before cancellation exports directly instead
			// of queueing onto a stopping SDK.
			TNAT_INTERNAL_Globals.setRunning(false);
			// The next start treats its first connectivity broadcast as the initial one again.
			initializingConnectivityReceiver = true;

			stopReceivers();
			stopListeners();
			resetPeriodicNetworkTestTimers();
			resetExportTimer();
			TNAT_INTERNAL_Globals.setCurrentState(TUConnectivityState.Unknown);

			long time = System.currentTimeMillis() / 1000;
			// Connection end timestamps are updated, in seconds, only when some connection exists.
			if (TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext()) != TUConnectivityState.None) {
				TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(time);
			}

			TNAT_SDK_ConfigurationContainer.stopDSCAutoUpdate();

		} catch (Exception e) {
			// Any failure is logged as a warning without the exception, and stop() returns
			// normally.
			TNAT_SDK_Logger.w(TAG, "Error in stop(): ");
		}
	}


	private static void stopListeners() {
		try {
			TNAT_SDK_Logger.i(TAG, "stop listener ");

			// Location and activity services are removed only when a telephony manager was set up.
			if (TNAT_INTERNAL_Globals.getTelephonyManager() != null) {
				TNAT_INTERNAL_Globals.getTelephonyManager().listen(TNAT_INTERNAL_Globals.getPhoneListener(), PhoneStateListener.LISTEN_NONE);
				TNAT_LISTENER_Location.removeLocationServices();
				TNAT_LISTENER_Activity.removeActivityServices();	
			}
		} catch (Exception e) {
			String error = "Error stopping listeners";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
	}

	private static void stopReceivers() {
		try {
			if (receiversRegistered) {
				TNAT_SDK_Logger.i(TAG, "stop receivers  ");
				if (qoSUpdate != null) {
					LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(qoSUpdate);
				}

				unRegisterExportCompleteReceiver();

				// Unregisters the Wi-Fi scan receiver under the same configuration flag used to
				// register it.
				if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans && TNAT_INTERNAL_Globals.getWifireceiver() != null) {
					TNAT_INTERNAL_Globals.getContext().unregisterReceiver(TNAT_INTERNAL_Globals.getWifireceiver());
				}

				TUDeviceBatteryReceiver.removeDeviceBatteryReceiver(TNAT_INTERNAL_Globals.getContext());
				TUConnectivityReceiver.removeConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());

				if(connectivityReceiver != null) {
					LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(connectivityReceiver);
				}

				unregisterDSCRefreshReceiver();

				receiversRegistered = false;
			}

		} catch (Exception e) {
			String error = "Error stopping receivers";
			TNAT_SDK_Logger.w(TAG, error);
		}
	}

	protected static synchronized boolean shouldExport(boolean force) {
		boolean performExport = false;

		boolean validateExport = validateExportFrequencyConstraints();

		// Without force, the frequency gate must pass first. force skips only that gate; the
		// database and network checks below still apply.
		if (validateExport || force) {
			int isEmpty = TUDBUtilityFunctions.isDbEmpty(TNAT_INTERNAL_Globals.getDbInstance());
			boolean isDevDBEmpty = TNAT_DB_UtilityFunctions.isDeviceDBEmpty(TNAT_INTERNAL_Globals.getContext());
			String msg = "TriggerDBExport Started";
			TNAT_SDK_Logger.i(TAG, msg);
			boolean isWifi = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
			boolean isMobile = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());

			TNAT_SDK_Logger.i(TAG + " exportDb()", "isEmpty" +
					String.valueOf(isEmpty) + ", Wifi: " + String.valueOf(isWifi) + ", Mobile: " + String.valueOf(isMobile));

			// isDbEmpty returns a code: 0 when there is data, 1 for an empty database, 2 for a
			// failed check, as the log messages state. Any other value leaves performExport false.
			switch(isEmpty) {
			case 0:
				// An empty device table blocks export entirely, and no pending flag is set.
				if (isDevDBEmpty) {
					break;
				}

				//Even if the code executes while it is already waiting to perform some exportation, setting
				//the preference will just override the existing preference
				TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), true);

				if (isDevDBEmpty) {
					break;
				}

				// Wi-Fi needs exportOnWifi and cellular needs exportOnCellular. For example, on
				// cellular with exportOnCellular false the export is refused but stays pending.
				if (isWifi && TNAT_INTERNAL_Globals.getConfiguration().exportOnWifi) {
					performExport = true;
				} else if (isMobile && TNAT_INTERNAL_Globals.getConfiguration().exportOnCellular) {
					performExport = true;
				} else {
					msg = "Export failed. Need to connect to Wi-Fi to export data.";
					TNAT_SDK_Logger.i(TAG + " exportDb() case 0", msg );
				}

				break;
			case 1:
				msg = "No need to export DB is empty";
				TNAT_SDK_Logger.i(TAG + " exportDb() case 1", msg); // Do nothing DBisEmpty
				break;

			case 2:
				msg = "Export has failed.";
				TNAT_SDK_Logger.i(TAG + " exportDb() case 2", msg);
				break;
			}	

		} 

		return performExport;
	}

	protected static boolean validateExportFrequencyConstraints() {
		long lastExportTime = TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext());
		// Milliseconds since the last export-complete stamp, compared with the export period
		// scaled by a buffer multiplier.
		long timeDuration = System.currentTimeMillis()-lastExportTime;
		long delayInMilliseconds = (1000 * 60) * TNAT_INTERNAL_Globals.getConfiguration().exportFrequency;
		// For example, a 60-minute frequency gives 3600000 ms; with a multiplier of 0.9 the gate
		// opens 3240000 ms after the last export.
		double delayWithPercentBuffer = delayInMilliseconds * TNAT_SDK_StaticDefaultValues.getMultiplierForDataExportBuffer();
		return timeDuration >= delayWithPercentBuffer;
	}

	protected static synchronized boolean exportDB(boolean force) throws TUException {

		boolean exportCalled = false;

		try {
			if (shouldExport(force)) {
				TNAT_SDK_Logger.i(TAG+"exportDb()", "performExport: true");

				long CurrentUnixTS = (System.currentTimeMillis()/1000);

				// Device upload time and connection end timestamps are stamped in seconds before
				// the data leaves.
				TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(CurrentUnixTS);
				TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(CurrentUnixTS);

				TNAT_SDK_Logger.i(TAG+"exportDb()", "Calling TUExport now");
				// A running SDK queues the export on the network queue. Otherwise a passive row is
				// written with blocking set and the database is uploaded right away.
				if (TNAT_INTERNAL_Globals.isRunning()) {
					TNAT_SDK_Logger.i(TAG, 
							"Adding to Queue: Export Database at time: "
									+ System.currentTimeMillis());
					TNAT_SDK_ExportHelper exportRunnable = new TNAT_SDK_ExportHelper(force);
					TUNetworkQueue_Controller.addToEndOfQueue(
							exportRunnable, 
							TUNetworkQueue_Controller.ExportDBDataTag);
				} else {
					insertPassiveTestQoSandAppData(System.currentTimeMillis(),
							false, true, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport);
					TUExportDB.exportDatabase(
							TNAT_INTERNAL_Globals.getContext(),
							TNAT_DB_Tables.DATABASE_NAME,
							TNAT_INTERNAL_Globals.getDbInstance(),
							TNAT_INTERNAL_Globals.getDeploymentToken(),
							"",
							false);
				}

				TNAT_SDK_Logger.i(TAG+"exportDb()", "Called TUExport");

				// True means an export was queued or started, not that it succeeded; the result
				// arrives through the export-complete broadcast.
				exportCalled = true;
			} else {
				TNAT_SDK_Logger.i(TAG+"exportDb()", "Export request was rejected");
			}
		} catch (Exception e) {
			// Exceptions are logged, and the method returns false unless the export call had
			// already returned.
			TNAT_SDK_Logger.e(TAG+"exportDb()", 
					"Something happened", e);
		}

		return exportCalled;
	}

	protected static boolean checkDeviceIDisProper() {
		String getDevIDFromDB = TNAT_DBTABLE_Device.getDeviceIDFromDB();

		boolean isProper;

		//Check database for the identifier. If it does not exist, try to get it
		if (getDevIDFromDB == null || getDevIDFromDB.equals("")) {
			String newDeviceID = TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext());
			isProper = TNAT_DBTABLE_Device.updateDeviceID(newDeviceID);

			if (isProper) {
				TNAT_INTERNAL_Globals.setDeviceIdentifier(newDeviceID);
			}

		} else {
			// An ID already in the database is accepted as is, without being compared to the
			// device's current ID.
			isProper = true;
		}

		return isProper;
	}

	protected static void resetApplicationBasedDeltas() {
		TNAT_SDK_Logger.i(TAG, "  reset Application Based Deltas  ");

		TUApplicationDataUsage.resetActivityTracking();
		// Tracking is reset and then read at once, so later usage is measured from this point.
		TUApplicationDataUsage.getActivityInformation(TNAT_INTERNAL_Globals.getContext());
	}

	public static void clearLogs() {
		TNAT_SDK_Logger.i(TAG, "   clear logs   ");
		// After clearing, the device and connection checks insert rows stamped with the current
		// time if the clear left those tables empty.
		TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true, false);
		long unixTimeStamp = System.currentTimeMillis()/1000L;
		checkIfShouldInsertDeviceInfo(unixTimeStamp, false);
		checkIfShouldInsertConnectionInfo(unixTimeStamp, false);
		resetApplicationBasedDeltas();
	}

	public static void resumeOperations(Context mainApplicationContext, String deploymentKey) throws TUException {
		TNAT_SDK_Logger.i(TAG, "resuming an activity with resumeOperations Method  ");

		//Only resume if the app was flagged as being in the background
		if (TNAT_SDK_BackgroundCheck.isAppinBackgroundFlagSet()) {
			TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false);
			boolean isInitialized = false;

			try {
				checkInitialization();
				isInitialized = true;
			} catch (TUException e) {

			}

			if (!isInitialized) {
				// Not initialized: full initialization with fromCreate true, reusing the recorded
				// service-integration mode.
				fullInitialize(deploymentKey, TNAT_INTERNAL_Globals.getApplicationReference(), TNAT_INTERNAL_Globals.isRunningServiceIntegration(), true);
			} else if (!tokenExpiredAndNoRetry(TNAT_INTERNAL_Globals.getContext())) {
				// Initialized with a usable key: validation runs again with fromCreate false.
				// Unless an earlier failure is recorded, the receiver then only restarts
				// collection, or shuts it down on failure.
				registerDKValidationCompleteReceiver(mainApplicationContext);
				//This will handle the re-initialization
				TURegistration.isTokenValidNonBlocking(TNAT_INTERNAL_Globals.getApplicationReference(), deploymentKey, TNAT_INTERNAL_Globals.isRunningServiceIntegration(), false, true);
			} else {
				// Expired key inside its window: tokenExpiredAndNoRetry has already fully stopped
				// the SDK, and the host receives a failed initialization broadcast.
				uninitializeSDK();
				stop();
				sendInitializationCompleteBroadcast(mainApplicationContext, false);	
			}
		}
	}

	/**
	 * Uninitializes the QoS SDK and marks NAT as no longer initialized.
	 */
	protected static void uninitializeSDK() {
		// Only the QoS SDK is uninitialized here and NAT's flag cleared; receivers and timers stay
		// until stop() runs.
		TTQoSSDK.unInitializeSDK();
		TNAT_INTERNAL_Globals.setisInitialized(false);

	}

	/**
	 * Check the SDK registration status.
	 * 
	 * @throws TUException if the device is not registered
	 */
	public static void checkRegistration() throws TUException {

		// Throws whenever the globals do not report the SDK as registered; start() performs that
		// registration when it is missing.
		if (!TNAT_INTERNAL_Globals.isRegistered()) {
			throw new TUException("This device is currently not registered. Please register the SDK using the API call provided to continue.");
		}
	}

}
