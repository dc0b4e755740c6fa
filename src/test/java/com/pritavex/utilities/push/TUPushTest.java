package com.pritavex.utilities.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import backend.BackendServer;

import com.pritavex.utilities.TestSupport;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TUPushTest {

    @Test
    public void registersWithGcmReportsTheTokenAndAMessageRefreshesAndBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The RECEIVE permission is granted before registering, as the manifest's GCM receiver
        // requires it.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        BackendServer server = BackendServer.start();
        try {
            server.configureSdk(app, false, false);
            new TUPushImpl(app).registerDeviceWithGCM();
            String device = TUDeviceInfo.getDeviceId(app);
            TestSupport.await(() -> server.pushToken(device) != null);
            // The id is stored only once the server has the token (see the second test), so the
            // two waits complete separately.
            TestSupport.await(() -> !new TUPushSharedPreferencesImpl(app).getRegistrationId().isEmpty());
            assertEquals(server.pushToken(device), new TUPushSharedPreferencesImpl(app).getRegistrationId());
        } finally {
            server.stop();
        }

        // The listener is registered before the broadcast is sent so the intent cannot be missed.
        List<Intent> received = TestSupport.listen(app, TUPush.GCMRECEIVEDACTION);
        // GCM delivers an ordered broadcast to the receiver the manifest declares
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("default", "config changed"), null);
        // The ordered broadcast reaches the receiver on the main looper; idling it runs the
        // receiver, which starts the service.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(TUGcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the intent service is built and run by
        // hand.
        Robolectric.buildIntentService(TUGcmIntentService.class, started).create().handleIntent();

        TestSupport.await(() -> !received.isEmpty());
        assertEquals("config changed", received.get(0).getStringExtra(TUPush.GCMMESSAGEEXTRA));
        // the refresh was asked for; the configuration server is not here, so it ends in "no configuration"
        assertTrue(ShadowLog.getLogsForTag("UpdateManagerImpl").stream()
                .anyMatch(l -> l.msg.contains("no configuration downloaded")));
    }

    @Test
    public void aRegistrationTheServerNeverGotIsNotKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        BackendServer server = BackendServer.start();
        server.configureSdk(app, false, false);
        // The SDK is configured with the server's address, then the server stops, so every report
        // is refused.
        server.stop();
        new TUPushImpl(app).registerDeviceWithGCM();
        // five refused reports with their back-off take 30 to 45 s
        long end = System.currentTimeMillis() + 90000;
        // Polling ends when the registration is logged; the 90 s bound is twice the slowest
        // back-off.
        while (ShadowLog.getLogsForTag(TUPushImpl.class.getName()).stream()
                .noneMatch(l -> l.msg.startsWith("Device registered"))) {
            assertTrue(System.currentTimeMillis() < end);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
        // not kept, so that the next registration reports it again
        assertEquals("", new TUPushSharedPreferencesImpl(app).getRegistrationId());
    }
}
