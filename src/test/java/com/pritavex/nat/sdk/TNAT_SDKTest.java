package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.logger.TULog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.BackendServer;

/**
 * Tests of the NAT SDK under Robolectric against local test servers. The SDK is driven through
 * static calls, so every test starts from the servers set up here.
 */
@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		// The backend handle is kept so tests can inspect the deployment key checks it received.
		backend = NatTestSupport.useTestServers();
	}

	@After
	public void tearDown() throws Exception {
		// The static SDK state is reset so one test's initialization or running state does not
		// carry into the next.
		NatTestSupport.reset();
		NatTestSupport.stopTestServers();
	}

	@Test
	public void initializationIsRefusedWithoutAValidDeploymentKey() throws Exception {
		// Both starting and reading device information must throw before any initialization.
		try {
			TNAT_SDK.start();
			fail("start before initialization");
		} catch (TUException expected) {
		}
		try {
			TNAT_SDK.getIdentifier();
			fail("device information before initialization");
		} catch (TUException expected) {
		}

		// Recording begins before initializing so the completion broadcast cannot be missed.
		final List<Intent> completions = NatTestSupport.record(TNAT_SDK.getInitializationCompleteAction());
		TNAT_SDK.initializeRunningInForeground(NatTestSupport.KEY, NatTestSupport.app());
		// Each initialization path must broadcast exactly one completion, waiting up to 30 seconds
		// each.
		assertTrue(NatTestSupport.await(() -> completions.size() == 1, 30000));
		TNAT_SDK.initializeRunningInService(NatTestSupport.KEY, NatTestSupport.app());
		assertTrue(NatTestSupport.await(() -> completions.size() == 2, 30000));

		for (Intent completion : completions) {
			// The default is true, so an intent without the extra fails. Each completion must
			// carry an explicit false.
			assertFalse(completion.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), true));
		}
		assertFalse(TNAT_SDK.isInitialized());
		assertFalse(TTQoSSDK.isInitialized());
		// The refusal must come after a real key check, so at least one check reached the backend.
		assertFalse(backend.tokenChecks().isEmpty());
	}

	@Test
	public void initializationBehindThePassedCheckSetsUpTheSdk() throws Exception {
		List<Intent> completions = NatTestSupport.initializeBehindCheck();

		assertTrue(TNAT_SDK.isInitialized());
		assertEquals(1, completions.size());
		// The default is false here, so only an explicit true passes.
		assertTrue(completions.get(0).getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), false));
		assertTrue(NatTestSupport.app().getDatabasePath("TNData").exists());
		assertTrue(TTQoSSDK.isInitialized());
		assertNotNull(TULog.getLogger("TNATLogs"));
		assertTrue(TNAT_INTERNAL_Globals.isRegistered());
	}

	@Test
	public void startAndStopRegisterAndRemoveTheListeners() throws Exception {
		NatTestSupport.initializeBehindCheck();
		TNAT_SDK.setLocationUpdateDistance(50);
		TNAT_SDK.setLocationUpdateTime(40);
		TelephonyManager telephony = (TelephonyManager) NatTestSupport.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The count is taken before start so the test can show that start adds receivers and stop
		// removes exactly those.
		int receivers = shadowOf(NatTestSupport.app()).getRegisteredReceivers().size();

		TNAT_SDK.start();
		assertTrue(TNAT_SDK.isRunning());
		assertEquals(TNAT_INTERNAL_Globals.getPhoneListener(), shadowOf(telephony).getListener());
		assertTrue(shadowOf(telephony).getEventFlags() != PhoneStateListener.LISTEN_NONE);
		assertTrue(shadowOf(NatTestSupport.app()).getRegisteredReceivers().size() > receivers);
		assertEquals(50, TNAT_INTERNAL_Globals.getLocListener().getMinDistance());
		// The time is set in seconds and held in milliseconds: 40 becomes 40000.
		assertEquals(40000, TNAT_INTERNAL_Globals.getLocListener().getMinTime());

		TNAT_SDK.stop();
		assertFalse(TNAT_SDK.isRunning());
		// Stopping keeps the same listener object but sets its events to LISTEN_NONE.
		assertEquals(TNAT_INTERNAL_Globals.getPhoneListener(), shadowOf(telephony).getListener());
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
		assertEquals(receivers, shadowOf(NatTestSupport.app()).getRegisteredReceivers().size());
		assertFalse(TNAT_INTERNAL_Globals.isRegistered());
	}

	@Test
	public void goingToTheBackgroundPausesAndComingBackResumes() throws Exception {
		NatTestSupport.initializeBehindCheck();
		TNAT_SDK.start();
		ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();

		// Pausing and stopping the only activity counts as going to the background.
		main.pause().stop();
		assertFalse(TNAT_SDK.isRunning());
		assertTrue(TNAT_SDK_BackgroundCheck.isAppinBackgroundFlagSet());

		// coming back checks the deployment key again; the test passes it
		main.restart().resume();
		assertFalse(TNAT_SDK_BackgroundCheck.isAppinBackgroundFlagSet());
		// Running resumes only once the check result is broadcast, not on resume alone.
		NatTestSupport.broadcastPassedCheck(false);
		assertTrue(TNAT_SDK.isRunning());

		// the back button leaves no activity started
		main.pause().stop().destroy();
		// The SDK is started by hand because no activity is left to resume it.
		TNAT_SDK.start();
		TNAT_SDK.checkForBackButtonPressesInMain();
		assertFalse(TNAT_SDK.isRunning());
	}

	@Test
	public void databaseSizeLimitsAreKeptAndPassingThemIsBroadcast() throws Exception {
		NatTestSupport.initializeBehindCheck();
		// The soft limit is 6 MiB (6291456 bytes) and the hard limit is 9 MiB (9437184 bytes).
		TNAT_SDK.setSoftFileSizeLimitation(6 * 1024 * 1024);
		TNAT_SDK.setHardFileSizeLimitation(9 * 1024 * 1024);
		assertEquals(6 * 1024 * 1024, TNAT_SDK.getSoftFileSizeLimitation());
		assertEquals(9 * 1024 * 1024, TNAT_SDK.getHardFileSizeLimitation());
		try {
			// 5 MiB is below the 6 MiB soft limit, so it is refused.
			TNAT_SDK.setHardFileSizeLimitation(5 * 1024 * 1024);
			fail("hard limit below the soft limit");
		} catch (TUException expected) {
		}

		// without an export at start the periodic test loop checks the database size at once;
		// the SDK version is already recorded, so start does not clear the database
		TNAT_SDK.enableExportOverCellular(false);
		TNAT_SDK.enableExportOverWiFi(false);
		TNAT_INTERNAL_Preference.setSDKVersionPreference(NatTestSupport.app(), TNAT_SDK_SystemConfiguration.getSDKVersion());
		final List<Intent> limits = NatTestSupport.record(TNAT_SDK.getMaximumDBFileSizeLimitExceeded_Action());
		// The pre-warning flag is cleared so the soft limit broadcast can be sent again in this
		// run.
		TUDBUtilityFunctions.setPrewarnedOfFileSize(false);
		TNAT_INTERNAL_Globals.getDbInstance().execSQL("CREATE TABLE filler (b BLOB)");
		// 6500000 bytes passes the 6291456 soft limit but stays under the 9437184 hard limit.
		fillDatabase(6500000);
		TNAT_SDK.start();
		assertTrue(NatTestSupport.await(() -> limits.size() == 1, 10000));
		// The first broadcast is for the soft limit, so the extra must be an explicit false.
		assertFalse(limits.get(0).getBooleanExtra(TNAT_SDK.getMaximumDBFileSizeLimitExceeded_Extra(), true));

		// the next scan (as the periodic loop or a connectivity change runs it) finds the hard limit passed
		TNAT_SDK.stop();
		// Adding 3000000 bytes brings the file to about 9500000 bytes, past the 9437184 hard
		// limit.
		fillDatabase(3000000);
		TNAT_SDK_Helper.runScan(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
		NatTestSupport.idle();
		assertEquals(2, limits.size());
		assertTrue(limits.get(1).getBooleanExtra(TNAT_SDK.getMaximumDBFileSizeLimitExceeded_Extra(), false));
	}

	private static void fillDatabase(int bytes) {
		TNAT_INTERNAL_Globals.getDbInstance().execSQL("INSERT INTO filler VALUES (randomblob(" + bytes + "))");
		// TRUNCATE moves the write-ahead log into the main file and empties the log, so the file
		// size on disk includes the new blob.
		Cursor checkpoint = TNAT_INTERNAL_Globals.getDbInstance().rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null);
		checkpoint.moveToFirst();
		checkpoint.close();
	}

	@Test
	public void qosParametersGoToTheQosSdkAtStart() throws Exception {
		NatTestSupport.initializeBehindCheck();
		// Each value sits at or just inside a range edge, so the setters accept it.
		TNAT_SDK.setThroughputTestSize(TNAT_SDK.TNAT_TestSize.LARGE_TEST);
		TNAT_SDK.setNumberOfServerResponseTestPackets(TNAT_SDK.getMaximumNumberOfPackets());
		TNAT_SDK.setServerResponseTestPacketSize(TNAT_SDK.getMinimumServerResponseTestPacketSize());
		TNAT_SDK.setServerResponseTestTimeOut(TNAT_SDK.getMinimumServerResponseTimeOut() + 1);
		TNAT_SDK.setThroughputTestDownloadTimeOut(TNAT_SDK.getMinimumThroughputTestDownloadTimeout() + 2);
		TNAT_SDK.setThroughputTestUploadTimeOut(TNAT_SDK.getMinimumThroughputTestUploadTimeout() + 3);
		assertEquals(TNAT_SDK.TNAT_TestSize.LARGE_TEST, TNAT_SDK.getThroughputTestSize());
		assertEquals(TNAT_SDK.getMaximumNumberOfPackets(), TNAT_SDK.getNumberOfServerResponseTestPackets());
		assertEquals(TNAT_SDK.getMinimumServerResponseTestPacketSize(), TNAT_SDK.getServerResponseTestPacketSize());
		assertEquals(TNAT_SDK.getMinimumServerResponseTimeOut() + 1, TNAT_SDK.getServerResponseTestTimeOut());
		assertEquals(TNAT_SDK.getMinimumThroughputTestDownloadTimeout() + 2, TNAT_SDK.getThroughputTestDownloadTimeOut());
		assertEquals(TNAT_SDK.getMinimumThroughputTestUploadTimeout() + 3, TNAT_SDK.getThroughputTestUploadTimeOut());

		TNAT_SDK.start();
		assertEquals(TTQoSTestSize.TestSize.LARGE_TEST, TTQoSSDK.getThroughputTestSize());
		assertEquals(TNAT_SDK.getMaximumNumberOfPackets(), TTQoSSDK.getNumberOfServerResponseTestPackets());
		assertEquals(TNAT_SDK.getMinimumServerResponseTimeOut() + 1, TTQoSSDK.getServerResponseTestTimeOut());
		assertEquals(TNAT_SDK.getMinimumThroughputTestUploadTimeout() + 3, TTQoSSDK.getThroughputTestUploadTimeOut());
	}

	@Test
	public void qosParametersOutOfRangeAreRefused() throws Exception {
		// Each row holds a value and the setter it goes to (0 to 4). Every value lies one step
		// outside its allowed range.
		int[][] refused = {
				{ TNAT_SDK.getMinimumNumberOfPackets() - 1, 0 }, { TNAT_SDK.getMaximumNumberOfPackets() + 1, 0 },
				{ TNAT_SDK.getMinimumServerResponseTestPacketSize() - 1, 1 }, { TNAT_SDK.getMaximumServerResponseTestPacketSize() + 1, 1 },
				{ TNAT_SDK.getMinimumServerResponseTimeOut() - 1, 2 }, { TNAT_SDK.getMinimumThroughputTestDownloadTimeout() - 1, 3 },
				{ TNAT_SDK.getMinimumThroughputTestUploadTimeout() - 1, 4 } };
		// The packet count is read first to show that a refused setter leaves the stored value
		// unchanged.
		int packets = TNAT_SDK.getNumberOfServerResponseTestPackets();
		for (int[] value : refused) {
			try {
				switch (value[1]) {
				case 0: TNAT_SDK.setNumberOfServerResponseTestPackets(value[0]); break;
				case 1: TNAT_SDK.setServerResponseTestPacketSize(value[0]); break;
				case 2: TNAT_SDK.setServerResponseTestTimeOut(value[0]); break;
				case 3: TNAT_SDK.setThroughputTestDownloadTimeOut(value[0]); break;
				default: TNAT_SDK.setThroughputTestUploadTimeOut(value[0]); break;
				}
				fail("accepted " + value[0] + " for setting " + value[1]);
			} catch (TUException expected) {
			}
		}
		assertEquals(packets, TNAT_SDK.getNumberOfServerResponseTestPackets());
	}

	@Test
	public void deviceAndConnectionInformationComeFromTheDevice() throws Exception {
		Context app = NatTestSupport.app();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadowed device state is set before initializing, so the SDK sees it from the start.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("TestNet");
		shadowOf(wifi).setBSSID("02:00:00:00:01:00");
		shadowOf(wifi).setRssi(-55);
		shadowOf(wifi).setFrequency(5180);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("TestCarrier");
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 345);
		shadowOf(telephony).setCellLocation(cell);

		NatTestSupport.initializeBehindCheck();

		// The identifier's form is not checked, only that it is not empty.
		assertFalse(TNAT_SDK.getIdentifier().isEmpty());
		assertEquals("TestCarrier", TNAT_SDK.getConnectedServiceProvider());
		assertEquals(12, TNAT_SDK.getConnectedLAC());
		assertEquals(345, TNAT_SDK.getConnectedCID());
		assertEquals("02:00:00:00:01:00", TNAT_SDK.getConnectedBSSID());
		assertEquals("TestNet", TNAT_SDK.getConnectedSSID());
		assertEquals(-55, TNAT_SDK.getCurrentRSSI());
		assertEquals(5180, TNAT_SDK.getCurrentConnectedWifiFrequency());
		assertEquals(TNAT_ConnectionState.Wifi, TNAT_SDK.getCurrentConnectionType());
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, TNAT_SDK.getCellularConnectionType());
		assertTrue(TNAT_SDK.isWifiConnected());
		assertFalse(TNAT_SDK.isCellularConnected());
	}
}
