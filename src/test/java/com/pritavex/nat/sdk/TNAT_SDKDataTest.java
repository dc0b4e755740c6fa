package com.pritavex.nat.sdk;

import static com.pritavex.nat.sdk.NatTestSupport.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.nat.applicationperformance.TAPContentStatus;
import com.pritavex.nat.applicationperformance.TAPTransferType;
import com.pritavex.nat.applicationperformance.TNAT_AppPerformanceFactory;

import com.pritavex.utilities.dsc.CPPSharedPreferences;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.lang.reflect.Field;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TUSDKCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.BackendServer;

/** Data access, application performance, Wi-Fi scans, the network filter and TTObject on a Wi-Fi connection. */
@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKDataTest {

	private Context app;
	private BackendServer backend;
	private List<Intent> keyChecks;

	@Before
	public void setUp() throws Exception {
		// The SDK keeps static state; NatTestSupport.reset in tearDown clears it so each test
		// starts uninitialized.
		app = NatTestSupport.app();
		// a scan begun by an earlier test's periodic loop ends before this test's database exists
		synchronized (TNAT_SDK_Helper.class) {
		}
		// The test servers start before any initialization, so the SDK's configuration points at
		// them from the first request.
		backend = NatTestSupport.useTestServers();
		// Records every key-check result, including the SDK's real check, for tearDown to inspect.
		keyChecks = NatTestSupport.record(TUSDKCallbacks.getDKValidationCompleteAction());
		// earlier tests may leave the dynamic configuration off in the snapshot the deployment-key check reads
		TNAT_SDK.enableDynamicConfiguration(true);
		// A fresh configuration container, so values read by an earlier test do not carry over.
		TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer());
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every test runs on a connected Wi-Fi network. The SSID set below, "TestNet", is what the
		// connection and filter checks expect.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("TestNet");
		shadowOf(wifi).setBSSID("02:00:00:00:01:00");
		shadowOf(wifiManager()).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() throws Exception {
		// a refusal of the real key check seen before the test's passed one retries after two seconds: let the
		// retry ask again now rather than in a later test, with this test's configuration
		if (!keyChecks.isEmpty() && !((TUInitialization_Object) keyChecks.get(0).getSerializableExtra(
				TUSDKCallbacks.getDKValidationSuccessExtra())).wasSuccessFull()) {
			// Waits for a second token request at most 5 s; the test goes on either way.
			NatTestSupport.await(() -> backend.tokenChecks().size() > 1, 5000);
		}
		// Undoes the counters set by the application performance test.
		ShadowTrafficStats.restoreDefaults();
		// reset runs while the test servers are still up; they stop only afterwards.
		NatTestSupport.reset();
		NatTestSupport.stopTestServers();
		// the dynamic configuration's network list is not among the settings reset to defaults
		TNAT_SDK_NetworkFilter.clearFilterList();
		TNAT_SDK_AutomationConfiguration.setNetworkTestFilter(new ArrayList<String>());
		TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer());
	}

	private WifiManager wifiManager() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Starts the SDK collecting passively (no QoS test runs) without an export at start; without the periodic
	 * loop start scans once, at once.
	 */
	private void startPassive(boolean collectWifiScans) throws Exception {
		// Settings are changed after initialization and before start, so start uses them.
		NatTestSupport.initializeBehindCheck();
		TNAT_SDK.enablePassiveMode(true);
		TNAT_SDK.enablePeriodicServerResponseTest(false);
		TNAT_SDK.enablePeriodicThroughputTest(false);
		TNAT_SDK.enableCollectingWifiScans(collectWifiScans);
		// With export off on both networks, start exports nothing.
		TNAT_SDK.enableExportOverCellular(false);
		TNAT_SDK.enableExportOverWiFi(false);
		TNAT_INTERNAL_Preference.setSDKVersionPreference(app, TNAT_SDK_SystemConfiguration.getSDKVersion());
		TNAT_SDK.start();
	}

	private void scan(int accessPoints) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < accessPoints; i++) {
			// For i = 2 this gives "AP2", BSSID "02:00:00:00:02:02", RSSI -42 and 2412 MHz. RSSI
			// falls by 1 per access point, so AP0 is the strongest.
			results.add(ShadowScanResult.newInstance("AP" + i, "02:00:00:00:02:0" + i, "[WPA2-PSK-CCMP]", -40 - i, 2412));
		}
		shadowOf(wifiManager()).setScanResults(results);
		// Sent as a normal broadcast, where the Wi-Fi receiver listens, then delivered by idling
		// the main looper.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		NatTestSupport.idle();
	}

	/** Lets the Wi-Fi receiver record the next scan, as if the last recorded one were long ago. */
	private static void allowNextScan() throws Exception {
		Field lastScan = TNAT_LISTENER_Wifi.class.getDeclaredField("lastScan");
		lastScan.setAccessible(true);
		// Call only after start, when the receiver exists; lastScan is set on that instance.
		lastScan.setLong(TNAT_INTERNAL_Globals.getWifireceiver(), 0L);
	}

	@Test
	public void storedRowsAreReadBackAndClearLogsEmptiesThem() throws Exception {
		try {
			// Before initialization, data access throws TUException.
			TNAT_SDK.getQoSDataAsCursor();
			fail("data before initialization");
		} catch (TUException expected) {
		}
		startPassive(true);
		// Without this, a scan too soon after the one recorded at start would be ignored, and the
		// three access points would not appear.
		allowNextScan();
		scan(3);
		// the start's passive scan stores the device, the connection and a QoS row
		assertTrue(NatTestSupport.await(() -> count("Device", null) == 1 && count("Connection", null) == 1
				&& count("QoS", null) == 1 && count("WifiVisibility", null) == 3, 10000));
		// Stopped before reading, so no new rows arrive during the checks.
		TNAT_SDK.stop();

		Cursor connection = TNAT_SDK.getConnectionDataAsCursor();
		assertEquals(1, connection.getCount());
		assertArrayEquals(connection.getColumnNames(), TNAT_SDK.getConnectionColumnHeaders());
		connection.moveToFirst();
		assertEquals("TestNet", connection.getString(connection.getColumnIndex(TNAT_DBTABLE_Connection.SSID)));
		connection.close();
		assertEquals(1, TNAT_SDK.getConnectionDataCount());
		assertEquals(1, TNAT_SDK.getConnectionDataAsCursor(1, 1).getCount());
		assertEquals(1, TNAT_SDK.getConnectionDataAsStringArray().length);

		String[][] device = TNAT_SDK.getDeviceDataAsStringArray();
		assertEquals(1, device.length);
		assertEquals(TNAT_SDK.getDeviceColumnHeaders().length, device[0].length);
		// The device row carries the SDK's identifier.
		assertTrue(Arrays.asList(device[0]).contains(TNAT_SDK.getIdentifier()));
		assertEquals(1, TNAT_SDK.getDeviceDataAsCursor().getCount());

		assertEquals(1, TNAT_SDK.getQoSDataAsCursor().getCount());
		assertEquals(1, TNAT_SDK.getQoSDataAsCursor(1, 5).getCount());
		assertEquals(0, TNAT_SDK.getQoSDataAsCursor(2, 5).getCount());
		assertEquals(1, TNAT_SDK.getQoSDataCount());
		assertEquals(TNAT_SDK.getQoSColumnHeaders().length, TNAT_SDK.getQoSDataAsStringArray()[0].length);

		assertEquals(3, TNAT_SDK.getWifiDataAsCursor().getCount());
		// The arguments are a 1-based inclusive row range, cut off at the last row: (2, 3) gives
		// rows 2 and 3, and (2, 5) on one row gives none.
		Cursor lastTwo = TNAT_SDK.getWifiDataAsCursor(2, 3);
		assertEquals(2, lastTwo.getCount());
		lastTwo.moveToFirst();
		// Rows come back in insertion order, so row 2 is AP1.
		assertEquals("AP1", lastTwo.getString(lastTwo.getColumnIndex(TNAT_DBTABLE_WifiVisibility.SSID)));
		lastTwo.close();
		assertEquals(3, TNAT_SDK.getWifiDataCount());
		String[][] wifi = TNAT_SDK.getWifiVisibilityDataAsStringArray();
		assertEquals(3, wifi.length);
		assertEquals(TNAT_SDK.getWifiVisibilityColumnHeaders().length, wifi[0].length);

		// per-application traffic counters are unsupported here, so no application changed its usage
		assertEquals(0, TNAT_SDK.getApplicationDataUsageAsCursor().getCount());
		assertEquals(0, TNAT_SDK.getApplicationDataUsageAsCursor(1, 9).getCount());
		assertEquals(0, TNAT_SDK.getApplicationDataUsageCount());
		assertEquals(0, TNAT_SDK.getApplicationDataUsageAsStringArray().length);
		// Column headers are there even with no rows.
		assertTrue(TNAT_SDK.getApplicationDataUsageColumnHeaders().length > 2);

		// clearing empties every table; the device and the current connection are recorded again
		TNAT_SDK.clearLogs();
		assertEquals(0, TNAT_SDK.getQoSDataCount());
		assertEquals(0, TNAT_SDK.getWifiDataCount());
		assertEquals(0, TNAT_SDK.getQoSDataAsCursor().getCount());
		// The device row comes back asynchronously, hence the wait. The connection row is already
		// present when clearLogs returns.
		assertTrue(NatTestSupport.await(() -> count("Device", null) == 1, 5000));
		assertEquals(1, TNAT_SDK.getConnectionDataCount());
		assertEquals(1, TNAT_SDK.getDeviceDataAsCursor().getCount());
	}

	@Test
	public void aTableThatCannotBeReadGivesNoData() throws Exception {
		// Initialized but not started, so nothing writes to the tables being dropped.
		NatTestSupport.initializeBehindCheck();
		SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
		for (String table : new String[] { "Device", "QoS", "WifiVisibility", "ApplicationDataUsage" }) {
			// With their tables gone, the string-array readers must give null rather than throw.
			db.execSQL("DROP TABLE " + table);
		}
		assertNull(TNAT_SDK.getDeviceDataAsStringArray());
		assertNull(TNAT_SDK.getQoSDataAsStringArray());
		assertNull(TNAT_SDK.getWifiVisibilityDataAsStringArray());
		assertNull(TNAT_SDK.getApplicationDataUsageAsStringArray());
	}

	@Test
	public void applicationPerformanceIsStoredWithItsBytesAndTimes() throws Exception {
		// the device totals count when the application has no uid of its own
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid = 0;
		// Started before initialization, the object can still be created, but completing it gives
		// false.
		TNAT_ApplicationPerformanceObject early = TNAT_AppPerformanceFactory.getAppPerformance()
				.connectionStart("http://content.test/early", "text/html", TAPTransferType.Download, "early");
		assertFalse(early.connectionCompleted());

		NatTestSupport.initializeBehindCheck();
		// Set after initialization and before the starts, so each start sees 1000 sent and 2000
		// received.
		ShadowTrafficStats.setTotalTxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(2000);
		List<TNAT_ApplicationPerformanceObject> started = new ArrayList<TNAT_ApplicationPerformanceObject>();
		// The loop below reads rows ordered by status value and checks them in values() order. So
		// values() must list the statuses in ascending value: completed, failed, cancelled, then
		// timed out, matching the calls below.
		for (TAPContentStatus status : TAPContentStatus.values()) {
			started.add(TNAT_AppPerformanceFactory.getAppPerformance()
					.connectionStart("http://content.test/" + status, "video/mp4", TAPTransferType.Streaming, "tag-" + status));
		}
		// Taken between the starts and the ends, so each start time is at or before it and each
		// end time at or after it.
		long before = System.currentTimeMillis();
		// Each row's traffic is the difference: 1500 - 1000 = 500 sent, 2600 - 2000 = 600
		// received.
		ShadowTrafficStats.setTotalTxBytes(1500);
		ShadowTrafficStats.setTotalRxBytes(2600);
		assertTrue(started.get(0).connectionCompleted());
		assertTrue(started.get(1).connectionFailed());
		assertTrue(started.get(2).connectionCancelled());
		assertTrue(started.get(3).connectionTimedOut());

		// Rows are written off the test thread, hence the wait.
		assertTrue(NatTestSupport.await(() -> count("ApplicationPerformance", null) == 4, 10000));
		Cursor c = TNAT_INTERNAL_Globals.getDbInstance().rawQuery(
				"SELECT TP0, TP1, TP2, TP4, TP5, TP6, TP7, TP8, TP9, TP10 FROM ApplicationPerformance ORDER BY TP9", null);
		for (TAPContentStatus status : TAPContentStatus.values()) {
			assertTrue(c.moveToNext());
			assertTrue(c.getLong(0) <= before && c.getLong(1) >= before && c.getLong(2) > 0);
			assertEquals("http://content.test/" + status, c.getString(3));
			assertEquals("video/mp4", c.getString(4));
			assertEquals(500, c.getLong(5));
			assertEquals(600, c.getLong(6));
			assertEquals(TAPTransferType.Streaming.getValue(), c.getInt(7));
			assertEquals(status.getValue(), c.getInt(8));
			assertEquals("tag-" + status, c.getString(9));
		}
		c.close();
	}

	@Test
	public void wifiScansAreRecordedWhileCollectingThem() throws Exception {
		// Scans are not collected here, so the scan below must be ignored.
		startPassive(false);
		allowNextScan();
		scan(2);
		// Expected to time out; the wait only gives a wrongly recorded row time to appear.
		NatTestSupport.await(() -> count("WifiVisibility", null) > 0, 500);
		assertEquals(0, count("WifiVisibility", null));
		TNAT_SDK.stop();

		TNAT_SDK.enableCollectingWifiScans(true);
		// No second allowNextScan: the scan ignored while collection was off must not count as the
		// last recorded one.
		TNAT_SDK.start();
		scan(12);
		// at most ten access points of a scan are kept
		assertTrue(NatTestSupport.await(() -> count("WifiVisibility", null) == 10, 10000));
		// Row 1 is AP0, with the strongest signal, -40.
		Cursor c = TNAT_SDK.getWifiDataAsCursor(1, 1);
		c.moveToFirst();
		assertEquals("AP0", c.getString(c.getColumnIndex(TNAT_DBTABLE_WifiVisibility.SSID)));
		assertEquals("02:00:00:00:02:00", c.getString(c.getColumnIndex(TNAT_DBTABLE_WifiVisibility.BSSID)));
		assertEquals(-40, c.getInt(c.getColumnIndex(TNAT_DBTABLE_WifiVisibility.RSSI)));
		assertEquals(2412, c.getInt(c.getColumnIndex(TNAT_DBTABLE_WifiVisibility.FREQUENCY)));
		c.close();

		// a scan within ten seconds of the recorded one is not recorded
		scan(1);
		// Expected to time out, as above.
		NatTestSupport.await(() -> count("WifiVisibility", null) > 10, 500);
		assertEquals(10, count("WifiVisibility", null));
	}

	@Test
	public void networkFilterDecidesWhetherATestMayRunHere() throws Exception {
		// the dynamic configuration limits tests to two networks and response tests to one in ten minutes
		JSONObject nat = new JSONObject().put("networkTestFilter", new JSONArray().put("testnet").put("office"))
				.put("minResponseTestDelta", "600");
		// Stored before start, so the configuration read at start includes the filter list and the
		// delta.
		new CPPSharedPreferences(app).putLatestConfiguration("nat", new JSONObject().put("default", nat).toString());
		startPassive(false);
		// Stopped so that no periodic test changes the last test times during the checks.
		TNAT_SDK.stop();
		// In seconds, as the filter uses them: with a delta of 600, a response test recorded now
		// blocks another until now + 600.
		long now = System.currentTimeMillis() / 1000L;

		// The list holds "testnet" while the SSID is "TestNet", so this passes only if the match
		// ignores case.
		assertTrue(TNAT_SDK_NetworkFilter.passesNetworkTestFilter(app, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ThroughputTAG));
		assertTrue(TNAT_SDK_NetworkFilter.passesNetworkTestFilter(app, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG));
		TNAT_SDK_NetworkFilter.setLastTestTime(app, now, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG);
		assertEquals(now, TNAT_SDK_NetworkFilter.returnLastTestTime(app, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG));
		assertFalse(TNAT_SDK_NetworkFilter.passesNetworkTestFilter(app, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG));
		// Only the response test is held back by its delta; passive and throughput tests stay due.
		TNAT_SDK_NetworkTestObject due = TNAT_SDK_NetworkFilter.shouldRunTestsBasedOfFrequency(app);
		assertTrue(due.shouldRunPassiveTest() && due.shouldRunThroughputTest());
		assertFalse(due.shouldRunResponseTest());

		// another network is not on the list
		WifiInfo other = ShadowWifiInfo.newInstance();
		shadowOf(other).setSSID("Elsewhere");
		shadowOf(wifiManager()).setConnectionInfo(other);
		// Fails for every test type, since the network itself is not listed.
		assertFalse(TNAT_SDK_NetworkFilter.passesNetworkTestFilter(app, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG));

		// filters added by the host: a failing one stops the tests of its type (or of every type), removing it frees them
		TNAT_SDK_NetworkFilter outer = new TNAT_SDK_NetworkFilter();
		// NetworkFilterObject is an inner class, so it needs an outer instance.
		TNAT_SDK_NetworkFilter.NetworkFilterObject response = outer.new NetworkFilterObject(
				TNAT_SDK_NetworkFilter.NetworkFilterTag.ResponseTAG, new TNAT_SDK_NetworkFilterAsyncs.ResponseTestFilterAsync());
		TNAT_SDK_NetworkFilter.NetworkFilterObject network = outer.new NetworkFilterObject(
				TNAT_SDK_NetworkFilter.NetworkFilterTag.NetworkTag, new TNAT_SDK_NetworkFilterAsyncs.NetworkProviderFilterAsync());
		TNAT_SDK_NetworkFilter.addFilter(response);
		// Adding the same object twice keeps one entry.
		TNAT_SDK_NetworkFilter.addFilter(response);
		assertEquals(1, TNAT_SDK_NetworkFilter.getFilter().size());
		assertTrue(TNAT_SDK_NetworkFilter.fullFilterTests(app, TNAT_SDK_NetworkFilter.NetworkFilterTag.ThroughputTAG));
		// Fails because a response test was just recorded at now.
		assertFalse(TNAT_SDK_NetworkFilter.fullFilterTests(app, TNAT_SDK_NetworkFilter.NetworkFilterTag.ResponseTAG));
		// asked again, the filter runs its condition anew
		TNAT_SDK_NetworkFilter.setLastTestTime(app, 0, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG);
		assertTrue(TNAT_SDK_NetworkFilter.fullFilterTests(app, TNAT_SDK_NetworkFilter.NetworkFilterTag.ResponseTAG));
		TNAT_SDK_NetworkFilter.removeFilter(response);
		// A network filter fails tests of every tag, passive ones included.
		TNAT_SDK_NetworkFilter.addFilter(network);
		assertFalse(TNAT_SDK_NetworkFilter.fullFilterTests(app, TNAT_SDK_NetworkFilter.NetworkFilterTag.PassiveTAG));
		TNAT_SDK_NetworkFilter.clearFilterList();
		assertTrue(TNAT_SDK_NetworkFilter.getFilter().isEmpty());
		assertTrue(TNAT_SDK_NetworkFilter.fullFilterTests(app, TNAT_SDK_NetworkFilter.NetworkFilterTag.PassiveTAG));
		try {
			// A filter without a condition is rejected when it is built.
			outer.new NetworkFilterObject(TNAT_SDK_NetworkFilter.NetworkFilterTag.PassiveTAG, null);
			fail("filter without a condition");
		} catch (TUException expected) {
		}
	}

	@Test
	public void ttObjectGathersConnectionCellAndLocationAndBroadcastsItsCompletion() throws Exception {
		backend.configureSdk(app, false, true);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string splits into MCC "302" and MNC "720", checked below as 302 and 720.
		shadowOf(telephony).setNetworkOperator("302720");
		shadowOf(telephony).setNetworkOperatorName("TestCarrier");
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 345);
		shadowOf(telephony).setCellLocation(cell);
		// Granted before the first TTObject, which reads the cell and location.
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(45.5);
		here.setLongitude(-73.6);
		here.setAltitude(30);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.NETWORK_PROVIDER, here);
		// Registered before any TTObject is created, so no completion is missed.
		final List<Intent> completed = NatTestSupport.record(TTObject.TTOBJECT_COMPLETED_ACTION);

		try {
			TTObject first = new TTObject(app);
			// completion waits for the public address from the check-IP server
			assertTrue(NatTestSupport.await(() -> completed.size() == 1, 10000));
			// The test back end reports the loopback address.
			assertEquals("127.0.0.1", first.getIp());
			assertEquals("wifi", first.getConnection());
			assertEquals("TestNet", first.getSsid());
			assertEquals("02:00:00:00:01:00", first.getBssid());
			assertEquals(345, first.getCid());
			assertEquals(12, first.getLac());
			assertEquals(302, first.getMcc());
			assertEquals(720, first.getMnc());
			assertEquals("TestCarrier", first.getProvider());
			// NETWORK_TYPE_LTE is reported as "LTE".
			assertEquals("LTE", first.getTechnology());
			assertEquals(Build.MODEL, first.getModel());

			// the first object connected the location services; the next one finds the location
			TTObject second = new TTObject(app);
			assertTrue(NatTestSupport.await(() -> completed.size() == 2, 10000));
			assertEquals(45.5, second.getLatitude(), 1e-9);
			assertEquals(-73.6, second.getLongitude(), 1e-9);
			assertEquals(30, second.getAltitude(), 1e-9);
			JSONObject json = second.getJsonEncoding();
			assertEquals("127.0.0.1", json.getJSONObject("connection").getString("deviceIPAddress"));
			assertEquals(45.5, json.getJSONObject("location").getDouble("latitude"), 1e-9);
		} finally {
			// Runs even when an assertion fails, so location updates do not carry into the next
			// test.
			new TUGooglePlayLocationServices().stopLocationUpdates();
		}
	}
}
