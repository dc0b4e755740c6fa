package com.pritavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import backend.BackendServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TURegistrationTest {

    @Test
    public void theRefusingCheckReportsFailureAndStoresNoKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        try {
            server.configureSdk(app, false, false);
            // Listening begins before the check so its broadcast cannot be missed.
            List<Intent> done = TestSupport.listen(app, TUSDKCallbacks.getDKValidationCompleteAction());
            TURegistration.isTokenValidNonBlocking(app, "dk-x", false, true, true);
            TestSupport.await(() -> done.size() == 1);

            TUInitialization_Object result = (TUInitialization_Object) done.get(0).getExtras()
                    .getSerializable(TUSDKCallbacks.getDKValidationSuccessExtra());
            assertFalse(result.wasSuccessFull());
            assertEquals("dk-x", result.getDeploymentKey());
            // These flags must match those passed to the check.
            assertTrue(result.isFromCreate() && result.shouldBroadcast() && !result.getIfFromService());
            // The result must carry the same application instance, not an equal one.
            assertTrue(result.getApplication() == app);
            // The key given to the check must be the one sent to the backend.
            assertEquals("dk-x", server.tokenChecks().get(0));
            // an unsigned refusal sets no blackout: the SDK may retry
            assertNull(TUConfiguration.getDeploymentKey(app));
            assertFalse(TURegistration.getTokenExpiredPreference(app));
            assertEquals(0, TURegistration.getDeploymentKeyExpirationTimeInSeconds(app));

            // asked not to broadcast: it checks, and stays quiet
            TURegistration.isTokenValidNonBlocking(app, "dk-x", false, false, false);
            // The test waits for the second check to reach the backend. It then sleeps and idles
            // the main looper so any broadcast would have arrived before the count is checked.
            TestSupport.await(() -> server.tokenChecks().size() == 2);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(1, done.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void storedExpiryIsReadAsTheSdkReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both values are stored as strings. The SDK reads them back as a boolean and as seconds
        // in a long.
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceDeploymentKeyExpired, "true");
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceGetDKExpirationTime, "1700000000");
        assertTrue(TURegistration.getTokenExpiredPreference(app));
        assertEquals(1700000000L, TURegistration.getDeploymentKeyExpirationTimeInSeconds(app));
    }
}
