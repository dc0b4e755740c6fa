package com.pritavex.utilities.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import backend.BackendServer;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TestSupport;
import com.pritavex.utilities.security.TUConversions;
import com.pritavex.utilities.security.TUSecurity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void aStoredConfigurationIsReadBackAndSurvivesAnUnreachableRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The deployment key is stored before the manager is made; a different key gives a
        // different manager.
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceDeploymentKey, "dk-a");
        // Written straight into storage, so these values are read without reaching a server.
        BackendServer.writeTutConfiguration(app, new JSONObject()
                .put("tutExportLogServerUrl", "http://127.0.0.1:1/up")
                .put("tutExportLogUDPServerPort", 7000)
                .put("tutUseUDPForExport", true)
                .put("tutMonthlyCellularQuota", 12345L));
        UpdateManager manager = UpdateManagerFactory.getAnUpdateManager(app);
        // The same application and key give back the same instance.
        assertSame(manager, UpdateManagerFactory.getAnUpdateManager(app));

        TUUpdater updater = TUUpdaterFactory.getATuUpdater(app);
        assertEquals("http://127.0.0.1:1/up", updater.getLatestExportLogServerUrl());
        assertEquals(7000, updater.getLatestUDPPort());
        assertTrue(updater.getLatestUseUDPFlag());
        assertEquals(12345L, updater.getMobileMonthlyQuota());
        // keys not given fall back to the defaults
        assertEquals("https://reporting2.vendor.example/upload.php", updater.getLatestLogDefaultLoggingUrl());
        assertFalse(updater.getLatestCheckIPFlag());
        // The raw JSON stored under "tut" keeps the port as it was written.
        assertEquals(7000, new JSONObject(manager.getConfigurationJSON("tut")).getInt("tutExportLogUDPServerPort"));

        // the configuration server is not here: the refresh ends in "no configuration" and keeps what is stored
        List<Intent> refreshed = TestSupport.listen(app, UpdateManager.REFRESHBROADCASTACTION);
        manager.refreshConfiguration(true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A refresh that gets no configuration sends no refresh broadcast.
        assertTrue(refreshed.isEmpty());
        // The stored values stay in place after the failed refresh.
        assertEquals(12345L, updater.getMobileMonthlyQuota());

        // a new deployment key gets a new manager (it sends the key with its requests)
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceDeploymentKey, "dk-b");
        assertNotSame(manager, UpdateManagerFactory.getAnUpdateManager(app));
    }

    @Test
    public void anUnsignedConfigurationIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder config = new StringBuilder("{\"tut\":{\"tutCheckIP\":true}}");
        while (config.length() < 600) {
            config.append('0');
        }
        // The salt encodes a time one hour ahead, in seconds.
        String salt = TUConversions.encode(String.valueOf(System.currentTimeMillis() / 1000 + 3600).getBytes("UTF-8"));
        StringBuilder signature = new StringBuilder();
        // Builds 1024 characters of repeating "ab": well-formed hex that the check must still
        // refuse.
        for (int i = 0; i < 1024; i++) {
            signature.append("ab".charAt(i % 2));
        }
        assertFalse(TUSecurity.passesSecurityCheck(app, "dk-a", config.toString(), salt, signature.toString()));
        // An empty signature is refused as well.
        assertFalse(TUSecurity.passesSecurityCheck(app, "dk-a", config.toString(), salt, ""));
        // the codec the signature check rests on: encode and decode round-trip, hex gives bytes
        assertEquals("dk-a_3", new String(TUConversions.decode(TUConversions.encode("dk-a_3".getBytes("UTF-8"))), "UTF-8"));
        // The empty string decodes to zero bytes.
        assertEquals(0, TUConversions.decode("").length);
        // "00ab" gives two bytes, two hex digits per byte with the high digit first, so the second
        // byte is 0xab.
        assertEquals((byte) 0xab, TUConversions.hexStringToByteArray("00ab")[1]);
    }
}
