package com.pritavex.utilities.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import backend.BackendServer;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Each test sets up the shadowed Wi-Fi and telephony services first, then reads them back through
 * TUConnectionInformation.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class TUConnectionInformationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location and phone-state permissions are granted so the readings below come from the
        // shadows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setRssi(-55);
        // Frequency is in MHz and must come back unchanged.
        shadowOf(wifi).setFrequency(5180);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier One");
        // The operator code splits into its first three digits and the rest: "302720" gives 302
        // and 720.
        shadowOf(tm).setNetworkOperator("302720");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        GsmCellLocation cell = new GsmCellLocation();
        // LAC 1234 and cell id 56789, read back later through separate getters.
        cell.setLacAndCid(1234, 56789);
        shadowOf(tm).setCellLocation(cell);
    }

    @Test
    public void givesWhatAndroidReportsOnWifiAndOnMobile() {
        TestSupport.network(app, ConnectivityManager.TYPE_WIFI, false);
        assertTrue(TUConnectionInformation.isOnWifi(app));
        assertFalse(TUConnectionInformation.isOnMobile(app));
        assertEquals(TUConnectivityState.Wifi, TUConnectionInformation.getConnectivityState(app));
        assertEquals("HomeNet", TUConnectionInformation.getDeviceSsid(app));
        assertEquals("aa:bb:cc:dd:ee:ff", TUConnectionInformation.getDeviceBssid(app));
        assertEquals(-55, TUConnectionInformation.getDeviceRssi(app));
        assertEquals(5180, TUConnectionInformation.getCurrentConnectedWifiFrequency(app,
                (WifiManager) app.getSystemService(Context.WIFI_SERVICE)));

        // Roaming on mobile gives MobileRoaming rather than Mobile.
        TestSupport.network(app, ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(TUConnectionInformation.isOnMobile(app));
        assertEquals(TUConnectivityState.MobileRoaming, TUConnectionInformation.getConnectivityState(app));
        // Once on mobile, the SSID is the empty string, not the still-configured "HomeNet".
        assertEquals("", TUConnectionInformation.getDeviceSsid(app));
        assertEquals("Carrier One", TUConnectionInformation.getDeviceServiceProvider(app));
        assertEquals(56789, TUConnectionInformation.getDeviceCellId(app));
        assertEquals(1234, TUConnectionInformation.getDeviceLac(app));
        assertArrayEquals(new int[] { 302, 720 }, TUConnectionInformation.getDeviceMCCandMNC(app));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, TUConnectionInformation.getCellularConnectionType(app));
        assertEquals(TUConnectionTechnology.LTE, TUConnectionInformation.getMobileTechnology(app));
        // no signal reported yet, no LTE cell: the "not known" codes, never a crash
        assertEquals(TUException.getDefaultErrorCode(), TUConnectionInformation.getDeviceRssi(app));
        assertEquals(TUException.getDefaultTestNotPerformedCode(), TUConnectionInformation.getLTERSRP(null, null));

        // No active network at all maps to None.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(TUConnectivityState.None, TUConnectionInformation.getConnectivityState(app));
    }

    @Test
    public void newerNetworkTypesAndMissingOperatorFallBackToUnknown() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The NR network type maps to UNKNOWN.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        // An empty operator code cannot be split, so both MCC and MNC come back as the
        // not-performed code.
        shadowOf(tm).setNetworkOperator("");
        assertEquals(TUConnectionTechnology.UNKNOWN, TUConnectionInformation.getMobileTechnology(app));
        int notDone = TUException.getDefaultTestNotPerformedCode();
        assertArrayEquals(new int[] { notDone, notDone }, TUConnectionInformation.getDeviceMCCandMNC(app));
    }

    @Test
    public void publicIpCheckBroadcastsTheAddressAndStillBroadcastsWhenOff() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            List<Intent> got = TestSupport.listen(app, TUSDKCallbacks.getPublicIpAddress_Action());
            // With the IP check off, the call still broadcasts, carrying the address held before
            // it.
            server.configureSdk(app, false, false);
            String before = TUConnectionInformation.getPublicIpAddress();
            TUConnectionInformation.updatePublicIpAddress(app);
            TestSupport.await(() -> got.size() == 1);
            assertEquals(before, got.get(0).getStringExtra(TUSDKCallbacks.getPublicIpAddress_Extra()));

            server.configureSdk(app, false, true);
            TUConnectionInformation.updatePublicIpAddress(app);
            TestSupport.await(() -> got.size() == 2);
            assertEquals("127.0.0.1", got.get(1).getStringExtra(TUSDKCallbacks.getPublicIpAddress_Extra()));
            assertEquals("127.0.0.1", TUConnectionInformation.getPublicIpAddress());
        } finally {
            server.stop();
        }
    }

    @Test
    public void connectivityReceiverBroadcastsTypeAndTimeOnANetworkChange() throws Exception {
        BackendServer server = BackendServer.start();
        // Listening starts before the receiver is set up, so the first change is not missed.
        List<Intent> got = TestSupport.listen(app, TUSDKCallbacks.getConnectivityChanged_Action());
        try {
            server.configureSdk(app, false, false);
            TUConnectivityReceiver.setUpConnectivityReceiver(app);
            TestSupport.network(app, ConnectivityManager.TYPE_MOBILE, false);
            // The broadcast time is in seconds; allowing 2 s covers the delay up to delivery.
            long now = System.currentTimeMillis() / 1000;
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.await(() -> got.size() == 1);
            assertEquals(TUConnectivityState.Mobile.getRepNumber(),
                    got.get(0).getIntExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), -9));
            assertTrue(Math.abs(got.get(0).getLongExtra(TUSDKCallbacks.getConnectivityChangedTime_Extra(), 0) - now) <= 2);

            // moving to Wi-Fi is a change; the same access point again is not
            TestSupport.network(app, ConnectivityManager.TYPE_WIFI, false);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.await(() -> got.size() == 2);
            assertEquals(TUConnectivityState.Wifi.getRepNumber(),
                    got.get(1).getIntExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), -9));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // A broadcast that changes nothing sends no result, so there is nothing to wait for:
            // idle once and check the count stays 2.
            ShadowLooper.idleMainLooper();
            assertEquals(2, got.size());

            // moving to mobile data on a CDMA cell is a change too
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
            TestSupport.network(app, ConnectivityManager.TYPE_MOBILE, false);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.await(() -> got.size() == 3);
            assertEquals(TUConnectivityState.Mobile.getRepNumber(),
                    got.get(2).getIntExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), -9));
        } finally {
            // Removed in finally so the receiver does not carry over into later tests.
            TUConnectivityReceiver.removeConnectivityReceiver(app);
            server.stop();
        }
    }
}
