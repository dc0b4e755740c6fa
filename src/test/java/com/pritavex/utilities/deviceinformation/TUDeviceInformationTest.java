package com.pritavex.utilities.deviceinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TUDeviceInformationTest {

    @Test
    public void deviceFactsAndMetricsAreWhatAndroidReports() {
        Application app = RuntimeEnvironment.getApplication();
        String id = TUDeviceInfo.getDeviceId(app);
        // The id is 128 upper-case hex characters, and a second call returns the same id.
        assertTrue(id, id.matches("[0-9A-F]{128}"));
        assertEquals(id, TUDeviceInfo.getDeviceId(app));
        assertEquals(Build.MODEL, TUDeviceInfo.getDeviceModel());
        // The operating system is reported as "Android_" followed by the release string.
        assertEquals("Android_" + Build.VERSION.RELEASE, TUDeviceInfo.getDeviceOperatingSystem());

        Bundle memory = TUDeviceMetrics.getDeviceMemory(app);
        // Free and used memory add up exactly to the total.
        assertEquals(memory.getLong("MEMORY_TOTAL"), memory.getLong("MEMORY_FREE") + memory.getLong("MEMORY_USED"));
        Bundle disk = TUDeviceMetrics.getDeviceStorage();
        // Free disk space never exceeds the total.
        assertTrue(disk.getLong("DISK_TOTAL") >= disk.getLong("DISK_FREE"));
    }

    @Test
    public void batteryReceiverReportsTheBattery() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> got = TestSupport.listen(app, TUSDKCallbacks.getBatteryLevelChanged_Action());
        TUDeviceBatteryReceiver.setUpDeviceBatteryReceiver(app);
        try {
            // Level 40 of scale 100 is reported as the fraction 0.4, not as a percentage.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
            TestSupport.await(() -> got.size() == 1);
            assertEquals(0.4, got.get(0).getDoubleExtra(TUSDKCallbacks.getBatteryLevelChanged_Extra(), -1), 1e-6);
            // The last reading is kept and can be read without waiting for a new broadcast.
            Bundle battery = TUDeviceBatteryReceiver.getDeviceBattery(app);
            assertEquals(0.4, battery.getDouble(TUDeviceBatteryReceiver.BATTERY_LEVEL), 1e-6);
            assertEquals(TUDeviceBatteryState.TUDeviceBatteryStateCharging.getValue(),
                    battery.getLong(TUDeviceBatteryReceiver.BATTERY_STATE));
        } finally {
            // Removed in finally so the receiver does not stay registered for later tests.
            TUDeviceBatteryReceiver.removeDeviceBatteryReceiver(app);
        }
    }
}
