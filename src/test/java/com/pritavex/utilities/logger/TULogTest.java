package com.pritavex.utilities.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import backend.BackendServer;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TestSupport;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TULogTest {
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        server.configureSdk(app, false, false);
        TestSupport.network(app, ConnectivityManager.TYPE_WIFI, false);
        // Log exports run through the network queue, so it must be running.
        TUNetworkQueue_Controller.startQueueExecutions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TULogger logger(String name) {
        return TULog.init(new TULoggerConfig(app, "dk-log", name, "3.7.4", "6", null));
    }

    @Test
    public void anErrorIsKeptThenExportedToTheServerAndTheLogsCleared() throws Exception {
        TULogger log = logger("TNATLogs");
        // getLogger returns the very instance init made under that name.
        assertTrue(log == TULog.getLogger("TNATLogs"));
        log.i("Tag", "started");
        // An error alone triggers the upload; no export call is made.
        log.e("Tag", "it broke", "trace-1");

        TestSupport.await(() -> server.uploads().size() == 1);
        BackendServer.Upload up = server.uploads().get(0);
        assertEquals("TNATLogs", up.report);
        assertEquals("dk-log", up.deploymentKey);
        JSONObject sent;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(up.file))) {
            // The entry name is the log file name followed by "_" and a suffix.
            assertTrue(zip.getNextEntry().getName().startsWith("TNATLogs.tlog_"));
            sent = new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("dk-log", sent.getJSONObject("device").getString("deploymentKey"));
        String messages = sent.getJSONArray("messages").toString();
        assertTrue(messages, messages.contains("it broke") && messages.contains("trace-1") && messages.contains("started"));

        // After export the error flag is cleared. A length of 0 also holds if the file is removed
        // rather than emptied.
        TestSupport.await(() -> !"true".equals(TUConfiguration.getValueFromPreferenceKey(app, "GetHasErrorInLogs")));
        File dir = new File(app.getFilesDir(), "TLogs/TNATLogs");
        TestSupport.await(() -> new File(dir, "TNATLogs.tlog").length() == 0);
    }

    @Test
    public void onlyTheErrorRangeMarksTheLogsAsHavingErrors() throws Exception {
        // 121 and 190 fall inside the error range; the warning low bound and the value just below
        // the error range do not.
        assertTrue(TUBaseLogCode.isError(121) && TUBaseLogCode.isError(190));
        assertFalse(TUBaseLogCode.isError(TUBaseLogCode.WARNING.low) || TUBaseLogCode.isError(TUBaseLogCode.ERROR.low - 1));

        TULogger log = logger("QuietLogs");
        log.w("Tag", "careful");
        log.d("Tag", "detail");
        // Warnings and debug lines do not set the error flag.
        assertFalse("true".equals(TUConfiguration.getValueFromPreferenceKey(app, "GetHasErrorInLogs")));
        String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "TLogs/QuietLogs/QuietLogs.tlog").toPath()));
        // Each line stores "|code|message|", where the code is the low bound of the level's range.
        assertTrue(kept.contains("|" + TUBaseLogCode.WARNING.low + "|careful|"));
        assertTrue(kept.contains("|" + TUBaseLogCode.DEBUG.low + "|detail|"));
        // Without an error, nothing is uploaded.
        assertEquals(0, server.uploads().size());
        assertNotNull(log);
    }

    @Test
    public void anExportQueuedButNotNeededLetsTheNextErrorExport() throws Exception {
        TULogger log = logger("HeldLogs");
        // The queue is stopped so the export for the next error stays queued.
        TUNetworkQueue_Controller.stopQueueExecutions();
        log.e("Tag", "it broke", "trace-1");
        // the logs are cleared before the queued export runs: it has nothing to send
        log.clearLogs();
        AtomicBoolean ranAfter = new AtomicBoolean();
        // The marker is queued behind the held export, so once it runs, that export has run too.
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ranAfter.set(true), "LOG_TEST_MARK");
        TUNetworkQueue_Controller.startQueueExecutions();
        TestSupport.await(ranAfter::get);

        // The export that found nothing to send must not block this one.
        log.e("Tag", "it broke again", "trace-2");
        TestSupport.await(() -> server.uploads().size() == 1);
        assertEquals("HeldLogs", server.uploads().get(0).report);
    }

    @Test
    public void exportingComesBackAfterTheWaitWhileLogsKeepArriving() throws Exception {
        // the server refuses this key's uploads
        TULoggerImpl log = (TULoggerImpl) TULog.init(new TULoggerConfig(app, "clé", "RefusedLogs", "3.7.4", "6", null));
        // A waiting period of 300, with the wait starting after one refused export.
        log.setExportWaitingPeriod(300);
        log.setNumberOfConsecutiveExportsToAttempt(1);
        // Refused once; with one consecutive attempt allowed, the logger enters the wait.
        log.uploadLogsBlocking();
        assertEquals(1, server.refusedUploads());
        // each log past the soft limit asks whether to export, more often than the waiting period
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            // The answer is ignored; these repeated asks must not push back the end of the wait.
            log.shouldExport(false);
            Thread.sleep(50);
        }
        // A full second has passed since the refused upload, more than the waiting period, so
        // exporting is allowed again.
        assertTrue(log.shouldExport(false));
    }
}
