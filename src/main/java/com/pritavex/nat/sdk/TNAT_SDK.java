package com.pritavex.nat.sdk;

import android.app.Application;
import android.database.Cursor;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

/**
 * This class contains all of the static methods and enums the NAT developer
 * will need to interact with the NAT SDK.
 */
public class TNAT_SDK
{

	/**
	 * This method is one of the available ways to initialize the NAT SDK in the
	 * Main Activity. This method can be used when NAT is to be initialized in
	 * Main Activity and the QoS tests are to be run in the foreground
	 * 
	 * @param key
	 *            the public key corresponding to an NAT Application.
	 * @param mainActivity
	 *            The application that will call the NAT SDK
	 * @throws TUException
	 *             This exception is thrown if the initialization fails.
	 */
	public static void initializeRunningInForeground(String key, Application mainActivity) throws TUException {
		// This is one of two initialization paths; initializeRunningInService is the other, and a
		// caller uses one of them.
		TNAT_SDK_Helper.initializeRunningInMainActivity(key, mainActivity);
	}

	/**
	 * This method is one of the available ways to initialize the NAT SDK. This
	 * method can be used when the QoS tests are to be run in a service.
	 * 
	 * @param key
	 *            the public key corresponding to an NAT Application.
	 * @param mainActivity
	 *            The application that will call the NAT SDK
	 * @throws TUException
	 *             This exception is thrown if the initialization fails.
	 */
	public static void initializeRunningInService(String key, Application mainActivity) throws TUException {
		TNAT_SDK_Helper.initializeRunningInService(key, mainActivity);
	}

	/**
	 * This does not throw, so it can be used to guard calls that need initialization.
	 */
	public static boolean isInitialized() {
		return TNAT_INTERNAL_Globals.isInitialized();
	}

	/**
	 * This method is used to start the NAT SDK.
	 * 
	 * Usage Example:
	 * 
	 * TNAT_SDK.start();
	 * 
	 * @throws TUException
	 *             Thrown if the SDK has not been initialized
	 */
	public static void start() throws TUException {
		// The initialization check comes first, so start throws on an uninitialized SDK instead of
		// reaching the helper.
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_Helper.start(true);

	}

	/**
	 * Fully stops the NAT SDK.
	 * 
	 * @throws TUException
	 */
	public static void stop() throws TUException {
		// Unlike start, this does not check initialization first.
		TNAT_SDK_Helper.fullStop();
	}

	/**
	 * This method should be called from within the onDestroy method of your
	 * main activity.
	 */
	public static void checkForBackButtonPressesInMain() {
		// This is meant to be called from the main activity's onDestroy.
		TNAT_SDK_BackgroundCheck.checkForBackButtonPressesInMain();
	}

	/**
	 * Sets the soft file size limitation on the size of the SDK database.
	 * 
	 * @param bytes
	 *            The size of the soft limit in bytes
	 * @throws TUException
	 *             Throws this exception if there is an issue setting the soft
	 *             limit
	 */
	public static void setSoftFileSizeLimitation(long bytes) throws TUException {
		// This goes straight to the database utilities without the initialization check that the
		// data accessors make.
		TNAT_INTERNAL_Globals.getDBUtilities().setSoftFileSizeLimitation(bytes);
	}

	/**
	 * Sets the hard file size limitation on the SDK database.
	 * 
	 * @param bytes
	 *            The size of the hard limit
	 * @throws TUException
	 *             Throws this exception if there is an issue setting the hard
	 *             limit
	 */
	public static void setHardFileSizeLimitation(long bytes) throws TUException {
		TNAT_INTERNAL_Globals.getDBUtilities().setHardFileSizeLimitation(bytes);
	}

	/**
	 * Retrieves the value of the soft limit on the file size of the SDK
	 * database.
	 * 
	 * @return Returns the soft limit in bytes.
	 */
	public static long getSoftFileSizeLimitation() {
		return TNAT_INTERNAL_Globals.getDBUtilities().getSoftFileSizeLimitation();
	}

	/**
	 * Retrieves the value of the hard limit on the file size of the SDK
	 * database.
	 * 
	 * @return Returns the hard limit in bytes.
	 */
	public static long getHardFileSizeLimitation() {
		return TNAT_INTERNAL_Globals.getDBUtilities().getHardFileSizeLimitation();
	}

	/**
	 * This method resets the SDK's NAT and QoS settings to their default
	 * values.
	 * 
	 * @throws TUException
	 */
	public static void resetNATSettingsToDefaultValues() throws TUException {
		// The reset runs step by step and is not atomic. If a step throws (for example a frequency
		// below its minimum), the settings after it keep their old values and the QoS reset at the
		// end does not run.
		TNAT_SDK.enablePassiveMode(TNAT_SDK_StaticDefaultValues.enablePassiveMode);
		// This step, and the later ones that pass literal true or false, use fixed values rather
		// than the default-value constants. Changing those constants does not change these
		// settings.
		TNAT_SDK.enablePeriodicServerResponseTest(true);
		TNAT_SDK.setPeriodicServerResponseTestFrequency(TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
		TNAT_SDK.enablePeriodicThroughputTest(true);
		TNAT_SDK.setPeriodicThroughputTestFrequency(TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
		TNAT_SDK.enableQoSTestOnConnectivityChange(true);
		TNAT_SDK.enableQoSTestOnLocationChange(TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
		TNAT_SDK.enableServerResponseTestOverCellular(true);
		TNAT_SDK.enableThroughputTestOverCellular(false);
		// Export is enabled before its frequency is set on purpose. setPeriodicExportFrequency
		// then decides the final state, so a default frequency of 0 leaves export disabled.
		TNAT_SDK.enablePeriodicExporting(true);
		TNAT_SDK.setPeriodicExportFrequency(TNAT_SDK_StaticDefaultValues.exportFrequency);
		TNAT_SDK.enableExportOverCellular(TNAT_SDK_StaticDefaultValues.exportOnCellular);
		TNAT_SDK.enableExportOverWiFi(TNAT_SDK_StaticDefaultValues.exportOnWifi);
		// The soft limit is applied before the hard limit.
		TNAT_SDK.setSoftFileSizeLimitation(TNAT_SDK_StaticDefaultValues.softFileLimit);
		TNAT_SDK.setHardFileSizeLimitation(TNAT_SDK_StaticDefaultValues.hardFileLimit);
		TNAT_SDK.setLocationUpdateDistance(TNAT_SDK_StaticDefaultValues.locationUpdateDistance);
		TNAT_SDK.setLocationUpdateTime(TNAT_SDK_StaticDefaultValues.locationUpdateTime);
		TNAT_SDK.setLocationRequestType(TNAT_SDK_StaticDefaultValues.locationType);
		TNAT_SDK.enableCollectingWifiScans(false);
		TNAT_SDK.enableCollectingAppDataUsage(TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
		TNAT_SDK.setMinimumPassiveTimeDelta(TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
		TNAT_SDK.setMinimumResponseTimeDelta(TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
		TNAT_SDK.setMinimumThroughputTimeDelta(TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
		// The QoS-side settings are reset last, and only after every NAT setting above was applied
		// without an exception.
		TTQoSSDK.resetQosSettingsToDefaultValues();
	}

	/**
	 * Sets the minimum time delta between automated throughput tests.
	 * 
	 * @param minThroughputTestDeltaInSeconds
	 */
	private static void setMinimumThroughputTimeDelta(long minThroughputTestDeltaInSeconds) {
		TNAT_SDK_AutomationConfiguration.setMinThroughputTestDelta(minThroughputTestDeltaInSeconds);
	}

	/**
	 * Sets the minimum time delta between automated server-response tests.
	 * 
	 * @param minResponseTestDeltaInSeconds
	 */
	private static void setMinimumResponseTimeDelta(long minResponseTestDeltaInSeconds) {
		TNAT_SDK_AutomationConfiguration.setMinResponseTestDelta(minResponseTestDeltaInSeconds);
	}

	/**
	 * Sets the minimum time delta between automated passive tests.
	 * 
	 * @param minPassiveTestDeltaInSeconds
	 */
	private static void setMinimumPassiveTimeDelta(long minPassiveTestDeltaInSeconds) {
		TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(minPassiveTestDeltaInSeconds);
	}

	/**
	 * This method is to determine whether Passive Mode is enabled.
	 * 
	 * @return True if Passive Mode is enabled, false otherwise.
	 */
	public static boolean isPassiveModeEnabled() {
		return TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled();
	}

	/**
	 * This method enables or disables passive mode.
	 * 
	 * @param enable
	 *            the value to enable or disable passive mode
	 */
	public static void enablePassiveMode(boolean enable) {
		TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(enable);
	}

	/**
	 * This method is to determine whether QoS tests are run on location
	 * changes.
	 * 
	 * @return True if QoS tests are run on location changes, false otherwise.
	 */
	public static boolean isQoSTestOnLocationChange() {
		return TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange();
	}

	/**
	 * This method enables or disables QoS tests on location changes.
	 * 
	 * @param enable
	 *            the boolean value to enable or disable QoS test based on
	 *            location acquisition
	 */
	public static void enableQoSTestOnLocationChange(boolean enable) {
		TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(enable);
	}

	/**
	 * This is to enable or disable periodically exporting the NAT data.
	 * 
	 * @param enable
	 *            enable or disable the periodic export.
	 */
	public static void enablePeriodicExporting(boolean enable) {
		TNAT_SDK_AutomationConfiguration.enablePeriodicExport(enable);
	}

	/**
	 * This is to determine whether the periodic export is enabled or not.
	 * 
	 * @return True if NAT will periodically export data and false otherwise.
	 */
	public static boolean isPeriodicExportEnabled() {
		return TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled();
	}

	/**
	 * Gets the periodic export frequency, which is the time between scheduled
	 * data exports
	 * 
	 * @return Returns the time between exports in minutes
	 */
	public static int getPeriodicExportFrequency() {
		return TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency();
	}

	/**
	 * This method sets the periodic export frequency, which is the time between
	 * scheduled data exports. A given time interval of 0 will set the export
	 * timer to inactive
	 * 
	 * @param timerFrequencyMinutes
	 *            The time is in minutes
	 * @throws TUException
	 */
	public static void setPeriodicExportFrequency(int timerFrequencyMinutes) throws TUException {
		// Zero is the only value that turns periodic export off; any other value, negative ones
		// included, turns it on. The frequency is stored in both cases, so after passing 0 the
		// getter returns 0.
		if (timerFrequencyMinutes == 0)
			TNAT_SDK_AutomationConfiguration.enablePeriodicExport(false);
		else
			TNAT_SDK_AutomationConfiguration.enablePeriodicExport(true);
		TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(timerFrequencyMinutes);
	}

	/**
	 * This method sets whether the periodic server-response test should be
	 * enabled or not.
	 * 
	 * @param isEnabled
	 *            the enable value
	 */
	public static void enablePeriodicServerResponseTest(boolean isEnabled) {
		TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(isEnabled);
	}

	/**
	 * This method sets whether the server-response test may run over cellular
	 * connections.
	 * 
	 * @param isEnabled
	 *            the enable value
	 */
	public static void enableServerResponseTestOverCellular(boolean isEnabled) {
		TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(isEnabled);
	}

	/**
	 * This method sets whether the throughput test may run over cellular
	 * connections.
	 * 
	 * @param isEnabled
	 *            the enable value
	 */
	public static void enableThroughputTestOverCellular(boolean isEnabled) {
		TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(isEnabled);
	}

	/**
	 * This is to set the periodic Server-Response Test frequency.
	 * 
	 * @param periodicServerResponseFrequencyseconds
	 *            The time is in seconds
	 * @throws TUException
	 *             This is thrown if the value passed in is smaller than 30.
	 */
	public static void setPeriodicServerResponseTestFrequency(int periodicServerResponseFrequencyseconds)
			throws TUException {
		// Only the lower bound is checked; the message mentions a maximum, but no upper limit is
		// applied here. A value equal to the minimum is accepted, and one second less is rejected.
		if (periodicServerResponseFrequencyseconds < TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency)
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else
			TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(periodicServerResponseFrequencyseconds);
	}

	/**
	 * Enables or disables exporting the NAT Data over Cellular connections.
	 * 
	 * @param enable
	 *            Whether or not the export should occur over cellular
	 */
	public static void enableExportOverCellular(boolean enable) {
		TNAT_SDK_AutomationConfiguration.exportOnCellular(enable);
	}

	/**
	 * Gets whether or not the SDK is exporting over Cellular connections
	 * 
	 * @return True if the SDK can export over Cellular; false otherwise
	 */
	public static boolean isExportingOnCellular() {
		return TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
	}

	/**
	 * Enables or disables exporting the NAT Data over WiFi connections.
	 * 
	 * @param enable
	 *            Whether or not the export should occur over WiFi
	 */
	public static void enableExportOverWiFi(boolean enable) {
		TNAT_SDK_AutomationConfiguration.exportOnWifi(enable);
	}

	/**
	 * Gets whether or not the SDK is exporting over WiFi connections
	 * 
	 * @return True if the SDK can export over WiFi; false otherwise
	 */
	public static boolean isExportingOnWiFi() {
		return TNAT_SDK_AutomationConfiguration.isExportingOnWifi();
	}

	/**
	 * This method enables or disables Dynamic Configuration.
	 * 
	 * @param enable
	 */
	public static void enableDynamicConfiguration(boolean enable) {
		TNAT_SDK_AutomationConfiguration.setDynamicConfigurationEnabled(enable);
	}

	/**
	 * Gets the current state of Dynamic Configuration
	 * 
	 * @return Returns true if Dynamic Configuration is enabled; false otherwise
	 */
	public static boolean isDynamicConfigurationEnabled() {
		return TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled();
	}

	/**
	 * This method sets whether the periodic throughput test should be enabled
	 * or not.
	 * 
	 * @param enable
	 *            the enable value
	 */
	public static void enablePeriodicThroughputTest(boolean enable) {
		TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(enable);
	}

	/**
	 * This is to set the Periodic Throughput Test frequency.
	 * 
	 * @param periodicThroughputFrequencyInSeconds
	 *            The time is in seconds.
	 * @throws TUException
	 *             This is thrown if the periodicThroughputFrequencyInSeconds
	 *             passed in is smaller than 120.
	 */
	public static void setPeriodicThroughputTestFrequency(int periodicThroughputFrequencyInSeconds)
			throws TUException {
		// Only the lower bound is checked, with the same message as the other range checks. A
		// value equal to the minimum is accepted.
		if (periodicThroughputFrequencyInSeconds < TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency)
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else
			TNAT_SDK_AutomationConfiguration.setPeriodicThroughputFrequency(periodicThroughputFrequencyInSeconds);
	}

	/**
	 * This is to determine whether the periodic server-response test is
	 * enabled.
	 * 
	 * @return True if server-response tests are set to run periodically and
	 *         false otherwise.
	 */
	public static boolean isPeriodicServerResponseTestEnabled() {
		return TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled();
	}

	/**
	 * This is to determine whether the automatic server-response test should be
	 * run on Cellular Connections
	 * 
	 * @return True if server-response tests are set to run on Cellular
	 *         Connections and false otherwise.
	 */
	public static boolean isServerResponseTestOverCellularEnabled() {
		return TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled();
	}

	/**
	 * This is to determine whether the automatic throughput test should be run
	 * on Cellular Connections
	 * 
	 * @return True if throughput tests are set to run on Cellular Connections
	 *         and false otherwise.
	 */
	public static boolean isThroughputTestOverCellularEnabled() {
		return TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled();
	}

	/**
	 * This is to determine the current periodic server-response frequency.
	 * 
	 * @return returns an int value as seconds
	 */
	public static int getServerResponseTestFrequency() {
		return TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency();
	}

	/**
	 * This is to determine whether the periodic throughput test is enabled.
	 * 
	 * @return True if throughput tests are set to run periodically and false
	 *         otherwise.
	 */
	public static boolean isPeriodicThroughputTestEnabled() {
		return TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled();
	}

	/**
	 * Gets the frequency that the periodic throughput test runs at.
	 * 
	 * @return Returns the results as seconds
	 */
	public static int getPeriodicThroughputTestFrequency() {
		return TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency();
	}

	/**
	 * This method returns the minimum value that is allowed for the Throughput
	 * test frequency.
	 * 
	 * @return This is an int value that is the minimum in seconds.
	 */
	public static int getMinPeriodicThroughputTestFrequency() {
		// This minimum is read from the automation configuration, not from the constant that
		// setPeriodicThroughputTestFrequency compares against.
		return TNAT_SDK_AutomationConfiguration.getMinimumPeriodicTPFrequency();
	}

	/**
	 * This method returns the minimum value that is allowed for the periodic
	 * export frequency.
	 * 
	 * @return This is an int value that is the minimum.
	 */
	public static int getMinPeriodicExportFrequency() {
		return TNAT_SDK_AutomationConfiguration.getMinPeriodicExportFrequency();
	}

	/**
	 * This method returns the minimum value that is allowed for the
	 * periodic-server-response frequency.
	 * 
	 * @return This is an int value that is the minimum in seconds.
	 */
	public static int getMinServerResponseTestFrequency() {
		// This minimum is read from the automation configuration's active-scan value, not from the
		// constant that setPeriodicServerResponseTestFrequency compares against.
		return TNAT_SDK_AutomationConfiguration.getMinimumActiveScanFrequency();
	}

	/**
	 * This method enables or disables QoS tests to be performed whenever there
	 * is a change in connection network.
	 * 
	 * @param enable
	 *            enable or disable a test.
	 */
	public static void enableQoSTestOnConnectivityChange(boolean enable) {
		TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(enable);
	}

	/**
	 * This is to determine whether the QoS tests are enabled on change of
	 * network connection.
	 * 
	 * @return True if test is enabled on change of network connection and false
	 *         otherwise.
	 */
	public static boolean isQoSTestOnConnectivityChangeEnabled() {
		return TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();
	}

	/**
	 * This method enables or disables collecting wifi scans.
	 * 
	 * @param enable
	 *            enable or disable wifi scans
	 */
	public static void enableCollectingWifiScans(boolean enable) {
		TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(enable);
	}

	/**
	 * This is to determine whether the wifi scans are enabled or not
	 * 
	 * @return True if wifi scans are enabled and false otherwise
	 */
	public static boolean isCollectingWifiScans() {
		return TNAT_SDK_AutomationConfiguration.isCollectingWifiScans();
	}

	/**
	 * This method enables or disables applications data usage to be collected.
	 * 
	 * @param enable
	 *            enable or disable
	 */
	public static void enableCollectingAppDataUsage(boolean enable) {
		TNAT_SDK_AutomationConfiguration.enableCollectingAppDataUsage(enable);
	}

	/**
	 * This is to determine whether the application data usage is to be
	 * collected or not.
	 * 
	 * @return True if collection of application data usage is allowed and false
	 *         otherwise.
	 */
	public static boolean isCollectingAppDataUsage() {
		return TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage();
	}

	/**
	 * Sets the distance that a user has to move before a location object is
	 * recorded.
	 * 
	 * @param metersBetweenUpdates
	 *            the distance in meters that needs to be updated before a
	 *            callback is generated.
	 */
	public static void setLocationUpdateDistance(int metersBetweenUpdates) {
		TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(metersBetweenUpdates);
	}

	/**
	 * This returns the type last stored in the location configuration.
	 */
	public static TTNATLocationRequestType getLocationRequestType() {
		return TNAT_SDK_LocationConfiguration.getLocationType();
	}

	/**
	 * Sets the location type used when requesting locations.
	 * 
	 * @param locationType
	 *            the locationType to be used.
	 */
	public static void setLocationRequestType(TTNATLocationRequestType locationType) {
		TNAT_SDK_LocationConfiguration.setLocationType(locationType);
	}

	/**
	 * This method sets the time that must pass before the next location update
	 * is given.
	 * 
	 * @param seconds
	 */
	public static void setLocationUpdateTime(int seconds) {
		TNAT_SDK_LocationConfiguration.setLocationUpdateTime(seconds);
	}

	/**
	 * Gets the distance that must be traveled between location updates
	 * 
	 * @return Returns the distance in meters
	 */
	public static long getLocationUpdateDistance() {
		return TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
	}

	/**
	 * Gets the amount of time that must pass between location updates
	 * 
	 * @return Returns the time in seconds
	 */
	public static long getLocationUpdateTime() {
		return TNAT_SDK_LocationConfiguration.getLocationUpdateTime();
	}

	/**
	 * Gets the minimum distance that must be traveled between location updates
	 * 
	 * @return Returns the minimum distance in meters
	 */
	public static long getMinimumLocationUpdateDistance() {
		return TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateDistance();
	}

	/**
	 * Gets the minimum amount of time that must pass between location updates
	 * 
	 * @return Returns the minimum time in seconds
	 */
	public static long getMinimumLocationUpdateTime() {
		return TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateTime();
	}

	/**
	 * This reports state only and makes no initialization check.
	 */
	public static boolean isRunning() {
		return TNAT_INTERNAL_Globals.isRunning();
	}

	/**
	 * This will get the unique identifier of the device
	 * 
	 * @return Returns an identifier for the device that the SDK is running on
	 * @throws TUException
	 */
	public static String getIdentifier() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// This needs the stored context, which is why initialization is checked first. The same
		// holds for the connection getters below.
		return TUDeviceInfo.getDeviceId(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * Get the Service Provider of the current connected network.
	 * 
	 * @return a String of the current service provider
	 * @throws TUException
	 */
	public static String getConnectedServiceProvider() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getDeviceServiceProvider(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to get the current Location Area Code.
	 * 
	 * @return the LAC as an int
	 * @throws TUException
	 */
	public static int getConnectedLAC() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getDeviceLac(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to get the current Cell ID.
	 * 
	 * @return the CID as an int
	 * @throws TUException
	 */
	public static int getConnectedCID() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getDeviceCellId(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to get the current BSSID if WiFi is enabled. (Mac of the
	 * hotspot)
	 * 
	 * @return the BSSID as a String
	 * @throws TUException
	 */
	public static String getConnectedBSSID() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getDeviceBssid(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to get the current SSID if WiFi is enabled. (Name of the
	 * hotspot)
	 * 
	 * @return the SSID as a String
	 * @throws TUException
	 */
	public static String getConnectedSSID() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getDeviceSsid(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to get the RSSI of the current connection.
	 * 
	 * @return The RSSI as an integer
	 * @throws TUException
	 */
	public static int getCurrentRSSI() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getDeviceRssi(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * Retrieves the frequency on which the device is currently connected to
	 * WiFi
	 * 
	 * @return the frequency of the connected WiFi network
	 * @throws TUException
	 */
	public static int getCurrentConnectedWifiFrequency() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Unlike the other connection getters, this also passes the stored WiFi manager.
		return TUConnectionInformation.getCurrentConnectedWifiFrequency(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getWifiManager());
	}

	/**
	 * This method is to determine what is the current connection type to the
	 * Network.
	 * 
	 * @return Returns the current connection state
	 * @throws TUException
	 */
	public static TNAT_ConnectionState getCurrentConnectionType() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// This converts between the utilities' connectivity state and TNAT_ConnectionState by
		// their shared rep number, so both enums must keep the same numbering.
		return TNAT_ConnectionState
				.fromRepNumber(TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext())
						.getRepNumber());
	}

	/**
	 * This method is to get the cellular technology type that your device has
	 * associated to.
	 * 
	 * @return The cellular connection type as an int.
	 * @throws TUException
	 */
	public static int getCellularConnectionType() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.getCellularConnectionType(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to determine if the device is currently associated to a
	 * WiFi Access Point.
	 * 
	 * @return Will return true or false if you are associated to a Wifi AP or
	 *         not.
	 * @throws TUException
	 */
	public static boolean isWifiConnected() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
	}

	/**
	 * This method is to determine if the device is currently associated to a
	 * cellular connection.
	 * 
	 * @return Will return true or false if you are associated to a cellular
	 *         connection or not.
	 * @throws TUException
	 */
	public static boolean isCellularConnected() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());
	}

	public static String getInitializationCompleteAction() {
		return TNAT_SDK_StaticDefaultValues.getNatInitializationComplete();
	}

	public static String getInitializationComplete_SuccessExtra() {
		return TNAT_SDK_StaticDefaultValues.getNatInitializationComplete_SuccessExtra();
	}

	public static String getQoSTestAction() {
		return TNAT_SDK_StaticDefaultValues.getNAT_TP_ACTION();
	}

	public static String getNewDSCAction() {
		return TNAT_SDK_StaticDefaultValues.getNewDscProcessedAction();
	}

	public static String getQoSTestExtraPassed() {
		// This name comes from the QoS SDK rather than the NAT default values, unlike the action
		// names above.
		return TTQoSSDK.getQoSTestExtraPassed();
	}

	/**
	 * Gets the identifier for the "has throughput" value passed in the QoS
	 * Test Callback.
	 *
	 * @return Returns the extra name
	 */
	public static String getQosTestExtraHasThroughput() {
		return TTQoSSDK.getQosTestExtraHasThroughput();
	}

	/**
	 * Gets the identifier for the start time value passed in the QoS Test
	 * Callback.
	 * 
	 * @return Returns the extra name
	 */
	public static String getQoSTestExtraStartTime() {
		return TTQoSSDK.getQoSTestExtraStartTime();
	}

	/**
	 * Gets the identifier for the end time value passed in the QoS Test
	 * Callback.
	 * 
	 * @return Returns the extra name
	 */
	public static String getQosTestExtraEndTime() {
		return TTQoSSDK.getQosTestExtraEndTime();
	}

	/**
	 * Returns the action name that is used for the QoS Test Started callback.
	 *
	 * @return Returns an String representation of the action name that is used
	 *         for QoS Test Started callback.
	 */
	public static String getQosTestStartedAction() {
		return TTQoSSDK.getQosTestStartedAction();
	}

	/**
	 * Returns the extra name of the QoS Test Started callback that tells
	 * whether throughput tests are performed.
	 *
	 * @return Returns an String representation of the extra name that is used to
	 *         tell whether the QoS Test is to perform throughput tests.
	 */
	public static String getQoSTestStartedExtraHasTp() {
		return TTQoSSDK.getQoSTestStartedExtraHasTp();
	}

	/**
	 * This value is returned when QoS fails for undetermined reason.
	 * 
	 * @return Returns the default error code.
	 */
	public static int getDefaultErrorCode() {
		return TTQoSSDK.getDefaultErrorCode();
	}

	/**
	 * This value is returned when QoS did not perform a certain test.
	 *  
	 * @return Returns the default test-not-performed code.
	 */
	public static int getDefaultTestNotPerformedCode() {
		return TTQoSSDK.getDefaultTestNotPerformedCode();
	}

	/**
	 * This name is owned by the shared utilities callbacks, not by the NAT or QoS SDK.
	 */
	public static String getMaximumDBFileSizeLimitExceeded_Action() {
		return TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action();
	}

	public static String getMaximumDBFileSizeLimitExceeded_Extra() {
		return TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Extra();
	}

	/**
	 * Mapping is by constant name, not by ordinal. A constant added to TNAT_TestSize but not added
	 * here silently becomes MEDIUM_TEST. A null argument throws NullPointerException at the
	 * switch.
	 */
	private static final TTQoSTestSize.TestSize getTestSizeFromNAT_TestSize(TNAT_TestSize testSize) {
		switch (testSize) {
			case MICRO_TEST:
				return TTQoSTestSize.TestSize.MICRO_TEST;
			case SMALL_TEST:
				return TTQoSTestSize.TestSize.SMALL_TEST;
			case MEDIUM_TEST:
				return TTQoSTestSize.TestSize.MEDIUM_TEST;
			case LARGE_TEST:
				return TTQoSTestSize.TestSize.LARGE_TEST;
			case HUGE_TEST:
				return TTQoSTestSize.TestSize.HUGE_TEST;
			case CONTINUOUS_TEST:
				return TTQoSTestSize.TestSize.CONTINUOUS_TEST;
			default:
				return TTQoSTestSize.TestSize.MEDIUM_TEST;
		}
	}

	/**
	 * This is the inverse of getTestSizeFromNAT_TestSize. A QoS size not listed here comes back as
	 * MEDIUM_TEST, so round trips hold only for the six listed sizes.
	 */
	private static final TNAT_TestSize getNAT_TestSizeFromTestSize(TTQoSTestSize.TestSize testSize) {
		switch (testSize) {
			case MICRO_TEST:
				return TNAT_TestSize.MICRO_TEST;
			case SMALL_TEST:
				return TNAT_TestSize.SMALL_TEST;
			case MEDIUM_TEST:
				return TNAT_TestSize.MEDIUM_TEST;
			case LARGE_TEST:
				return TNAT_TestSize.LARGE_TEST;
			case HUGE_TEST:
				return TNAT_TestSize.HUGE_TEST;
			case CONTINUOUS_TEST:
				return TNAT_TestSize.CONTINUOUS_TEST;
			default:
				return TNAT_TestSize.MEDIUM_TEST;
		}
	}

	/**
	 * Constant order matters because getTestSizeFromInt maps by ordinal. Reordering or inserting
	 * constants changes which size a stored int refers to.
	 */
	public enum TNAT_TestSize {
		MICRO_TEST,
		SMALL_TEST,
		MEDIUM_TEST,
		LARGE_TEST,
		HUGE_TEST,
		CONTINUOUS_TEST;
		
		/**
		 * The int is matched against ordinals. For example, 0 gives MICRO_TEST, 5 gives
		 * CONTINUOUS_TEST, and -1 or 6 give MEDIUM_TEST.
		 */
		public static TNAT_TestSize getTestSizeFromInt(int tsize)
		{
			TNAT_TestSize[] test = TNAT_TestSize.values();
			for(TNAT_TestSize tstSize : test)
			{
				if(tstSize.ordinal() == tsize)
				{
					return tstSize;
				}
			}
			return MEDIUM_TEST; // Unknown ordinal; fall back to the medium test.
		}
	}

	public static void setThroughputTestSize(TNAT_TestSize testSize) {
		// A null size throws here, before the update flag is raised, so nothing is changed.
		TTQoSTestSize.TestSize tsize = getTestSizeFromNAT_TestSize(testSize);
		// The flag is raised together with every QoS parameter change in this class. Any new
		// setter for a container parameter needs to set it too.
		TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
		TNAT_SDK_ConfigurationContainer.setTestSize(tsize);
	}
	
	public static TNAT_TestSize getThroughputTestSize(){
		TTQoSTestSize.TestSize tsize = TNAT_SDK_ConfigurationContainer.getTestSize();
		return getNAT_TestSizeFromTestSize(tsize);
	}

	/**
	 * This sets the number of packets that will be sent to the server in the
	 * SDK.
	 * 
	 * @param numberOfPackets
	 *            This is an int to set how many packets will be sent to the
	 *            server in the SDK.
	 * @throws TUException
	 *             this is thrown if the numberOfPackets is outside the allowed
	 *             minimum and maximum.
	 */
	public static void setNumberOfServerResponseTestPackets(int numberOfPackets) throws TUException {
		// Both bounds are inclusive and come from the QoS SDK. The flag and the value change only
		// after the check passes, so a rejected value leaves the old one in place.
		if (numberOfPackets < getMinimumNumberOfPackets() || numberOfPackets > getMaximumNumberOfPackets())
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else {
			TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
			TNAT_SDK_ConfigurationContainer.setNumberOfServerResponseTestPackets(numberOfPackets);
		}
	}

	/**
	 * This sets the packet size in bytes.
	 * 
	 * @param packetSize
	 *            this is to set the packet size.
	 * @throws TUException
	 *             this is thrown if the packetSize is outside the allowed
	 *             minimum and maximum.
	 */
	public static void setServerResponseTestPacketSize(int packetSize) throws TUException {
		// Both bounds are inclusive. On rejection neither the flag nor the stored size changes.
		if (packetSize < getMinimumServerResponseTestPacketSize() || packetSize > getMaximumServerResponseTestPacketSize())
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else {
			TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
			TNAT_SDK_ConfigurationContainer.setServerResponseTestPacketSize(packetSize);
		}
	}

	/**
	 * This method sets the TimeOut for the Server Response Test in seconds.
	 * 
	 * @param timeoutInSeconds
	 *            this sets the time out in seconds.
	 * @throws TUException
	 *             This exception is thrown if timeoutInSeconds is less than
	 *             the minimum server response time out.
	 */
	public static void setServerResponseTestTimeOut(int timeoutInSeconds) throws TUException {
		// Only a lower bound applies; there is no maximum timeout.
		if (timeoutInSeconds < getMinimumServerResponseTimeOut())
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else {
			TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
			TNAT_SDK_ConfigurationContainer.setServerResponseTestTimeout(timeoutInSeconds);
		}
	}

	/**
	 * This sets the TimeOut for the Download portion of the Throughput Test.
	 * 
	 * @param timeoutInSeconds
	 *            This is the time out in seconds.
	 * @throws TUException
	 *             this exception is thrown when timeoutInSeconds is less than
	 *             the minimum download time out.
	 */
	public static void setThroughputTestDownloadTimeOut(int timeoutInSeconds) throws TUException {
		// Only a lower bound applies. A rejected value leaves the previous timeout and the update
		// flag untouched.
		if (timeoutInSeconds < getMinimumThroughputTestDownloadTimeout())
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else {
			TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
			TNAT_SDK_ConfigurationContainer.setThroughputTestDownloadTimeout(timeoutInSeconds);
		}
	}

	/**
	 * This sets the TimeOut for the Upload portion of the Throughput Test.
	 * 
	 * @param timeoutInSeconds
	 *            This is set in seconds
	 * @throws TUException
	 *             This exception is thrown if timeoutInSeconds is less than
	 *             the minimum upload time out.
	 */
	public static void setThroughputTestUploadTimeOut(int timeoutInSeconds) throws TUException {
		// Only a lower bound applies. A rejected value leaves the previous timeout and the update
		// flag untouched.
		if (timeoutInSeconds < getMinimumThroughputTestUploadTimeout())
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else {
			TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
			TNAT_SDK_ConfigurationContainer.setThroughputTestUploadTimeout(timeoutInSeconds);
		}
	}

	/**
	 * This is to get the number of server Response Test Packets that are sent
	 * to the server when the test is initiated.
	 * 
	 * @return this returns an int value.
	 */
	public static int getNumberOfServerResponseTestPackets() {
		return TNAT_SDK_ConfigurationContainer.getNumberOfServerResponseTestPackets();
	}

	/**
	 * This is to get the Server Response Test Packet size used for the SDK.
	 * 
	 * @return this returns an int value.
	 */
	public static int getServerResponseTestPacketSize() {
		return TNAT_SDK_ConfigurationContainer.getServerResponseTestPacketSize();
	}

	/**
	 * This is to get the value for the server Response Test Time out in
	 * seconds.
	 * 
	 * @return this returns an int value.
	 */
	public static int getServerResponseTestTimeOut() {
		return TNAT_SDK_ConfigurationContainer.getServerResponseTestTimeout();
	}

	/**
	 * This is to get the time out for the download portion of Throughput test
	 * in seconds.
	 * 
	 * @return This returns an int value.
	 */
	public static int getThroughputTestDownloadTimeOut() {
		return TNAT_SDK_ConfigurationContainer.getThroughputTestDownloadTimeout();
	}

	/**
	 * This is to get the time out for the upload portion of Throughput test in
	 * seconds.
	 * 
	 * @return This returns an int value.
	 */
	public static int getThroughputTestUploadTimeOut() {
		return TNAT_SDK_ConfigurationContainer.getThroughputTestUploadTimeout();
	}

	/**
	 * This is to get the minimum value that is allowed for number of packets
	 * for the server response test.
	 * 
	 * @return This returns an int value
	 */
	public static int getMinimumNumberOfPackets() {
		return TTQoSSDK.getMinimumNumberOfPackets();
	}

	/**
	 * This is to get the maximum value that is allowed for number of packets
	 * for the server response test.
	 * 
	 * @return This returns an int value
	 */
	public static int getMaximumNumberOfPackets() {
		return TTQoSSDK.getMaximumNumberOfPackets();
	}

	/**
	 * This is to get the minimum value that is allowed for server response test
	 * packet size.
	 * 
	 * @return This returns an int value
	 */
	public static int getMinimumServerResponseTestPacketSize() {
		return TTQoSSDK.getMinimumServerResponseTestPacketSize();
	}

	/**
	 * This is to get the maximum value that is allowed for server response test
	 * packet size.
	 * 
	 * @return This returns an int value
	 */
	public static int getMaximumServerResponseTestPacketSize() {
		return TTQoSSDK.getMaximumServerResponseTestPacketSize();
	}

	/**
	 * This is to get the minimum value that is allowed for the server response
	 * test time out.
	 * 
	 * @return This returns an int value in seconds
	 */
	public static int getMinimumServerResponseTimeOut() {
		return TTQoSSDK.getMinimumServerResponseTimeOut();
	}

	/**
	 * This is to get the minimum value that is allowed for the download portion
	 * of Throughput test.
	 * 
	 * @return This returns an int value in seconds
	 */
	public static int getMinimumThroughputTestDownloadTimeout() {
		return TTQoSSDK.getMinimumThroughputTestDownloadTimeout();
	}

	/**
	 * This method gives the minimum value that is allowed for the upload
	 * portion of the Throughput test.
	 * 
	 * @return This return an int value in seconds
	 */
	public static int getMinimumThroughputTestUploadTimeout() {
		return TTQoSSDK.getMinimumThroughputTestUploadTimeout();
	}

	/**
	 * This method returns the average download throughput value.
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getDownloadThroughputMeasurement() {
		return TTQoSSDK.getDownloadThroughputMeasurement();
	}

	/**
	 * This method returns the average upload throughput value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getUploadThroughputMeasurement() {
		return TTQoSSDK.getUploadThroughputMeasurement();
	}

	/**
	 * This method returns the average jitter value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getAverageJitterResults() {
		return TTQoSSDK.getAverageJitterResults();
	}

	/**
	 * This method returns the maximum jitter value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getMaximumJitterResults() {
		return TTQoSSDK.getMaximumJitterResults();
	}

	/**
	 * This method returns the minimum jitter value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getMinimumJitterResults() {
		return TTQoSSDK.getMinimumJitterResults();
	}

	/**
	 * This method returns the average latency value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getAverageLatency() {
		return TTQoSSDK.getAverageLatency();
	}

	/**
	 * This method returns the minimum latency value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getMinimumLatency() {
		return TTQoSSDK.getMinimumLatency();
	}

	/**
	 * This method returns the maximum latency value
	 * 
	 * @return double This returns a double with full double precision value.
	 */
	public static double getMaximumLatency() {
		return TTQoSSDK.getMaximumLatency();
	}

	/**
	 * This method returns the Number of packets sent to the server during
	 * Server Response test.
	 * 
	 * @return int This returns the number of packets sent to server during
	 *         Server Response test.
	 */
	public static int getNumPacketsSent() {
		return TTQoSSDK.getNumPacketsSent();
	}

	/**
	 * This method returns the number of packets lost during the server response
	 * test.
	 * 
	 * @return int This returns the number of packets that were lost during the
	 *         server Response test.
	 */
	public static int getNumberofPacketsLost() {
		return TTQoSSDK.getNumberofPacketsLost();
	}

	/**
	 * This method returns the Packet Loss percentage of the connection during
	 * Server Response Test.
	 * 
	 * @return double This returns the Packet loss percentage of the connection
	 *         between the SDK and the server during Server Response Test.
	 */
	public static double getPacketLossPercentage() {
		return TTQoSSDK.getPacketLossPercentage();
	}

	/**
	 * This method gets the Packet Discard percentage
	 * 
	 * @return double This returns the packet Discard percentage.
	 */
	public static double getPacketDiscardPercentage() {
		return TTQoSSDK.getPacketDiscardPercentage();
	}

	/**
	 * This method returns the number of packets discarded.
	 * 
	 * @return int This returns the number of packets discarded.
	 */
	public static int getPacketsDiscarded() {
		return TTQoSSDK.getPacketsDiscarded();
	}

	/**
	 * This method returns the number of packets that came out of order.
	 * 
	 * @return int This returns the number of packets that came out of order.
	 */
	public static int getPacketsOutOfSequence() {
		return TTQoSSDK.getPacketsOutOfSequence();
	}

	/**
	 * This method returns the measurementResults object that can be used to
	 * gather specific stats.
	 * 
	 * @return MeasurementResults
	 */
	public static TNATTestResults getMeasurementResults() {
		// Each call builds a new results object rather than returning a shared one.
		return new TNATTestResults();
	}

	/**
	 * This method is to start an active Throughput Test on manual request.
	 * 
	 * @param testSize
	 *            This is to set the test size of the throughput tests
	 * @return This returns true or false if it started tests or not
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startActiveThroughputTest(TNAT_TestSize testSize) throws TUException, InterruptedException {
		// The NAT size is converted before the call, so a null size throws before any test is
		// requested.
		TTQoSTestSize.TestSize tsize = getTestSizeFromNAT_TestSize(testSize);
		// Every manual start method passes -1 and the manual-request trigger value in the same
		// way. Keep them consistent when adding new start methods.
		return TTQoSSDK.startActiveThroughputTest(tsize, -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * This method is used to start an Active Throughput and Server Reponse
	 * Test on manual request.
	 * 
	 * @param testSize
	 *            This is to set the test size of the throughput tests
	 * @return This returns true or false if it started tests or not
	 * @throws TUException
	 *             this is thrown if there is any issue in running the Throughput
	 *             test
	 * @throws InterruptedException
	 */
	public static boolean startActiveThroughputandServerResponseTest(TNAT_TestSize testSize) throws TUException, InterruptedException {
		TTQoSTestSize.TestSize tsize = getTestSizeFromNAT_TestSize(testSize);
		return TTQoSSDK.startActiveThroughputandServerResponseTest(tsize, -1,
				TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * This method is to run a Throughput and Server Response Test on manual
	 * request.
	 * 
	 * @param testSize
	 *            This is to set the test size of the throughput tests
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startThroughputAndServerResponseTest(TNAT_TestSize testSize) throws TUException, InterruptedException {
		TTQoSTestSize.TestSize tsize = getTestSizeFromNAT_TestSize(testSize);
		return TTQoSSDK.startThroughputAndServerResponseTest(tsize, -1,
				TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * This is to start a Server Response test for the SDK. This method should
	 * be used if you only want to check connectivity at the current moment and
	 * not any QoS.
	 * 
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTest() throws TUException, InterruptedException {
		// Unlike the throughput starters, this takes no size, and it does not wait for the test to
		// finish.
		return TTQoSSDK.startServerResponseTest(-1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * This is to start a Server Response test for the SDK that is blocking.
	 * This method should be used if you only want to check connectivity at the
	 * current moment and not any QoS.
	 * 
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTestBlocking() throws TUException, InterruptedException {
		// This is the waiting variant of startServerResponseTest; the calling thread stays in this
		// call while the test runs.
		return TTQoSSDK.startServerResponseTestBlocking(-1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());

	}

	/**
	 * This method is used to export the database when triggered by a manual
	 * event. Usage Example: TNAT_SDK.exportDB(true);
	 * 
	 * @param override
	 *            Whether the export should be forced
	 *
	 * @throws TUException
	 */
	public static void exportDB(boolean override) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// The override flag is passed to the helper as given; initialization is checked first.
		TNAT_SDK_Helper.exportDB(override);
	}

	public static String getExportCompleteSuccess_Extra() {
		return TUSDKCallbacks.getExportCompleteSuccess_Extra();
	}

	public static String getExportComplete_Action() {
		return TUSDKCallbacks.getExportComplete_Action();
	}

	public static String getConnectivityChanged_Action() {
		return TUSDKCallbacks.getConnectivityChanged_Action();
	}

	public static String getConnectivityChangedType_Extra() {
		return TUSDKCallbacks.getConnectivityChangedType_Extra();
	}

	public static String getConnectivityChangedTime_Extra() {
		return TUSDKCallbacks.getConnectivityChangedTime_Extra();
	}

	/**
	 * Every data accessor below checks initialization before reading from the database.
	 */
	public static Cursor getConnectionDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getConnectionDataAsCursor();
	}

	/**
	 * The from and to values are passed on unchanged, with no range check here.
	 */
	public static Cursor getConnectionDataAsCursor(int from, int to) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getConnectionDataAsCursor(from, to);
	}

	public static int getConnectionDataCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getConnectionDataCount();
	}

	public static String[][] getConnectionDataAsStringArray() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getConnectionDataAsStringArray();
	}

	public static String[] getConnectionColumnHeaders() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getConnectionColumnHeaders();
	}

	public static Cursor getDeviceDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getDeviceDataAsCursor();
	}

	public static String[][] getDeviceDataAsStringArray() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getDeviceDataAsStringArray();
	}

	public static String[] getDeviceColumnHeaders() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getDeviceColumnHeaders();
	}

	public static Cursor getQoSDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getQoSDataAsCursor();
	}

	public static Cursor getQoSDataAsCursor(int from, int to) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getQoSDataAsCursor(from, to);
	}

	public static int getQoSDataCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getQoSDataCount();
	}

	public static String[][] getQoSDataAsStringArray() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getQoSDataAsStringArray();
	}

	public static String[] getQoSColumnHeaders() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getQoSColumnHeaders();
	}

	public static Cursor getWifiDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getWifiDataAsCursor();
	}

	public static Cursor getWifiDataAsCursor(int from, int to) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getWifiDataAsCursor(from, to);
	}

	public static int getWifiDataCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getWifiDataCount();
	}

	public static String[][] getWifiVisibilityDataAsStringArray() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getWifiVisibilityDataAsStringArray();
	}

	public static String[] getWifiVisibilityColumnHeaders() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getWifiVisibilityColumnHeaders();
	}

	public static Cursor getApplicationDataUsageAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getApplicationDataUsageAsCursor();
	}

	public static Cursor getApplicationDataUsageAsCursor(int from, int to) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getApplicationDataUsageAsCursor(from, to);
	}

	public static int getApplicationDataUsageCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getApplicationDataUsageCount();
	}

	public static String[][] getApplicationDataUsageAsStringArray() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getApplicationDataUsageAsStringArray();
	}

	public static String[] getApplicationDataUsageColumnHeaders() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_DB_Retrieval.getApplicationDataUsageColumnHeaders();
	}

	/**
	 * This method is to clear the logs.
	 * 
	 * @throws TUException
	 */
	public static void clearLogs() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Initialization is checked before the logs are cleared.
		TNAT_SDK_Helper.clearLogs();
	}

	/**
	 * The priority used when requesting locations.
	 */
	public enum TTNATLocationRequestType {
		/**
		 * getPriority returns the number given here, not the ordinal. For example,
		 * PRIORITY_HIGH_ACCURACY gives priority 2 but ordinal 1.
		 */
		PRIORITY_BALANCED_POWER_ACCURACY(1),
		PRIORITY_HIGH_ACCURACY(2),
		PRIORITY_LOW_POWER(3);

		/**
		 * The 0 is always overwritten, because the only constructor assigns the value passed for
		 * each constant.
		 */
		int priority = 0;

		TTNATLocationRequestType(int prior) {
			priority = prior;
		}

		public int getPriority() {
			return priority;
		}

	}
}
