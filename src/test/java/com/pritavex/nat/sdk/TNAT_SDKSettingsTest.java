package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pritavex.utilities.TUException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKSettingsTest {

	@After
	public void tearDown() throws Exception {
		NatTestSupport.reset();
	}

	@Test
	public void automationSettingsAreKeptAndResetToDefaults() throws Exception {
		TNAT_SDK.enablePassiveMode(false);
		TNAT_SDK.enablePeriodicServerResponseTest(false);
		TNAT_SDK.setPeriodicServerResponseTestFrequency(45);
		TNAT_SDK.enablePeriodicThroughputTest(false);
		TNAT_SDK.setPeriodicThroughputTestFrequency(600);
		TNAT_SDK.enableQoSTestOnConnectivityChange(false);
		TNAT_SDK.enableQoSTestOnLocationChange(false);
		TNAT_SDK.enableServerResponseTestOverCellular(false);
		TNAT_SDK.enableThroughputTestOverCellular(true);
		TNAT_SDK.setPeriodicExportFrequency(60);
		TNAT_SDK.enableExportOverCellular(false);
		TNAT_SDK.enableExportOverWiFi(false);
		TNAT_SDK.enableDynamicConfiguration(false);
		TNAT_SDK.enableCollectingWifiScans(true);
		TNAT_SDK.enableCollectingAppDataUsage(true);

		assertFalse(TNAT_SDK.isPassiveModeEnabled());
		assertFalse(TNAT_SDK.isPeriodicServerResponseTestEnabled());
		assertEquals(45, TNAT_SDK.getServerResponseTestFrequency());
		assertFalse(TNAT_SDK.isPeriodicThroughputTestEnabled());
		assertEquals(600, TNAT_SDK.getPeriodicThroughputTestFrequency());
		assertFalse(TNAT_SDK.isQoSTestOnConnectivityChangeEnabled());
		assertFalse(TNAT_SDK.isQoSTestOnLocationChange());
		assertFalse(TNAT_SDK.isServerResponseTestOverCellularEnabled());
		assertTrue(TNAT_SDK.isThroughputTestOverCellularEnabled());
		// Periodic export depends only on a frequency above zero, not on the Wi-Fi and cellular
		// export switches.
		assertTrue(TNAT_SDK.isPeriodicExportEnabled());
		assertEquals(60, TNAT_SDK.getPeriodicExportFrequency());
		assertFalse(TNAT_SDK.isExportingOnCellular());
		assertFalse(TNAT_SDK.isExportingOnWiFi());
		assertFalse(TNAT_SDK.isDynamicConfigurationEnabled());
		assertTrue(TNAT_SDK.isCollectingWifiScans());
		assertTrue(TNAT_SDK.isCollectingAppDataUsage());

		// an export frequency of 0 turns the export timer off
		TNAT_SDK.setPeriodicExportFrequency(0);
		assertFalse(TNAT_SDK.isPeriodicExportEnabled());

		// the snapshot taken at start carries the settings
		TNAT_SDK_ConfigurationContainer config = new TNAT_SDK_ConfigurationContainer();
		assertEquals(45, config.periodicServerResponseTestFrequency);
		assertFalse(config.exportTimerEnabled);
		assertTrue(config.enableCollectingApplicationDataUsage);

		// The defaults restored here differ from every value set above, so each assertion shows
		// the reset took effect.
		TNAT_SDK.resetNATSettingsToDefaultValues();
		assertTrue(TNAT_SDK.isPassiveModeEnabled());
		assertTrue(TNAT_SDK.isPeriodicServerResponseTestEnabled());
		assertEquals(60, TNAT_SDK.getServerResponseTestFrequency());
		assertEquals(300, TNAT_SDK.getPeriodicThroughputTestFrequency());
		assertTrue(TNAT_SDK.isQoSTestOnConnectivityChangeEnabled());
		assertFalse(TNAT_SDK.isThroughputTestOverCellularEnabled());
		assertTrue(TNAT_SDK.isPeriodicExportEnabled());
		assertEquals(1440, TNAT_SDK.getPeriodicExportFrequency());
		assertTrue(TNAT_SDK.isExportingOnWiFi());
		assertFalse(TNAT_SDK.isCollectingWifiScans());
		assertFalse(TNAT_SDK.isCollectingAppDataUsage());
	}

	@Test
	public void frequenciesBelowTheirMinimumAreRefused() throws Exception {
		assertEquals(30, TNAT_SDK.getMinServerResponseTestFrequency());
		assertEquals(120, TNAT_SDK.getMinPeriodicThroughputTestFrequency());
		// Zero is accepted, but it turns the export timer off rather than running it constantly.
		assertEquals(0, TNAT_SDK.getMinPeriodicExportFrequency());

		// The minimums themselves are accepted. Only values below them throw.
		TNAT_SDK.setPeriodicServerResponseTestFrequency(TNAT_SDK.getMinServerResponseTestFrequency());
		TNAT_SDK.setPeriodicThroughputTestFrequency(TNAT_SDK.getMinPeriodicThroughputTestFrequency());
		try {
			TNAT_SDK.setPeriodicServerResponseTestFrequency(29);
			fail("server response frequency below the minimum");
		} catch (TUException expected) {
		}
		try {
			TNAT_SDK.setPeriodicThroughputTestFrequency(119);
			fail("throughput frequency below the minimum");
		} catch (TUException expected) {
		}
		try {
			TNAT_SDK.setPeriodicExportFrequency(-1);
			fail("export frequency below the minimum");
		} catch (TUException expected) {
		}
		// A refused value leaves the previous setting in place. Export is still at its default of
		// 1440 because no call in this test changed it.
		assertEquals(30, TNAT_SDK.getServerResponseTestFrequency());
		assertEquals(120, TNAT_SDK.getPeriodicThroughputTestFrequency());
		assertEquals(1440, TNAT_SDK.getPeriodicExportFrequency());
	}

	@Test
	public void locationSettingsAreKeptAndHeldAtTheirMinimums() {
		TNAT_SDK.setLocationUpdateDistance(100);
		TNAT_SDK.setLocationUpdateTime(60);
		TNAT_SDK.setLocationRequestType(TNAT_SDK.TTNATLocationRequestType.PRIORITY_HIGH_ACCURACY);
		assertEquals(100, TNAT_SDK.getLocationUpdateDistance());
		assertEquals(60, TNAT_SDK.getLocationUpdateTime());
		assertEquals(TNAT_SDK.TTNATLocationRequestType.PRIORITY_HIGH_ACCURACY, TNAT_SDK.getLocationRequestType());

		assertEquals(5, TNAT_SDK.getMinimumLocationUpdateDistance());
		assertEquals(10, TNAT_SDK.getMinimumLocationUpdateTime());
		// Location values below their minimums are raised to them rather than refused, unlike the
		// frequencies, which throw.
		TNAT_SDK.setLocationUpdateDistance(1);
		TNAT_SDK.setLocationUpdateTime(2);
		assertEquals(5, TNAT_SDK.getLocationUpdateDistance());
		assertEquals(10, TNAT_SDK.getLocationUpdateTime());
	}
}
