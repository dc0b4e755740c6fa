package com.pritavex.qos.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

import backend.QosTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tests of QoS runs against a local test server. Results and start notices arrive as local
 * broadcasts caught by one receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TTQoSSDKTest {
    private static final TTQoSTestSize.TestSize MICRO = TTQoSTestSize.TestSize.MICRO_TEST;
    /**
     * Failed measurements report this default error code in place of a rate.
     */
    private static final int ERROR = TUException.getDefaultErrorCode();

    private Context context;
    private QosTestServer server;
    /**
     * The receiver writes these lists and the test threads read them, so they use copy-on-write
     * lists.
     */
    private final List<Bundle> results = new CopyOnWriteArrayList<>();
    private final List<Boolean> started = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Anything other than a result is a test-started broadcast. Only whether it includes
            // throughput is kept.
            if (TTQoSSDK.getQoSTestAction().equals(intent.getAction())) {
                results.add(intent.getExtras());
            } else {
                started.add(intent.getBooleanExtra(TTQoSSDK.getQoSTestStartedExtraHasTp(), false));
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new QosTestServer();
        server.writePreferences(context);
        TTQoSSDK.initialize(context, "key");
        // Settings are reset and tests re-enabled so changes made by an earlier test do not leak
        // into this one.
        TTQoSSDK.resetQosSettingsToDefaultValues();
        TTQoSSDK.startThroughputAndServerResponseTests();
        // The counts below rest on 8 packets: 8 sent, and one lost gives 12.5 %.
        TTQoSSDK.setNumberOfServerResponseTestPackets(8);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(receiver, new IntentFilter(TTQoSSDK.getQoSTestAction()));
        lbm.registerReceiver(receiver, new IntentFilter(TTQoSSDK.getQosTestStartedAction()));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        server.close();
    }

    /** Delivers local broadcasts until one result has come (bounded). */
    private Bundle awaitResult() throws InterruptedException {
        // This waits up to 400 rounds of 50 ms, about 20 seconds. Idling the main looper delivers
        // pending local broadcasts.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one result is allowed, so a duplicate broadcast fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private void assertBundleMatchesGetters(Bundle b) {
        // A delta of 0 means the broadcast must carry exactly the values the getters return.
        assertEquals(TTQoSSDK.getAverageLatency(), b.getDouble(TTQoSSDK.getQosTestAvgLat()), 0);
        assertEquals(TTQoSSDK.getAverageJitterResults(), b.getDouble(TTQoSSDK.getQosTestAvgJitt()), 0);
        assertEquals(TTQoSSDK.getNumPacketsSent(), b.getInt(TTQoSSDK.getQosTestPacketsSent()));
        assertEquals(TTQoSSDK.getNumberofPacketsLost(), b.getDouble(TTQoSSDK.getQosTestPacketsLost()), 0);
        assertEquals(TTQoSSDK.getPacketLossPercentage(), b.getDouble(TTQoSSDK.getQosTestPacketLostPercent()), 0);
        assertEquals(TTQoSSDK.getPacketsOutOfSequence(), b.getDouble(TTQoSSDK.getQosTestPacketsOutOfSeq()), 0);
        assertEquals(TTQoSSDK.getPacketsDiscarded(), b.getDouble(TTQoSSDK.getQosTestPacketsDiscarded()), 0);
        // The byte and packet counters must be stored as Long, not Integer.
        assertTrue(b.get(TTQoSSDK.getQosTestEndTxByteCount()) instanceof Long);
        assertTrue(b.get(TTQoSSDK.getQosTestEndRxPacketCount()) instanceof Long);
    }

    @Test
    public void initializeAndUninitialize() throws Exception {
        assertTrue(TTQoSSDK.isInitialized());
        assertEquals(context, TTQoSSDK.getContext());
        TTQoSSDK.unInitializeSDK();
        assertFalse(TTQoSSDK.isInitialized());
        try {
            // Once uninitialized, starting a test throws instead of running.
            TTQoSSDK.startServerResponseTestBlocking(1, 7);
            fail("a test ran before initialize");
        } catch (TUException expected) {
        }
    }

    @Test
    public void serverResponseTestBlockingAndAsync() throws Exception {
        assertTrue(TTQoSSDK.startServerResponseTestBlocking(3, 7));
        Bundle b = awaitResult();
        assertEquals(8, TTQoSSDK.getNumPacketsSent());
        assertEquals(0, TTQoSSDK.getNumberofPacketsLost());
        assertEquals(0, TTQoSSDK.getPacketsOutOfSequence());
        assertEquals(0, TTQoSSDK.getPacketsDiscarded());
        assertTrue(TTQoSSDK.getMinimumLatency() > 0);
        assertTrue(TTQoSSDK.getMinimumLatency() <= TTQoSSDK.getAverageLatency());
        assertTrue(TTQoSSDK.getAverageLatency() <= TTQoSSDK.getMaximumLatency());
        assertTrue(TTQoSSDK.getMinimumJitterResults() >= 0);
        assertTrue(TTQoSSDK.getAverageJitterResults() <= TTQoSSDK.getMaximumJitterResults());
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertFalse(b.getBoolean(TTQoSSDK.getQosTestExtraHasThroughput()));
        assertEquals(3, b.getInt(TTQoSSDK.getQosConnectionID()));
        assertEquals(7, b.getInt(TTQoSSDK.getQosTestTrigger()));
        // No throughput part ran, so the download rate holds the not-performed code.
        assertEquals(TTQoSSDK.getDefaultTestNotPerformedCode(), b.getDouble(TTQoSSDK.getQosTestDlTp()), 0);
        assertBundleMatchesGetters(b);
        // Exactly one started notice arrives, and it has no throughput.
        assertEquals(List.of(false), started);

        // one packet of 8 dropped: 12.5 % loss, reported by the background test
        results.clear();
        // One of 8 packets is lost: 1 / 8 = 12.5 %.
        server.drop(3);
        assertTrue(TTQoSSDK.startServerResponseTest(4, 7));
        b = awaitResult();
        assertEquals(1, TTQoSSDK.getNumberofPacketsLost());
        assertEquals(12.5, TTQoSSDK.getPacketLossPercentage(), 1e-9);
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertBundleMatchesGetters(b);

        // every other packet dropped: no two in a row, so no jitter, but the latencies are reported;
        // a snapshot of the previous results keeps them when the next snapshot is taken
        QosResultsSnapshot previous = new QosResultsSnapshot();
        results.clear();
        // Four of eight packets are dropped, which is 50 % loss.
        server.drop(1, 3, 5, 7);
        assertTrue(TTQoSSDK.startServerResponseTestBlocking(3, 7));
        b = awaitResult();
        assertEquals(4, TTQoSSDK.getNumberofPacketsLost());
        assertEquals(0, TTQoSSDK.getAverageJitterResults(), 0);
        assertTrue(TTQoSSDK.getMinimumLatency() > 0);
        assertBundleMatchesGetters(b);
        assertEquals(4, new QosResultsSnapshot().packetsLost);
        // The earlier snapshot still reads 1 after the new run, so it does not follow the live
        // results.
        assertEquals(1, previous.packetsLost);
    }

    @Test
    public void aTimedOutRunLeavesNothingToTheNextRun() throws Exception {
        // the first run stops waiting while its receiver still listens; the next run gets its own echoes
        UdpQosTester tester = new UdpQosTester();
        // The same tester object is reused for both runs.
        assertFalse(tester.runLatencyTest(8, 1, 300).getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        Bundle b = tester.runLatencyTest(8, 1, 10000);
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertTrue(b.getDouble(TTQoSSDK.getQosTestMinLat()) > 0);
    }

    @Test
    public void throughputTestMeasuresRatesAndFailsWithoutServer() throws Exception {
        long begin = System.nanoTime();
        assertTrue(TTQoSSDK.startActiveThroughputTest(MICRO, 2, 7));
        // The time covers the whole blocking call, so rates computed from it are lower bounds on
        // the measured ones.
        double seconds = (System.nanoTime() - begin) / 1e9;
        Bundle b = awaitResult();
        // A micro test moves 51200 bytes down and 25600 up. For example, 51200 × 8 / 1000 = 409.6
        // kilobits, which over 2 s is 204.8 kbps.
        assertEquals(51200, server.bytesDownloaded.get());
        assertEquals(25600, server.bytesUploaded.get());
        // rates in kbps of the bytes moved; each part took less than the whole call
        assertTrue(TTQoSSDK.getDownloadThroughputMeasurement() >= 51200 * 8 / 1000.0 / seconds);
        assertTrue(TTQoSSDK.getUploadThroughputMeasurement() >= 25600 * 8 / 1000.0 / seconds);
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertTrue(b.getBoolean(TTQoSSDK.getQosTestExtraHasThroughput()));
        assertEquals(TTQoSSDK.getDownloadThroughputMeasurement(), b.getDouble(TTQoSSDK.getQosTestDlTp()), 0);
        assertEquals(TTQoSSDK.getUploadThroughputMeasurement(), b.getDouble(TTQoSSDK.getQosTestUlTp()), 0);
        assertEquals(51200, b.getDouble(TTQoSSDK.getQosTestDltpTestSize()), 0);
        assertEquals(25600, b.getDouble(TTQoSSDK.getQosTestUltpTestSize()), 0);

        // no server there: error codes, passed=false, still reported
        results.clear();
        server.close();
        assertFalse(TTQoSSDK.startActiveThroughputTest(MICRO, 2, 7));
        b = awaitResult();
        assertFalse(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertEquals(ERROR, b.getDouble(TTQoSSDK.getQosTestDlTp()), 0);
        assertEquals(ERROR, TTQoSSDK.getDownloadThroughputMeasurement(), 0);
        assertEquals(ERROR, TTQoSSDK.getUploadThroughputMeasurement(), 0);
        // A new server is made so tearDown closes a live one.
        server = new QosTestServer();
    }

    @Test
    public void bothTestsBlockingAndAsync() throws Exception {
        assertTrue(TTQoSSDK.startActiveThroughputandServerResponseTest(MICRO, 5, 7));
        Bundle b = awaitResult();
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertTrue(b.getBoolean(TTQoSSDK.getQosTestExtraHasThroughput()));
        assertEquals(8, b.getInt(TTQoSSDK.getQosTestPacketsSent()));
        assertTrue(b.getDouble(TTQoSSDK.getQosTestDlTp()) > 0);
        assertBundleMatchesGetters(b);
        assertEquals(List.of(true), started);

        results.clear();
        assertTrue(TTQoSSDK.startThroughputAndServerResponseTest(MICRO, 6, 7));
        b = awaitResult();
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertEquals(6, b.getInt(TTQoSSDK.getQosConnectionID()));
        assertTrue(b.getDouble(TTQoSSDK.getQosTestUlTp()) > 0);
        assertEquals(List.of(true, true), started);
    }

    @Test
    public void bothTestsPassWhenEitherPasses() throws Exception {
        // server response passes, the download finds no test file
        String url = TUConfiguration.getValueFromPreferenceKey(context, "DownloadURL");
        TUConfiguration.setValueFromPreferenceKey(context, "DownloadURL", url.replace("/download/", "/missing/"));
        assertTrue(TTQoSSDK.startActiveThroughputandServerResponseTest(MICRO, 5, 7));
        Bundle b = awaitResult();
        assertTrue(b.getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
        assertEquals(0, b.getDouble(TTQoSSDK.getQosTestPacketsLost()), 0);
        assertEquals(ERROR, b.getDouble(TTQoSSDK.getQosTestDlTp()), 0);
    }

    @Test
    public void stopAndResumeRunningTests() throws Exception {
        server.dropAll(true); // the test keeps waiting for echoes until it is stopped
        AtomicReference<Boolean> passed = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                passed.set(TTQoSSDK.startActiveThroughputandServerResponseTest(MICRO, 1, 7));
            } catch (Exception e) {
                passed.set(null);
            }
        });
        t.start();
        // This waits up to 200 × 20 ms = 4 s for all 8 packets to reach the server, so the stop
        // hits a running test.
        for (int i = 0; i < 200 && server.packetsReceived.get() < 8; i++) {
            Thread.sleep(20);
        }
        // Stopping makes the blocking call return false and send no result. The throughput part
        // never downloads.
        TTQoSSDK.stopThroughputAndServerResponseTests();
        t.join(5000);
        assertFalse(t.isAlive());
        assertEquals(Boolean.FALSE, passed.get());
        // The looper is idled first so any pending result broadcast would show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertEquals(0, server.bytesDownloaded.get());

        // while stopped a throughput test stops too; after resuming tests run again
        assertFalse(TTQoSSDK.startActiveThroughputTest(MICRO, 1, 7));
        server.dropAll(false);
        // Tests stay refused until they are enabled again.
        TTQoSSDK.startThroughputAndServerResponseTests();
        assertTrue(TTQoSSDK.startActiveThroughputandServerResponseTest(MICRO, 1, 7));
        assertTrue(awaitResult().getBoolean(TTQoSSDK.getQoSTestExtraPassed()));
    }

    @Test
    public void settingsInSecondsOutsideMillisecondsInsideAndReset() {
        TTQoSSDK.setThroughputTestSize(TTQoSTestSize.TestSize.LARGE_TEST);
        TTQoSSDK.setNumberOfServerResponseTestPackets(30);
        TTQoSSDK.setServerResponseTestPacketSize(16);
        TTQoSSDK.setServerResponseTestTimeOut(4);
        TTQoSSDK.setThroughputTestDownloadTimeOut(30);
        TTQoSSDK.setThroughputTestUploadTimeOut(20);
        assertEquals(TTQoSTestSize.TestSize.LARGE_TEST, TTQoSSDK.getThroughputTestSize());
        assertEquals(30, TTQoSSDK.getNumberOfServerResponseTestPackets());
        assertEquals(16, TTQoSSDK.getServerResponseTestPacketSize());
        assertEquals(4, TTQoSSDK.getServerResponseTestTimeOut());
        // The setters take seconds, and QosConfig holds milliseconds: 4 becomes 4000 and 30
        // becomes 30000.
        assertEquals(4000, QosConfig.getTimeout());
        assertEquals(30000, QosConfig.getDownloadTimeout());
        assertEquals(20, TTQoSSDK.getThroughputTestUploadTimeOut());

        // These are the range limits the setters enforce.
        assertEquals(2, TTQoSSDK.getMinimumNumberOfPackets());
        assertEquals(128, TTQoSSDK.getMaximumNumberOfPackets());
        assertEquals(1, TTQoSSDK.getMinimumServerResponseTestPacketSize());
        assertEquals(1024, TTQoSSDK.getMaximumServerResponseTestPacketSize());
        assertEquals(3, TTQoSSDK.getMinimumServerResponseTimeOut());
        assertEquals(5, TTQoSSDK.getMinimumThroughputTestDownloadTimeout());
        assertEquals(5, TTQoSSDK.getMinimumThroughputTestUploadTimeout());

        TTQoSSDK.resetQosSettingsToDefaultValues();
        assertEquals(TTQoSTestSize.TestSize.SMALL_TEST, TTQoSSDK.getThroughputTestSize());
        assertEquals(20, TTQoSSDK.getNumberOfServerResponseTestPackets());
        assertEquals(1, TTQoSSDK.getServerResponseTestPacketSize());
        assertEquals(10, TTQoSSDK.getServerResponseTestTimeOut());
        assertEquals(25, TTQoSSDK.getThroughputTestDownloadTimeOut());
        assertEquals(15, TTQoSSDK.getThroughputTestUploadTimeOut());

        // the stored ordinal and its fallback
        assertEquals(TTQoSTestSize.TestSize.HUGE_TEST, TTQoSTestSize.TestSize.getTestSizeFromInt(4));
        // 9 is not a known ordinal, so it falls back to medium.
        assertEquals(TTQoSTestSize.TestSize.MEDIUM_TEST, TTQoSTestSize.TestSize.getTestSizeFromInt(9));
    }
}
