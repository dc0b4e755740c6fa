/*
 * Static, process-wide store of the automation settings, each field starting from its value in
 * TNAT_SDK_StaticDefaultValues and read and written through paired static accessors. The three
 * frequency setters compare the value against a minimum read from the defaults. Below it they
 * throw TUException and leave the stored value unchanged. Every other setter stores its argument
 * with no check. The two filter lists are held by reference, so a list passed to a setter or
 * returned by a getter is the stored object itself.
 */
package com.pritavex.nat.sdk;

import com.pritavex.utilities.TUException;

import java.util.ArrayList;

/**
 * Holds the settings of the automated data collection and testing of the NAT SDK.
 * A snapshot of them is taken in TNAT_SDK_ConfigurationContainer each time NAT starts.
 */
class TNAT_SDK_AutomationConfiguration {

	/**
	 * Shared message for the three frequency setters.
	 */
	private static final String OUT_OF_RANGE = "Specified value is below minimum or above maximum threshold. See the Documentation for help.";

	/**
	 * Fields are static, so one set of values is shared by every caller in the process until a
	 * setter changes it.
	 */
	private static boolean passiveModeEnabled = TNAT_SDK_StaticDefaultValues.enablePassiveMode;
	private static boolean qosTestOnLocationChange = TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange;
	private static boolean qosTestOnConnectivityChange = TNAT_SDK_StaticDefaultValues.enableQoSTestOnConnectivityChange;
	private static boolean periodicExportEnabled = TNAT_SDK_StaticDefaultValues.exportTimerEnabled;
	/**
	 * Minutes, as the setter takes them.
	 */
	private static int periodicExportTimerFrequency = TNAT_SDK_StaticDefaultValues.exportFrequency;
	private static boolean periodicServerResponseTestEnabled = TNAT_SDK_StaticDefaultValues.enablePeriodicServerResponseTest;
	/**
	 * Seconds, as the setter takes them.
	 */
	private static int serverResponseTestFrequency = TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency;
	private static boolean periodicThroughputTestEnabled = TNAT_SDK_StaticDefaultValues.enablePeriodicThroughputTest;
	/**
	 * Seconds, as the setter takes them.
	 */
	private static int periodicThroughputFrequency = TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency;
	private static boolean serverResponseTestOverCellular = TNAT_SDK_StaticDefaultValues.enableServerResponseTestOverCellular;
	private static boolean throughputTestOverCellular = TNAT_SDK_StaticDefaultValues.enableThroughputTestOverCellular;
	private static boolean exportOnCellular = TNAT_SDK_StaticDefaultValues.exportOnCellular;
	private static boolean exportOnWifi = TNAT_SDK_StaticDefaultValues.exportOnWifi;
	private static boolean dynamicConfigurationEnabled = TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled;
	private static boolean collectingWifiScans = TNAT_SDK_StaticDefaultValues.enableCollectingWifiScans;
	private static boolean collectingAppDataUsage = TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage;
	private static boolean exportingLogsWithData = TNAT_SDK_StaticDefaultValues.exportLogsWithData;
	/**
	 * Starts as the same list object as the default, not a copy, so changes made through the
	 * getter also change that default list.
	 */
	private static ArrayList<String> networkTestFilter = TNAT_SDK_StaticDefaultValues.networkTestFilter;
	/**
	 * Starts as the same list object as the default, in the same way as the network test filter.
	 */
	private static ArrayList<Double[]> locationFilter = TNAT_SDK_StaticDefaultValues.locationFilter;
	/**
	 * The three deltas are in seconds, as their setters take them, and no setter bounds them.
	 */
	private static long minPassiveTestDelta = TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds;
	private static long minResponseTestDelta = TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds;
	private static long minThroughputTestDelta = TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds;

	protected static void setPassiveModeEnabled(boolean enable) {
		passiveModeEnabled = enable;
	}

	protected static boolean isPassiveModeEnabled() {
		return passiveModeEnabled;
	}

	protected static void setQoSTestOnLocationChange(boolean enable) {
		qosTestOnLocationChange = enable;
	}

	protected static boolean isQoSTestOnLocationChange() {
		return qosTestOnLocationChange;
	}

	protected static void enableQoSTestOnConnectivityChange(boolean enable) {
		qosTestOnConnectivityChange = enable;
	}

	protected static boolean isQoSTestOnConnectivityChangeEnabled() {
		return qosTestOnConnectivityChange;
	}

	protected static void enablePeriodicExport(boolean enable) {
		periodicExportEnabled = enable;
	}

	protected static boolean isPeriodicExportEnabled() {
		return periodicExportEnabled;
	}

	/**
	 * @param minutes the time between exports in minutes
	 * @throws TUException if minutes is below the minimum
	 */
	protected static void setPeriodicExportTimerFrequency(int minutes) throws TUException {
		// The check is strict, so a value equal to the minimum is accepted.
		if (minutes < getMinPeriodicExportFrequency()) {
			// Thrown before the assignment, so the previous frequency is kept.
			throw new TUException(OUT_OF_RANGE);
		}
		periodicExportTimerFrequency = minutes;
	}

	protected static int getPeriodicExportTimerFrequency() {
		return periodicExportTimerFrequency;
	}

	/**
	 * The minimum is read from the defaults on each call, not stored here.
	 */
	protected static int getMinPeriodicExportFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumPeriodicExportTimerFrequency;
	}

	protected static void enablePeriodicServerResponseTest(boolean enable) {
		periodicServerResponseTestEnabled = enable;
	}

	protected static boolean isPeriodicServerResponseTestEnabled() {
		return periodicServerResponseTestEnabled;
	}

	/**
	 * @param seconds the time between server response tests in seconds
	 * @throws TUException if seconds is below the minimum
	 */
	protected static void setServerResponseTestFrequency(int seconds) throws TUException {
		// The bound is minimumServerResponseTestFrequency from the defaults, reached through this
		// getter.
		if (seconds < getMinimumActiveScanFrequency()) {
			throw new TUException(OUT_OF_RANGE);
		}
		serverResponseTestFrequency = seconds;
	}

	protected static int getServerResponseTestFrequency() {
		return serverResponseTestFrequency;
	}

	protected static int getMinimumActiveScanFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency;
	}

	protected static void enablePeriodicThroughputTest(boolean enable) {
		periodicThroughputTestEnabled = enable;
	}

	protected static boolean isPeriodicThroughputTestEnabled() {
		return periodicThroughputTestEnabled;
	}

	/**
	 * @param seconds the time between throughput tests in seconds
	 * @throws TUException if seconds is below the minimum
	 */
	protected static void setPeriodicThroughputFrequency(int seconds) throws TUException {
		// The bound is minimumPeriodicThroughputFrequency from the defaults.
		if (seconds < getMinimumPeriodicTPFrequency()) {
			throw new TUException(OUT_OF_RANGE);
		}
		periodicThroughputFrequency = seconds;
	}

	protected static int getPeriodicThroughputFrequency() {
		return periodicThroughputFrequency;
	}

	protected static int getMinimumPeriodicTPFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency;
	}

	protected static void enableServerResponseTestOverCellular(boolean enable) {
		serverResponseTestOverCellular = enable;
	}

	protected static boolean isServerResponseTestOverCellularEnabled() {
		return serverResponseTestOverCellular;
	}

	protected static void enableThroughputTestOverCellular(boolean enable) {
		throughputTestOverCellular = enable;
	}

	protected static boolean isThroughputOverCellularEnabled() {
		return throughputTestOverCellular;
	}

	protected static void exportOnCellular(boolean enable) {
		exportOnCellular = enable;
	}

	protected static boolean isExportingOnCellular() {
		return exportOnCellular;
	}

	protected static void exportOnWifi(boolean enable) {
		exportOnWifi = enable;
	}

	protected static boolean isExportingOnWifi() {
		return exportOnWifi;
	}

	protected static void setDynamicConfigurationEnabled(boolean enable) {
		dynamicConfigurationEnabled = enable;
	}

	protected static boolean isDynamicConfigurationEnabled() {
		return dynamicConfigurationEnabled;
	}

	protected static void enableCollectingWifiScans(boolean enable) {
		collectingWifiScans = enable;
	}

	protected static boolean isCollectingWifiScans() {
		return collectingWifiScans;
	}

	protected static void enableCollectingAppDataUsage(boolean enable) {
		collectingAppDataUsage = enable;
	}

	protected static boolean isCollectingAppDataUsage() {
		return collectingAppDataUsage;
	}

	protected static void enableExportingLogsWithData(boolean enable) {
		exportingLogsWithData = enable;
	}

	protected static boolean isExportingLogsWithData() {
		return exportingLogsWithData;
	}

	/**
	 * Keeps the caller's list object, so later changes the caller makes to it show up here; null
	 * is stored as given.
	 */
	protected static void setNetworkTestFilter(ArrayList<String> filter) {
		networkTestFilter = filter;
	}

	protected static ArrayList<String> getNetworkTestFilter() {
		return networkTestFilter;
	}

	/**
	 * Keeps the caller's list object, like the network test filter; null is stored as given.
	 */
	protected static void setLocationFilter(ArrayList<Double[]> filter) {
		locationFilter = filter;
	}

	protected static ArrayList<Double[]> getLocationFilter() {
		return locationFilter;
	}

	/**
	 * Unlike the frequency setters, zero or negative values are stored unchanged.
	 */
	protected static void setMinPassiveTestDelta(long seconds) {
		minPassiveTestDelta = seconds;
	}

	protected static long getMinPassiveTestDelta() {
		return minPassiveTestDelta;
	}

	protected static void setMinResponseTestDelta(long seconds) {
		minResponseTestDelta = seconds;
	}

	protected static long getMinResponseTestDelta() {
		return minResponseTestDelta;
	}

	protected static void setMinThroughputTestDelta(long seconds) {
		minThroughputTestDelta = seconds;
	}

	protected static long getMinThroughputTestDelta() {
		return minThroughputTestDelta;
	}
}
