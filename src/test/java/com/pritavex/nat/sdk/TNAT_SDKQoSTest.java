package com.pritavex.nat.sdk;

import static com.pritavex.nat.sdk.NatTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.connection.TUConnectivityReceiver;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.dsc.CPPSharedPreferences;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import backend.BackendServer;
import backend.QosTestServer;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKQoSTest {

	private QosTestServer qos;

	@Before
	public void setUp() throws Exception {
		NatTestSupport.useTestServers();
		qos = new QosTestServer();
		qos.writePreferences(NatTestSupport.app());
	}

	@After
	public void tearDown() throws Exception {
		NatTestSupport.reset();
		NatTestSupport.stopTestServers();
		qos.close();
	}

	static void connect(int type) {
		ConnectivityManager cm = (ConnectivityManager) NatTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 345);
		shadowOf((TelephonyManager) NatTestSupport.app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
	}

	/**
	 * Initializes behind the check, storing what a passed check stores (the key and the time of the next
	 * check), with tests of micro size and few packets.
	 */
	static void initializeBehindCheck() throws Exception {
		initializeBehindCheck(NatTestSupport.KEY);
	}

	static void initializeBehindCheck(String key) throws Exception {
		Context app = NatTestSupport.app();
		TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceDeploymentKey, key);
		// The expiration time is in seconds, one hour from now, so the stored key stays valid for
		// the whole test.
		TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceGetDKExpirationTime,
				String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		NatTestSupport.initializeBehindCheck();
		TNAT_SDK.setThroughputTestSize(TNAT_SDK.TNAT_TestSize.MICRO_TEST);
		// These four packets are what getNumPacketsSent and numberOfPacketsSent report later.
		TNAT_SDK.setNumberOfServerResponseTestPackets(4);
	}

	/** Has the connectivity receiver see the current network, as the sticky broadcast does. */
	static void announceNetwork() throws Exception {
		NatTestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling lets the receiver handle the broadcast before the caller checks for rows.
		NatTestSupport.idle();
	}

	/** Initializes behind the check, and no automatic tests. */
	static void initializeForManualTests() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI);
		initializeBehindCheck();
		TNAT_SDK.enablePassiveMode(false);
		TNAT_SDK.enablePeriodicServerResponseTest(false);
		TNAT_SDK.enablePeriodicThroughputTest(false);
	}

	@Test
	public void manualTestsStoreTheirResultsAndTellTheHost() throws Exception {
		initializeForManualTests();
		final List<Intent> heard = NatTestSupport.record(TNAT_SDK.getQoSTestAction());
		TNAT_SDK.start();
		// with the periodic tests off, start runs one throughput test
		assertTrue(NatTestSupport.await(() -> heard.size() == 1, 10000));
		assertEquals(1, count(TNAT_DB_Tables.DATABASE_TABLE_QOS, null));
		heard.clear();

		assertTrue(TNAT_SDK.startServerResponseTestBlocking());
		assertTrue(NatTestSupport.await(() -> heard.size() == 1, 10000));
		assertTrue(heard.get(0).getBooleanExtra(TNAT_SDK.getQoSTestExtraPassed(), false));
		assertFalse(heard.get(0).getBooleanExtra(TNAT_SDK.getQosTestExtraHasThroughput(), true));
		assertEquals(4, TNAT_SDK.getNumPacketsSent());
		TNAT_SDK.getMeasurementResults();
		assertEquals(TNAT_SDK.getAverageLatency(), TNATTestResults.averageLatency, 0);
		assertEquals(4, TNATTestResults.numberOfPacketsSent);

		assertTrue(TNAT_SDK.startServerResponseTest());
		assertTrue(NatTestSupport.await(() -> heard.size() == 2, 10000));
		assertTrue(TNAT_SDK.startActiveThroughputTest(TNAT_SDK.TNAT_TestSize.MICRO_TEST));
		assertTrue(NatTestSupport.await(() -> heard.size() == 3, 10000));
		assertTrue(heard.get(2).getBooleanExtra(TNAT_SDK.getQosTestExtraHasThroughput(), false));
		assertTrue(TNAT_SDK.getDownloadThroughputMeasurement() > 0);
		assertTrue(TNAT_SDK.startActiveThroughputandServerResponseTest(TNAT_SDK.TNAT_TestSize.MICRO_TEST));
		assertTrue(NatTestSupport.await(() -> heard.size() == 4, 10000));
		assertTrue(TNAT_SDK.startThroughputAndServerResponseTest(TNAT_SDK.TNAT_TestSize.MICRO_TEST));
		assertTrue(NatTestSupport.await(() -> heard.size() == 5, 10000));
		// Six rows in all: one from the throughput test at start, plus five manual ones.
		assertEquals(6, count(TNAT_DB_Tables.DATABASE_TABLE_QOS, null));
		int manual = TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue();
		assertEquals(5, count(TNAT_DB_Tables.DATABASE_TABLE_QOS, "TQ27 = " + manual));
		// Only the three tests with a throughput part store positive Q1 and Q2 values.
		assertEquals(3, count(TNAT_DB_Tables.DATABASE_TABLE_QOS, "TQ27 = " + manual + " AND Q2 > 0 AND Q1 > 0"));
	}

	@Test
	public void automaticTestsRunWhatTheSettingsAllow() throws Exception {
		Context app = NatTestSupport.app();
		connect(ConnectivityManager.TYPE_WIFI);
		// a monthly cellular quota of one server response test (4 packets of 1 + 28 bytes)
		JSONObject tut = new JSONObject(new CPPSharedPreferences(app).getLatestConfiguration("tut"));
		BackendServer.writeTutConfiguration(app, tut.put("tutMonthlyCellularQuota", 150));
		// This must run before start, or the receiver can keep the previous test's Wi-Fi state and
		// ignore the announcement.
		resetConnectivityReceiver();
		initializeBehindCheck();
		TNAT_SDK.enablePassiveMode(false);
		TNAT_SDK.enablePeriodicThroughputTest(false);
		TNAT_SDK.start();
		announceNetwork();

		// on Wi-Fi: the throughput test forced at start and the periodic server response test
		String qos = TNAT_DB_Tables.DATABASE_TABLE_QOS;
		int onStart = TNAT_SDK_TEST_TRIGGER_ENUM.OnStart.getValue();
		int onTimer = TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer.getValue();
		int onChange = TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue();
		assertTrue(NatTestSupport.await(() -> count(qos, "TQ27 = " + onStart + " AND Q2 > 0") == 1
				&& count(qos, "TQ27 = " + onTimer + " AND Q2 = -16384 AND Q3 NOT LIKE '[-16384%'") == 1, 20000));
		assertEquals(1, count(TNAT_DB_Tables.DATABASE_TABLE_DEVICE, null));
		assertEquals(1, count(TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, null));

		// to cellular: a new connection, a server response test only (no throughput over cellular),
		// charged to the quota, which refuses the periodic one
		connect(ConnectivityManager.TYPE_MOBILE);
		announceNetwork();
		// CID 2 is the connection row the switch to cellular adds.
		assertTrue(NatTestSupport.await(() -> count(qos, "CID = 2 AND Q3 NOT LIKE '[-16384%'") == 1, 20000));
		assertEquals(2, count(TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, null));
		// Exactly one server response row exists for the second connection, whichever trigger ran
		// it, because the quota turns the other one away.
		assertEquals(1, count(qos, "CID = 2 AND Q2 = -16384 AND TQ27 IN (" + onChange + ", " + onTimer + ")"));
		// One server response test costs 4 packets × (1 + 28) bytes = 116. A second would bring
		// the total to 232, over the quota of 150, so it is refused.
		assertEquals("116", TUConfiguration.getValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey));
	}

	@Test
	public void passiveModeStoresPassiveRowsOnlyAsOftenAsAllowed() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI);
		resetConnectivityReceiver();
		initializeBehindCheck();
		TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(3600);
		TNAT_SDK.start();
		announceNetwork();
		String qos = TNAT_DB_Tables.DATABASE_TABLE_QOS;
		assertTrue(NatTestSupport.await(() -> count(qos, null) == 1, 10000));
		assertEquals(1, count(qos, "TQ27 = " + TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer.getValue()
				+ " AND Q1 = -16384 AND Q2 = -16384 AND Q3 LIKE '[-16384%'"));

		connect(ConnectivityManager.TYPE_MOBILE);
		announceNetwork();
		assertTrue(NatTestSupport.await(() -> count(TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, null) == 2, 10000));
		// Moving to cellular adds a connection but no QoS row, because the next passive row is an
		// hour away.
		assertEquals(1, count(qos, null));
	}

	/**
	 * The receiver's state is a static field and lasts from one test to the next. Setting it back
	 * to Unknown makes the next broadcast count as a network change.
	 */
	static void resetConnectivityReceiver() throws Exception {
		Field state = TUConnectivityReceiver.class.getDeclaredField("currentState");
		state.setAccessible(true);
		state.set(null, TUConnectivityState.Unknown);
	}

	/** Per-application traffic the device reports (Robolectric reports none). */
	@Implements(TrafficStats.class)
	public static class ShadowUidTraffic extends ShadowTrafficStats {
		/**
		 * Volatile, because the SDK's background tasks read it while the test thread changes it.
		 */
		static volatile long bytes;

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return bytes;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// Received bytes are twice the sent bytes, so the two counts stay apart. At 1000 that
			// is 1000 sent and 2000 received, and at 1500 it is 1500 and 3000.
			return 2 * bytes;
		}
	}

	@Test
	@Config(shadows = ShadowUidTraffic.class)
	public void appDataUsageIsStoredWithTheQosResults() throws Exception {
		Context app = NatTestSupport.app();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.uid = 10123;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		ShadowUidTraffic.bytes = 1000;
		initializeForManualTests();
		TNAT_SDK.enableCollectingAppDataUsage(true);
		final List<Intent> heard = NatTestSupport.record(TNAT_SDK.getQoSTestAction());
		TNAT_SDK.start();
		assertTrue(NatTestSupport.await(() -> heard.size() == 1, 10000));

		ShadowUidTraffic.bytes = 1500;
		assertTrue(TNAT_SDK.startServerResponseTestBlocking());
		assertTrue(NatTestSupport.await(() -> heard.size() == 2, 10000));
		// stored by its own background task beside the QoS row: the usage since the connection began
		// (the start test's task may still be running and see it too)
		assertTrue(NatTestSupport.await(() -> count(TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE, "CID = 1 AND TA1 = '"
				+ app.getPackageName() + "' AND TA2 = 500 AND TA3 = 1000") >= 1, 10000));
		// Every usage row carries the 500 delta, including any row the start test's task stores.
		assertEquals(0, count(TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE, "TA2 != 500"));
	}

	@Test
	public void aLocationFromTheDeviceIsStoredAndStartsATest() throws Exception {
		Context app = NatTestSupport.app();
		shadowOf(NatTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		initializeForManualTests();
		TNAT_SDK.setLocationRequestType(TNAT_SDK.TTNATLocationRequestType.PRIORITY_HIGH_ACCURACY);
		// Both values sit above the minimums of 5 and 10, so they are kept as given.
		TNAT_SDK.setLocationUpdateDistance(10);
		TNAT_SDK.setLocationUpdateTime(15);
		TNAT_SDK.enableQoSTestOnLocationChange(true);
		final List<Intent> heard = NatTestSupport.record(TNAT_SDK.getQoSTestAction());
		TNAT_SDK.start();
		assertTrue(NatTestSupport.await(() -> heard.size() == 1, 10000));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 48.25 and -71.5 are exact in binary, so they print as written and the LIKE pattern below
		// matches.
		fix.setLatitude(48.25);
		fix.setLongitude(-71.5);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(NatTestSupport.await(() -> heard.size() == 2, 10000));
		assertEquals(1, count(TNAT_DB_Tables.DATABASE_TABLE_QOS, "TQ27 = " + TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange.getValue()
				+ " AND Q6 LIKE '[48.25,-71.5,%'"));
	}
}
