package com.pritavex.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TUMobileMonthlyQuotaTest {

    @Test
    public void usageWithinTheQuotaIsAllowedPastItRefusedUntilTheMonthTurns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The monthly cellular quota is 12000 bytes.
        BackendServer.writeTutConfiguration(app, new JSONObject().put("tutMonthlyCellularQuota", 12000L));
        // a 1000 byte file costs 5 packets of 1040 bytes on the network
        assertTrue(TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(app, 1000));
        // Two files cost 2 × 5 × 1040 = 10400 bytes. A third would make 15600, past the 12000
        // quota.
        assertTrue(TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(app, 1000));
        assertFalse(TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(app, 1000));
        // An empty export still passes after the quota is used up.
        assertTrue(TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(app, 0));

        // The quota period start is moved 31 days back, so the month has turned and usage starts
        // over.
        long thirtyOneDaysAgo = System.currentTimeMillis() - 31L * 24 * 3600 * 1000;
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey,
                String.valueOf(thirtyOneDaysAgo));
        assertTrue(TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(app, 1000));
    }
}
