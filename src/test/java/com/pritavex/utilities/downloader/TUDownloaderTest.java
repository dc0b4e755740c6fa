package com.pritavex.utilities.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.pritavex.utilities.TestSupport;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TUDownloaderTest {

    @Test
    public void fetchesBodyAndHeadersBlockingAndWithACallback() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            TUDownloader downloader = TUDownloaderFactory.getATuDownloader();
            URL url = new URL(server.baseUrl() + "checkip");
            // Taken in seconds, the unit of the header date.
            long now = System.currentTimeMillis() / 1000;

            assertEquals("127.0.0.1", downloader.downloadAsString(url, RuntimeEnvironment.getApplication()));
            // The header date is in seconds since the epoch and must fall within 2 s of the
            // request.
            assertTrue(Math.abs(downloader.getHeaderDate() - now) <= 2);
            // The reply has no expiry and no signature, so these give 0 and the empty string.
            assertEquals(0, downloader.getExpiryDate());
            assertEquals("", downloader.getSignature());

            AtomicReference<String> got = new AtomicReference<>();
            // The callback form returns at once; await idles the main looper until a callback has
            // set the result.
            downloader.downloadAsString(new DownloadRequest<String>(url, new DownloadCallback<String>() {
                public void onSuccess(String s) {
                    got.set(s);
                }

                public void onFailure(Exception e) {
                    got.set("failed: " + e);
                }
            }), RuntimeEnvironment.getApplication());
            TestSupport.await(() -> got.get() != null);
            assertEquals("127.0.0.1", got.get());
        } finally {
            // The server is stopped before the last two calls, so both connect to a port where
            // nothing listens.
            server.stop();
        }
        // nothing listens any more: an empty answer, never null
        assertEquals("", TUDownloaderFactory.getATuDownloader()
                .downloadAsString(new URL(server.baseUrl() + "checkip"), RuntimeEnvironment.getApplication()));
        // and a callback hears of the failure
        AtomicReference<String> failed = new AtomicReference<>();
        // The failure handler stores only "failed", so the assertion does not depend on the
        // exception text.
        TUDownloaderFactory.getATuDownloader().downloadAsString(new DownloadRequest<String>(new URL(server.baseUrl()
                + "checkip"), new DownloadCallback<String>() {
            public void onSuccess(String s) {
                failed.set("succeeded: " + s);
            }

            public void onFailure(Exception e) {
                failed.set("failed");
            }
        }), RuntimeEnvironment.getApplication());
        TestSupport.await(() -> failed.get() != null);
        assertEquals("failed", failed.get());
    }
}
