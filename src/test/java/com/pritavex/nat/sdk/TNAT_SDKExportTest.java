package com.pritavex.nat.sdk;

import static com.pritavex.nat.sdk.NatTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKExportTest {

	private static final String QOS = TNAT_DB_Tables.DATABASE_TABLE_QOS;
	private static final String DEVICE = TNAT_DB_Tables.DATABASE_TABLE_DEVICE;
	private static final String CONNECTION = TNAT_DB_Tables.DATABASE_TABLE_CONNECTION;

	private BackendServer backend;
	private List<Intent> done;

	@Before
	public void setUp() throws Exception {
		backend = NatTestSupport.useTestServers();
	}

	@After
	public void tearDown() throws Exception {
		NatTestSupport.reset();
		NatTestSupport.stopTestServers();
	}

	/** Starts in passive mode with one passive row at most, and waits for the first rows. */
	private void startWithData(String key) throws Exception {
		TNAT_SDKQoSTest.connect(ConnectivityManager.TYPE_WIFI);
		TNAT_SDKQoSTest.resetConnectivityReceiver();
		TNAT_SDKQoSTest.initializeBehindCheck(key);
		// A minimum passive delta of 3600 keeps passive mode to the single row the await below
		// expects.
		TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(3600);
		TNAT_SDK.start();
		TNAT_SDKQoSTest.announceNetwork();
		assertTrue(NatTestSupport.await(() -> count(QOS, null) == 1 && count(DEVICE, null) == 1
				&& count(CONNECTION, null) == 1, 10000));
		// Recording starts only after the first rows exist, so done.size() counts the exports of
		// this test and nothing earlier.
		done = NatTestSupport.record(TNAT_SDK.getExportComplete_Action());
	}

	private boolean awaitExport(int n) throws Exception {
		assertTrue(NatTestSupport.await(() -> done.size() == n, 20000));
		// The success extra of the n-th export broadcast decides the result, and a broadcast
		// without that extra counts as a failure.
		return done.get(n - 1).getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), false);
	}

	@Test
	public void exportUploadsAndEmptiesTheDatabaseRunningOrNot() throws Exception {
		startWithData(NatTestSupport.KEY);
		long before = System.currentTimeMillis();

		TNAT_SDK.exportDB(true);
		assertTrue(awaitExport(1));
		assertEquals(1, backend.uploads().size());
		assertEquals("TNData", backend.uploads().get(0).report);
		assertEquals(NatTestSupport.KEY, backend.uploads().get(0).deploymentKey);
		long exported = TNAT_INTERNAL_Preference.getLastExportTimePreference(NatTestSupport.app());
		// The stored export time must fall between the start of the test and now.
		assertTrue(exported >= before && exported <= System.currentTimeMillis());
		assertFalse(TNAT_INTERNAL_Preference.getPendingExportFlagPreference(NatTestSupport.app()));
		// emptied; the new session's device and connection come back
		assertEquals(0, count(QOS, null));
		// Export empties every table, but the running session writes its device and connection
		// rows again, so these come back while QOS stays at zero.
		assertTrue(NatTestSupport.await(() -> count(DEVICE, null) == 1 && count(CONNECTION, null) == 1, 10000));

		// Once stopped, nothing writes the device and connection rows again, so the second export
		// leaves both tables empty.
		TNAT_SDK.stop();
		TNAT_SDK.exportDB(true);
		assertTrue(awaitExport(2));
		assertEquals(2, backend.uploads().size());
		assertEquals(0, count(DEVICE, null));
		assertEquals(0, count(CONNECTION, null));
	}

	@Test
	public void aRefusedExportKeepsTheData() throws Exception {
		// the server refuses the upload's hash of this key (see TUExportDBTest)
		startWithData("clé");

		TNAT_SDK.exportDB(true);
		assertFalse(awaitExport(1));
		assertEquals(1, backend.refusedUploads());
		assertEquals(1, count(QOS, null));
		assertEquals(1, count(DEVICE, null));
		// A refused upload leaves the pending export flag set, along with every row.
		assertTrue(TNAT_INTERNAL_Preference.getPendingExportFlagPreference(NatTestSupport.app()));
	}
}
