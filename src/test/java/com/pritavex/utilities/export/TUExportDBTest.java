package com.pritavex.utilities.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import backend.BackendServer;

import com.pritavex.reporting.protocols.reportingcodec.ReportCodec;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TestSupport;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test exports the same one-row database and reads the result from the export-complete
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class TUExportDBTest {
    private Application app;
    private BackendServer server;
    private SQLiteDatabase db;
    private List<Intent> done;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        // Every export here runs with Wi-Fi as the active network.
        TestSupport.network(app, ConnectivityManager.TYPE_WIFI, false);
        // The database name "TNData" is also the report name and the zip entry name checked below.
        db = app.openOrCreateDatabase("TNData", 0, null);
        db.execSQL("CREATE TABLE QoS (_id INTEGER PRIMARY KEY AUTOINCREMENT, v TEXT)");
        db.execSQL("INSERT INTO QoS (v) VALUES ('measured')");
        // Listening starts before any export, so the completion broadcast is not missed.
        done = TestSupport.listen(app, TUSDKCallbacks.getExportComplete_Action());
    }

    @After
    public void tearDown() {
        db.close();
        server.stop();
    }

    private boolean export(String deploymentKey) {
        // Each test exports once, so the first broadcast is the result of this export.
        TUExportDB.exportDatabase(app, "TNData", db, deploymentKey, null, false);
        TestSupport.await(() -> !done.isEmpty());
        return done.get(0).getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), false);
    }

    @Test
    public void exportZipsUploadsAndClearsTheDatabase() throws Exception {
        server.configureSdk(app, false, false);
        assertTrue(export("dk-1"));

        assertEquals(1, server.uploads().size());
        BackendServer.Upload up = server.uploads().get(0);
        assertEquals("TNData", up.report);
        assertEquals("dk-1", up.deploymentKey);
        assertEquals(TUDeviceInfo.getDeviceId(app), up.deviceId);
        // The upload is named after the database, followed by digits and ".zip".
        assertTrue(up.fileName.matches("TNData_\\d+\\.zip"));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(up.file))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("TNData", entry.getName());
        }
        // isDbEmpty gives 1 once the rows are cleared and 0 while they remain.
        assertEquals(1, TUDBUtilityFunctions.isDbEmpty(db));
        // The local zip is deleted after a successful upload.
        assertFalse(new File(app.getFilesDir(), up.fileName).exists());
    }

    @Test
    public void aRefusedUploadReportsFailureAndKeepsTheData() throws Exception {
        server.configureSdk(app, false, false);
        // the multipart body carries the key byte by byte, the hash its UTF-8: the server refuses the hash
        assertFalse(export("clé"));
        assertEquals(1, server.refusedUploads());
        // A refused upload leaves the rows in place for a later export.
        assertEquals(0, TUDBUtilityFunctions.isDbEmpty(db));
    }

    @Test
    public void exportGoesOverUdpWhenConfigured() throws Exception {
        // The second argument turns on export over UDP.
        server.configureSdk(app, true, false);
        assertTrue(export("dk-udp"));
        TestSupport.await(() -> server.udpReports().size() == 1);
        ReportCodec.FullReport report = server.udpReports().get(0);
        assertEquals("dk-udp", report.deploymentKey);
        assertEquals("TNData", report.reportType);
        assertEquals(TUDeviceInfo.getDeviceId(app), report.deviceID);
        // The file data begins with 'P', the first byte of a zip header, so the data is sent
        // zipped over UDP too.
        assertEquals('P', report.fileData[0]);
        // Nothing goes over HTTP when UDP is used.
        assertEquals(0, server.uploads().size());
    }
}
