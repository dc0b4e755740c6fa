/*
 * Holds the SDK's working configuration. Each instance copies the current automation, location and
 * system settings when it is built, and the QoS test parameters and test URLs are static and
 * shared. Dynamic configuration works in steps. setUpNATConfiguration fetches the shared
 * UpdateManager and reads the "meta" and "nat" deployments as JSON.
 * parseOutNatConfigurationsAndInsert takes values from the nested "default" and "qos" objects, and
 * inputConfigurationSettings writes them into the configuration classes and the static fields and
 * sets updateQoSParams. The next constructor call then pushes those static values into TTQoSSDK
 * and preferences through changeQoSConfig. The meta "updateFrequency" controls automatic refresh,
 * and a local broadcast announces that new configuration was processed.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent container to object instances of the configuration objects
 *
 * @see TNAT_SDK_AutomationConfiguration
 * @see TNAT_SDK_LocationConfiguration
 * @see TNAT_SDK_SystemConfiguration
 *
 */
class TNAT_SDK_ConfigurationContainer {

	// The class name for the purpose of logging
	private static final String TAG = "TNAT_SDK_ConfigurationContainer";

	// Preference key for the download URL
	protected static final String sharedPreferenceDLKey = "DownloadURL";

	// Preference key for the upload URL
	protected static final String sharedPreferenceULKey = "UploadURL";

	// Preference key for the server response URL
	protected static final String sharedPreferenceSRKey = "ServerResponseURL";

	// INPUT DYNAMIC CONFIG Variables

	private static TTQoSTestSize.TestSize testSize = TTQoSSDK.getThroughputTestSize();

	/**
	 * Static QoS parameters are first read from TTQoSSDK when the class loads and are later
	 * replaced by the constructor or by dynamic configuration. They are boxed so that null means
	 * changeQoSConfig leaves that SDK setting untouched.
	 */
	private static Integer numberOfServerResponseTestPackets = TTQoSSDK
			.getNumberOfServerResponseTestPackets();
	private static Integer serverResponseTestPacketSize = TTQoSSDK.getServerResponseTestPacketSize();

	private static Integer serverResponseTestTimeout = TTQoSSDK.getServerResponseTestTimeOut();
	private static Integer throughputTestDownloadTimeout = TTQoSSDK.getThroughputTestDownloadTimeOut();
	private static Integer throughputTestUploadTimeout = TTQoSSDK.getThroughputTestUploadTimeOut();

	/**
	 * The URLs stay null until dynamic configuration supplies them, and changeQoSConfig writes
	 * only the non-null ones to preferences.
	 */
	protected static String serverUrl;
	protected static String uploadUrl;
	protected static String downloadUrl;

	/**
	 * Static state shared by inputConfigurationSettings and the constructor. The former sets it to
	 * true and the latter clears it and applies the pending QoS values once.
	 */
	protected static boolean updateQoSParams = false;

	// This stores the length of time between updates
	protected static long SHOULD_AUTO_UPDATE_FREQ = TNAT_SDK_StaticDefaultValues.shouldAutoUpdateFreq;

	// This variable stores whether the SDK should do AutoUpdates or not
	protected static boolean SHOULD_AUTO_UPDATE = TNAT_SDK_StaticDefaultValues.shouldAutoUpdate;

	/**
	 * Every instance field below is overwritten in the constructor, so these initial values matter
	 * only until construction finishes.
	 */
	protected boolean enablePassiveMode = TNAT_SDK_StaticDefaultValues.enablePassiveMode;

	protected boolean enablePeriodicServerResponse = true;

	protected int periodicServerResponseTestFrequency = TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency;

	protected boolean enablePeriodicThroughputTest = true;

	protected int periodicThroughputTestFrequency = TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency;

	protected boolean enableQoSTestOnConnectivityChange = true;

	protected boolean enableQoSTestOnLocationChange = TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange;

	protected boolean enableServerResponseTestOverCellular = true;

	protected boolean enableThroughputTestOverCellular = false;

	protected boolean exportTimerEnabled = true;

	protected int exportFrequency = TNAT_SDK_StaticDefaultValues.exportFrequency;

	protected boolean exportOnCellular = TNAT_SDK_StaticDefaultValues.exportOnCellular;

	protected boolean exportOnWifi = TNAT_SDK_StaticDefaultValues.exportOnWifi;

	protected long softFileLimit = TNAT_SDK_StaticDefaultValues.softFileLimit;

	protected long hardFileLimit = TNAT_SDK_StaticDefaultValues.hardFileLimit;

	protected int locationUpdateDistance = TNAT_SDK_StaticDefaultValues.locationUpdateDistance;

	protected int locationUpdateTime = TNAT_SDK_StaticDefaultValues.locationUpdateTime;

	protected TNAT_SDK.TTNATLocationRequestType locationRequestType = TNAT_SDK_StaticDefaultValues.locationType;

	protected boolean dynamicConfigurationEnabled = TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled;

	protected boolean enableCollectingWifiScans = false;

	protected boolean enableCollectingApplicationDataUsage = TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage;

	protected boolean enableExportingLogsWithData = TNAT_SDK_StaticDefaultValues.exportLogsWithData;

	protected ArrayList<String> networkProviderTestFilter = TNAT_SDK_StaticDefaultValues.networkTestFilter;

	/**
	 * Each element holds the four numbers of one range, as built by
	 * getLocationArrayFromJSONString.
	 */
	protected ArrayList<Double[]> locationRangeFilter = TNAT_SDK_StaticDefaultValues.locationFilter;

	protected long minPassiveTestDelta = TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds;

	protected long minResponseTestDelta = TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds;

	protected long minThroughputTestDelta = TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds;

	/**
	 * Initializes the class based on values in the automation, system, and location configuration classes
	 *
	 */
	protected TNAT_SDK_ConfigurationContainer() {

		// Takes a snapshot: later changes to the configuration classes do not reach an existing
		// instance.
		this.enableCollectingApplicationDataUsage = TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage();
		this.periodicThroughputTestFrequency = TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency();
		this.enablePeriodicThroughputTest = TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled();
		this.periodicServerResponseTestFrequency = TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency();
		this.enablePeriodicServerResponse = TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled();
		this.dynamicConfigurationEnabled = TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled();
		this.exportFrequency = TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency();
		this.exportTimerEnabled = TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled();
		this.exportOnCellular = TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
		this.exportOnWifi = TNAT_SDK_AutomationConfiguration.isExportingOnWifi();
		this.enableServerResponseTestOverCellular = TNAT_SDK_AutomationConfiguration
				.isServerResponseTestOverCellularEnabled();
		this.enableThroughputTestOverCellular = TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled();
		this.enableExportingLogsWithData = TNAT_SDK_AutomationConfiguration.isExportingLogsWithData();
		this.networkProviderTestFilter = TNAT_SDK_AutomationConfiguration.getNetworkTestFilter();
		this.locationRangeFilter = TNAT_SDK_AutomationConfiguration.getLocationFilter();
		this.enableQoSTestOnConnectivityChange = TNAT_SDK_AutomationConfiguration
				.isQoSTestOnConnectivityChangeEnabled();
		this.enableQoSTestOnLocationChange = TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange();
		this.enablePassiveMode = TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled();
		this.enableCollectingWifiScans = TNAT_SDK_AutomationConfiguration.isCollectingWifiScans();

		this.minPassiveTestDelta = TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta();
		this.minResponseTestDelta = TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta();
		this.minThroughputTestDelta = TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta();

		// The location settings come from the location configuration class, and the file limits
		// below come from the system configuration class.
		this.locationUpdateDistance = TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
		this.locationUpdateTime = TNAT_SDK_LocationConfiguration.getLocationUpdateTime();
		this.locationRequestType = TNAT_SDK_LocationConfiguration.getLocationType();

		this.softFileLimit = TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation();
		this.hardFileLimit = TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation();

		// With no pending dynamic values, the static QoS fields are refreshed from TTQoSSDK so
		// they mirror what the SDK currently uses.
		if (!updateQoSParams) {
			TNAT_SDK_ConfigurationContainer.testSize = TTQoSSDK.getThroughputTestSize();

			TNAT_SDK_ConfigurationContainer.numberOfServerResponseTestPackets = TTQoSSDK
					.getNumberOfServerResponseTestPackets();
			TNAT_SDK_ConfigurationContainer.serverResponseTestPacketSize = TTQoSSDK
					.getServerResponseTestPacketSize();

			TNAT_SDK_ConfigurationContainer.serverResponseTestTimeout = TTQoSSDK.getServerResponseTestTimeOut();
			TNAT_SDK_ConfigurationContainer.throughputTestDownloadTimeout = TTQoSSDK
					.getThroughputTestDownloadTimeOut();
			TNAT_SDK_ConfigurationContainer.throughputTestUploadTimeout = TTQoSSDK.getThroughputTestUploadTimeOut();
		} else {
			// The flag is cleared before the push, so pending values are applied only once. The
			// boolean from changeQoSConfig is ignored, and a failed push is only logged there and
			// is not retried by a later constructor call.
			updateQoSParams = false;
			changeQoSConfig();
		}
	}

	/**
	 * Starts the DSC automatic refresh if auto update is enabled, otherwise stops it.
	 */
	protected static void startDSCAutoUpdateIfEnabled() {
		// With shouldRefresh false, this only fetches or creates the shared UpdateManager and does
		// not refresh configuration.
		UpdateManager um = getUpdateManager(TNAT_INTERNAL_Globals.getContext(), false, false);

		// When enabled, refresh is stopped, given the stored interval and started again, so it
		// always runs with SHOULD_AUTO_UPDATE_FREQ. For example, after meta supplied "3600",
		// refresh restarts with 3600.
		if (SHOULD_AUTO_UPDATE) {
			um.stopAutomaticRefresh();
			um.setAutomaticRefreshTime(SHOULD_AUTO_UPDATE_FREQ);
			um.startAutomaticRefresh();
		} else {
			// When disabled, the interval is zeroed as well as stopping refresh.
			um.setAutomaticRefreshTime(0);
			um.stopAutomaticRefresh();
		}
	}

	/**
	 * Stops refresh without touching SHOULD_AUTO_UPDATE or its frequency, so a later
	 * startDSCAutoUpdateIfEnabled call resumes with the stored interval.
	 */
	protected static void stopDSCAutoUpdate() {
		UpdateManager um = getUpdateManager(TNAT_INTERNAL_Globals.getContext(), false, false);
		um.stopAutomaticRefresh();
	}

	/**
	 * This method is responsible for applying any network level changes based on potential new configuration details.
	 *
	 * @return - true if successful
	 */
	public static boolean changeQoSConfig() {
		boolean Result;

		// Each value is pushed only when non-null. The QoS parameters go to TTQoSSDK first and the
		// URLs go to shared preferences last. If one step throws, the steps before it stay applied
		// and the rest are skipped.
		try {
			if (TNAT_SDK_ConfigurationContainer.numberOfServerResponseTestPackets != null) {
				TTQoSSDK.setNumberOfServerResponseTestPackets(TNAT_SDK_ConfigurationContainer.numberOfServerResponseTestPackets);
			}
			if (TNAT_SDK_ConfigurationContainer.serverResponseTestPacketSize != null) {
				TTQoSSDK.setServerResponseTestPacketSize(TNAT_SDK_ConfigurationContainer.serverResponseTestPacketSize);
			}
			if (TNAT_SDK_ConfigurationContainer.serverResponseTestTimeout != null) {
				// The Integer is unboxed here only because it has already been checked for null.
				int SRTO = TNAT_SDK_ConfigurationContainer.serverResponseTestTimeout.intValue();
				TTQoSSDK.setServerResponseTestTimeOut(SRTO);
			}
			if (TNAT_SDK_ConfigurationContainer.throughputTestDownloadTimeout != null) {
				int DLTO = TNAT_SDK_ConfigurationContainer.throughputTestDownloadTimeout.intValue();
				TTQoSSDK.setThroughputTestDownloadTimeOut(DLTO);
			}
			if (TNAT_SDK_ConfigurationContainer.testSize != null) {
				TTQoSSDK.setThroughputTestSize(TNAT_SDK_ConfigurationContainer.testSize);
			}
			if (TNAT_SDK_ConfigurationContainer.throughputTestUploadTimeout != null) {
				int ULTO = TNAT_SDK_ConfigurationContainer.throughputTestUploadTimeout.intValue();
				TTQoSSDK.setThroughputTestUploadTimeOut(ULTO);
			}
			// The URLs are written under the preference keys declared above. Nothing in this class
			// reads them back.
			if (downloadUrl != null) {
				TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), sharedPreferenceDLKey,
						downloadUrl);
			}
			if (uploadUrl != null) {
				TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), sharedPreferenceULKey,
						uploadUrl);
			}
			if (serverUrl != null) {
				TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(), sharedPreferenceSRKey,
						serverUrl);
			}

			Result = true;
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, " Change QOS config error   ", e);
			Result = false;
		}

		return Result;
	}

	/**
	 * Applies the given configuration values; null values are left unchanged.
	 *
	 * @return true if all values were applied, false if an error occurred
	 * @throws TUException
	 */
	protected static boolean inputConfigurationSettings(String SREnabled, String TPEnabled, String ConChangeQoSTest,
			String MobileTPEnabled, String MobileSREnabled, String ScanForWifi, String exportFrequency,
			String exportOnCell, String exportOnWifi, String collectApplicationDataUsage, String LocDist,
			String LocTime, String LocType, String SRFreq, String TPFreq, String SoftFileLimit, String HardFileLimit,
			String sRPackets, String sRPacketSize, String SRTimeout, String DLTPTimeout, String tSize, String ULTPTimeout,
			String sRURL, String dlTPURL, String ulTPURL, String passiveModeEnabled, String qosTestOnLocChange,
			String exportErrorLogsWithData, JSONArray networkTestFilter, JSONArray locationFilter,
			String minPassiveTestDelta, String minResponseTestDelta, String minThroughputTestDelta) throws TUException {

		try {
			// Set before any parsing, so it stays true even when a later value fails to parse. The
			// next constructor call will then push whatever static QoS values were stored before
			// the failure.
			updateQoSParams = true;

			// Boolean.valueOf gives true only for "true" in any letter case. Any other non-null
			// text, such as "1" or "yes", turns the setting off.
			if (passiveModeEnabled != null) {
				TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(Boolean.valueOf(passiveModeEnabled));
			}
			if (qosTestOnLocChange != null) {
				TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(Boolean.valueOf(qosTestOnLocChange));
			}
			if (SREnabled != null) {
				TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(Boolean.valueOf(SREnabled));
			}
			if (TPEnabled != null) {
				TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(Boolean.valueOf(TPEnabled));
			}
			if (ConChangeQoSTest != null) {
				TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(Boolean.valueOf(ConChangeQoSTest));
			}
			if (MobileTPEnabled != null) {
				TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(Boolean.valueOf(MobileTPEnabled));
			}
			if (MobileSREnabled != null) {
				TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(Boolean.valueOf(MobileSREnabled));
			}
			if (exportErrorLogsWithData != null) {
				TNAT_SDK_AutomationConfiguration.enableExportingLogsWithData(Boolean.valueOf(exportErrorLogsWithData));
			}

			if (ScanForWifi != null) {
				TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(Boolean.valueOf(ScanForWifi));
			}

			// A string compare decides the export switch: exactly "0" disables periodic export,
			// and any other value enables it. The number is stored in both cases. For example,
			// "300" enables export with frequency 300, and "abc" throws NumberFormatException,
			// which ends in the catch below.
			if (exportFrequency != null) {
				if (exportFrequency.equals("0")) {
					TNAT_SDK_AutomationConfiguration.enablePeriodicExport(false);
				} else {
					TNAT_SDK_AutomationConfiguration.enablePeriodicExport(true);
				}
				TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(Integer.valueOf(exportFrequency));
			}

			if (exportOnCell != null) {
				TNAT_SDK_AutomationConfiguration.exportOnCellular(Boolean.valueOf(exportOnCell));
			}

			if (exportOnWifi != null) {
				TNAT_SDK_AutomationConfiguration.exportOnWifi(Boolean.valueOf(exportOnWifi));
			}

			if (collectApplicationDataUsage != null) {
				TNAT_SDK_AutomationConfiguration.enableCollectingAppDataUsage(Boolean
						.valueOf(collectApplicationDataUsage));
			}

			// A non-null array always replaces the filter. An empty array, or one whose first
			// element is JSON null, makes isNull(0) true and stores an empty list. Otherwise the
			// parsed list is stored, and the later set call stores the same list again.
			if (networkTestFilter != null) {
				ArrayList<String> newFilterArray = new ArrayList<String>();
				if (!networkTestFilter.isNull(0) && networkTestFilter.length() != 0) {
					newFilterArray = TNAT_SDK_ConfigurationContainer.getArrayFromJSONString(networkTestFilter);
					TNAT_SDK_AutomationConfiguration.setNetworkTestFilter(newFilterArray);
				}

				TNAT_SDK_AutomationConfiguration.setNetworkTestFilter(newFilterArray);
			}

			// Same handling as the network filter. Entries without exactly four numbers are
			// dropped during parsing, so [[1,2,3,4],[5,6]] stores one range.
			if (locationFilter != null) {
				ArrayList<Double[]> newFilterArray = new ArrayList<Double[]>();
				if (!locationFilter.isNull(0) && locationFilter.length() != 0) {
					newFilterArray = TNAT_SDK_ConfigurationContainer.getLocationArrayFromJSONString(locationFilter);
					TNAT_SDK_AutomationConfiguration.setLocationFilter(newFilterArray);
				}

				TNAT_SDK_AutomationConfiguration.setLocationFilter(newFilterArray);
			}

			// Long.valueOf throws on non-numeric text, which ends processing in the catch below
			// with earlier settings already applied.
			if (minPassiveTestDelta != null) {
				long passiveDelta = Long.valueOf(minPassiveTestDelta);
				TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(passiveDelta);
			}

			if (minResponseTestDelta != null) {
				long responseTestDelta = Long.valueOf(minResponseTestDelta);
				TNAT_SDK_AutomationConfiguration.setMinResponseTestDelta(responseTestDelta);
			}

			if (minThroughputTestDelta != null) {
				long throughputTestDelta = Long.valueOf(minThroughputTestDelta);
				TNAT_SDK_AutomationConfiguration.setMinThroughputTestDelta(throughputTestDelta);
			}

			if (TPFreq != null) {
				TNAT_SDK_AutomationConfiguration.setPeriodicThroughputFrequency(Integer.valueOf(TPFreq));
			}

			if (SRFreq != null) {
				TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(Integer.valueOf(SRFreq));
			}

			if (LocDist != null) {
				TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(Integer.valueOf(LocDist));
			}

			if (LocTime != null) {
				TNAT_SDK_LocationConfiguration.setLocationUpdateTime(Integer.valueOf(LocTime));
			}

			if (LocType != null) {
				// Location types are given 1-based
				TNAT_SDK.TTNATLocationRequestType lType = TNAT_SDK.TTNATLocationRequestType.values()[Integer.valueOf(LocType) - 1];
				TNAT_SDK_LocationConfiguration.setLocationType(lType);
			}

			if (SoftFileLimit != null) {
				// These are parsed as Integer, so text beyond the int range throws
				// NumberFormatException even though the limits are read back as long.
				TNAT_SDK_SystemConfiguration.setSoftFileSizeLimitation(Integer.valueOf(SoftFileLimit).intValue());
			}

			if (HardFileLimit != null) {
				TNAT_SDK_SystemConfiguration.setHardFileSizeLimitation(Integer.valueOf(HardFileLimit).intValue());
			}

			if (sRPackets != null) {
				// These QoS values only update the static fields. They reach TTQoSSDK when the
				// next constructor call sees updateQoSParams, or when changeQoSConfig is called
				// directly.
				TNAT_SDK_ConfigurationContainer.numberOfServerResponseTestPackets = Integer.valueOf(sRPackets);
			}

			if (sRPacketSize != null) {
				TNAT_SDK_ConfigurationContainer.serverResponseTestPacketSize = Integer.valueOf(sRPacketSize);
			}

			if (SRTimeout != null) {
				TNAT_SDK_ConfigurationContainer.serverResponseTestTimeout = Integer.valueOf(SRTimeout);
			}

			if (DLTPTimeout != null) {
				TNAT_SDK_ConfigurationContainer.throughputTestDownloadTimeout = Integer.valueOf(DLTPTimeout);
			}

			if (tSize != null) {
				// Unlike LocType, this index is zero-based: "0" selects the first TestSize
				// constant.
				TNAT_SDK_ConfigurationContainer.testSize = TTQoSTestSize.TestSize.values()[Integer.valueOf(tSize)];
			}

			if (ULTPTimeout != null) {
				TNAT_SDK_ConfigurationContainer.throughputTestUploadTimeout = Integer.valueOf(ULTPTimeout);
			}

			if (sRURL != null) {
				// URLs are stored as given. Only null is skipped, so an empty string would still
				// be written to preferences later.
				TNAT_SDK_ConfigurationContainer.serverUrl = sRURL;
			}

			if (ulTPURL != null) {
				TNAT_SDK_ConfigurationContainer.uploadUrl = ulTPURL;
			}

			if (dlTPURL != null) {
				TNAT_SDK_ConfigurationContainer.downloadUrl = dlTPURL;
			}

		} catch (Exception e) {
			// Every exception, parse errors included, ends here with false. Values applied before
			// the failure are not rolled back.
			TNAT_SDK_Logger.e(TAG, "Input configuration  error   ", e);
			return false;
		}

		return true;
	}

	/**
	 * Returns a Map containing key-values of all JSON objects which accompany a specified deployment.
	 *
	 * @return the key-values, or null if the deployment is missing, empty or invalid
	 */
	protected static Map<String, String> getConfigurationForDeployment(Context cont, UpdateManager um, String deployment) {
		// Stays null when the deployment text is null, empty or not a JSON object, so callers must
		// null-check. Only JSONException is caught here.
		Map<String, String> map = null;

		try {
			String deploy = um.getConfigurationJSON(deployment);

			if (deploy != null && !deploy.equals("")) {
				JSONObject jsonObject = new JSONObject(deploy);
				map = TNAT_SDK_ConfigurationContainer.getKeysFromJson(jsonObject);
			}
		} catch (JSONException e) {
			TNAT_SDK_Logger.e(TAG, "get configuration for deployment  error   ", e);
		}

		return map;
	}

	/**
	 * This method retrieves the UpdateManager instance from global storage. If one is not yet available, the method
	 * retrieves an instance from UpdateManagerFactory and stores it in global storage.
	 */
	private static UpdateManager getUpdateManager(Context cont, boolean shouldRefresh, boolean shouldBroadcast) {
		UpdateManager um;
		// The UpdateManager is created lazily. The first call that finds none in the globals
		// creates one and stores it there, and later calls reuse that instance.
		um = TNAT_INTERNAL_Globals.getUpdateManager();

		if (um == null) {
			um = UpdateManagerFactory.getAnUpdateManager(cont);
			TNAT_INTERNAL_Globals.setUpdateManager(um);
		}

		// shouldBroadcast has an effect only when a refresh is requested.
		if (shouldRefresh) {
			um.refreshConfiguration(shouldBroadcast);
		}

		return um;
	}

	/**
	 * Returns a Map containing key-values of all JSON objects
	 *
	 * @throws JSONException
	 */
	protected static Map<String, String> getKeysFromJson(JSONObject jsonObject) throws JSONException {

		Map<String, String> map = new HashMap<String, String>();

		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// getString turns numbers and booleans into text and nested objects or arrays into
			// their JSON text. For example, {"exportFrequency":300} yields "300", which is why
			// nested values such as "default" and "qos" are parsed again by callers.
			String value = jsonObject.getString(key);
			map.put(key, value);
		}

		return map;
	}

	/**
	 * Sets up the NAT configuration used via DSC.
	 */
	protected static void setUpNATConfiguration(Context cont, boolean shouldRefresh, boolean shouldBroadcast) {
		// Any requested refresh happens before either deployment is read, so both use the same
		// refreshed data.
		UpdateManager um = TNAT_SDK_ConfigurationContainer.getUpdateManager(cont, shouldRefresh, shouldBroadcast);

		Map<String, String> meta = TNAT_SDK_ConfigurationContainer.getConfigurationForDeployment(cont, um, "meta");

		Map<String, String> map = TNAT_SDK_ConfigurationContainer.getConfigurationForDeployment(cont, um, "nat");

		try {
			// The "nat" settings are applied before the "meta" refresh settings. The boolean
			// result of the nat parsing is not checked.
			if (map != null) {
				TNAT_SDK_ConfigurationContainer.parseOutNatConfigurationsAndInsert(map);
			}
			if (meta != null) {
				TNAT_SDK_ConfigurationContainer.parseOutMetaConfiguration(meta, um);
			}
		} catch (JSONException e) {
			TNAT_SDK_Logger.log(121, TAG, "Error in setUpNATConfiguration()", e);
		} catch (TUException e) {
		}

		// Sent in every case, even when both deployments were missing or parsing failed.
		broadcastNewDSCIn();
	}

	/**
	 * Stops the SDK, reapplies the configuration the UpdateManager already holds without a refresh
	 * or broadcast request, and starts the SDK again. setUpNATConfiguration still sends its own
	 * broadcast.
	 */
	public static void restartAppWithNewConfig(Context cont) throws TUException {
		TNAT_SDK_Helper.stop();
		TNAT_SDK_ConfigurationContainer.setUpNATConfiguration(cont, false, false);
		TNAT_SDK_Helper.start(false);
	}

	/**
	 * Parses out NAT configurations and inserts proper values on key nodes in JSON structure.
	 *
	 * @throws JSONException
	 * @throws TUException
	 */
	protected static boolean parseOutNatConfigurationsAndInsert(Map<String, String> natConfig) throws JSONException,
			TUException {
		boolean Result;

		try {
			// The "nat" deployment carries its settings as JSON text under "default". If it is
			// missing, the method returns false and changes nothing.
			String configString = natConfig.get("default");
			if (configString == null) {
				Result = false;
			} else {
				JSONObject jObject = new JSONObject(configString);
				Map<String, String> map = getKeysFromJson(jObject);

				String enablePeriodicServerResponseTest = map.get("enablePeriodicServerResponseTest");
				String enablePeriodicThroughputTest = map.get("enablePeriodicThroughputTest");
				String enableQoSTestOnConnectivityChange = map.get("enableQoSTestOnConnectivityChange");
				String enableQoSTestOnLocationChange = map.get("enableQoSTestOnLocationChange");
				// Some JSON keys differ from the parameter names: "enablePassiveTest",
				// "exportOnWiFi" and "enableApplicationDataUsage".
				String enablePassiveTesting = map.get("enablePassiveTest");
				String enableThroughputTestOverCellular = map.get("enableThroughputTestOverCellular");
				String exportErrorLogsWithData = map.get("exportErrorLogsWithData");
				String enableServerResponseTestOverCellular = map.get("enableServerResponseTestOverCellular");
				String enableCollectingWifiScans = map.get("enableCollectingWifiScans");
				String exportFrequency = map.get("exportFrequency");
				String exportOnCellular = map.get("exportOnCellular");
				String exportOnWifi = map.get("exportOnWiFi");
				String collectApplicationDataUsage = map.get("enableApplicationDataUsage");
				String locationUpdateDistance = map.get("locationUpdateDistance");
				String locationUpdateTime = map.get("locationUpdateTime");
				String locationRequestType = map.get("locationRequestType");
				String periodicServerResponseTestFrequency = map.get("periodicServerResponseTestFrequency");
				String periodicThroughputTestFrequency = map.get("periodicThroughputTestFrequency");
				String softFileSizeLimitation = map.get("softFileSizeLimitation");
				String hardFileSizeLimitation = map.get("hardFileSizeLimitation");

				// An empty array is passed when the key is absent, and inputConfigurationSettings
				// then clears the filter. A value that is not an array makes getJSONArray throw
				// before anything is applied.
				JSONArray networkTestFilterJSON = new JSONArray();

				if (jObject.has("networkTestFilter")) {
					networkTestFilterJSON = jObject.getJSONArray("networkTestFilter");
				}

				JSONArray locationFilterJSON = new JSONArray();

				if (jObject.has("locationFilter")) {
					locationFilterJSON = jObject.getJSONArray("locationFilter");
				}

				String minPassiveTestDelta = map.get("minPassiveTestDelta");
				String minResponseTestDelta = map.get("minResponseTestDelta");
				String minThroughputTestDelta = map.get("minThroughputTestDelta");

				// The QoS parameters and URLs sit in a nested "qos" object. If it is absent, they
				// all stay null and the current static values are kept.
				String qosString = map.get("qos");

				String numberOfServerResponseTestPackets = null;
				String serverResponseTestPacketSize = null;
				String serverResponseTestTimeout = null;
				String throughputTestDownloadTimeout = null;
				String throughputTestSize = null;
				String throughputTestUploadTimeout = null;
				String qosServerResponseTestUrl = null;
				String downloadThroughputTestUrl = null;
				String uploadThroughputTestUrl = null;

				if (qosString != null) {
					JSONObject jsonObject = new JSONObject(qosString);
					Map<String, String> qoSParams = getKeysFromJson(jsonObject);

					numberOfServerResponseTestPackets = qoSParams.get("numberOfServerResponseTestPackets");
					serverResponseTestPacketSize = qoSParams.get("serverResponseTestPacketSize");
					serverResponseTestTimeout = qoSParams.get("serverResponseTestTimeout");
					throughputTestDownloadTimeout = qoSParams.get("throughputTestDownloadTimeout");
					throughputTestSize = qoSParams.get("throughputTestSize");
					throughputTestUploadTimeout = qoSParams.get("throughputTestUploadTimeout");
					qosServerResponseTestUrl = qoSParams.get("qosServerResponseTestUrl");
					downloadThroughputTestUrl = qoSParams.get("downloadThroughputTestUrl");
					uploadThroughputTestUrl = qoSParams.get("uploadThroughputTestUrl");
				}

				// Arguments are positional and mostly String, so any reordering still compiles but
				// silently misroutes values. Their order must match the inputConfigurationSettings
				// signature, not the extraction order above.
				Result = inputConfigurationSettings(enablePeriodicServerResponseTest, enablePeriodicThroughputTest,
						enableQoSTestOnConnectivityChange, enableThroughputTestOverCellular,
						enableServerResponseTestOverCellular, enableCollectingWifiScans, exportFrequency,
						exportOnCellular, exportOnWifi, collectApplicationDataUsage, locationUpdateDistance,
						locationUpdateTime, locationRequestType, periodicServerResponseTestFrequency,
						periodicThroughputTestFrequency, softFileSizeLimitation, hardFileSizeLimitation,
						numberOfServerResponseTestPackets, serverResponseTestPacketSize, serverResponseTestTimeout,
						throughputTestDownloadTimeout, throughputTestSize, throughputTestUploadTimeout,
						qosServerResponseTestUrl, downloadThroughputTestUrl, uploadThroughputTestUrl,
						enablePassiveTesting, enableQoSTestOnLocationChange, exportErrorLogsWithData,
						networkTestFilterJSON, locationFilterJSON, minPassiveTestDelta, minResponseTestDelta,
						minThroughputTestDelta);
			}
		} catch (Exception e) {
			// Any failure, including one thrown from inputConfigurationSettings, is logged and
			// reported as false.
			TNAT_SDK_Logger.e(TAG, "Error in parsing configuration", e);
			Result = false;
		}

		return Result;
	}

	/**
	 * Parses out the meta-data configuration.
	 *
	 * @throws JSONException
	 * @throws TUException
	 */
	public static void parseOutMetaConfiguration(Map<String, String> metaConfig, UpdateManager um) throws JSONException,
			TUException {
		try {
			// A missing or empty updateFrequency turns auto update off but keeps the previous
			// frequency value.
			String updateFreq = metaConfig.get("updateFrequency");
			if (updateFreq == null || updateFreq.equals("")) {
				um.stopAutomaticRefresh();
				TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE = false;

			} else {
				// Non-numeric text throws NumberFormatException, and the catch below then turns
				// auto update off.
				long freqAsLong = Long.valueOf(updateFreq);

				// "0" turns auto update off and also zeroes the stored frequency.
				if (freqAsLong == 0) {
					um.stopAutomaticRefresh();
					TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE = false;
					TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE_FREQ = 0;
				} else {
					TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE = true;
					TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE_FREQ = freqAsLong;

					// Refresh starts here only while the SDK runs. Otherwise the stored flag and
					// frequency are used later by startDSCAutoUpdateIfEnabled.
					if (TNAT_SDK.isRunning()) {
						um.setAutomaticRefreshTime(freqAsLong);
						um.startAutomaticRefresh();
					}
				}
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, " Parse out meta data  error   ", e);
			// On any error, auto update is forced off so a bad meta value never leaves refresh
			// running.
			um.stopAutomaticRefresh();
			TNAT_SDK_ConfigurationContainer.SHOULD_AUTO_UPDATE = false;
		}
	}

	/**
	 * Broadcasts locally that a new DSC configuration has been processed.
	 *
	 */
	private static void broadcastNewDSCIn() {
		// The action string comes from the static defaults, so receivers must register for that
		// same action. LocalBroadcastManager delivers only inside this app process.
		Intent intent = new Intent();
		String Action = TNAT_SDK_StaticDefaultValues.getNewDscProcessedAction();
		intent.setAction(Action);

		LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).sendBroadcast(intent);
	}

	/**
	 * Each element is converted to text. A null array gives an empty list, and a JSONException
	 * returns the elements collected before it.
	 */
	protected static ArrayList<String> getArrayFromJSONString(JSONArray array) {
		ArrayList<String> returnArray = new ArrayList<String>();

		try {
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					returnArray.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			TNAT_SDK_Logger.e(TAG, " JSONException getting Network Test Filter: ", e);
		}

		return returnArray;
	}

	/**
	 * Each element must itself be an array, and only those with exactly four entries are kept. A
	 * non-array element or non-numeric entry throws, ending the loop with the earlier ranges kept.
	 */
	protected static ArrayList<Double[]> getLocationArrayFromJSONString(JSONArray array) {
		ArrayList<Double[]> returnArray = new ArrayList<Double[]>();

		try {
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONArray locationRange = array.getJSONArray(i);

					if (locationRange.length() == 4) {
						Double[] location = { locationRange.getDouble(0), locationRange.getDouble(1),
								locationRange.getDouble(2), locationRange.getDouble(3) };
						returnArray.add(location);
					}

				}
			}
		} catch (JSONException e) {
			TNAT_SDK_Logger.e(TAG, " JSONException getting Location Filter: ", e);
		}

		return returnArray;
	}

	/**
	 * These getters return the static QoS values as last stored, which may differ from TTQoSSDK
	 * until changeQoSConfig runs.
	 */
	protected static TTQoSTestSize.TestSize getTestSize() {
		return testSize;
	}

	/**
	 * The setters change only the static field. Nothing is sent to TTQoSSDK until changeQoSConfig
	 * runs, either directly or through the constructor path.
	 */
	protected static void setTestSize(TTQoSTestSize.TestSize testSize) {
		TNAT_SDK_ConfigurationContainer.testSize = testSize;
	}

	protected static Integer getNumberOfServerResponseTestPackets() {
		return numberOfServerResponseTestPackets;
	}

	protected static void setNumberOfServerResponseTestPackets(Integer numberOfServerResponseTestPackets) {
		TNAT_SDK_ConfigurationContainer.numberOfServerResponseTestPackets = numberOfServerResponseTestPackets;
	}

	protected static Integer getServerResponseTestPacketSize() {
		return serverResponseTestPacketSize;
	}

	protected static void setServerResponseTestPacketSize(Integer serverResponseTestPacketSize) {
		TNAT_SDK_ConfigurationContainer.serverResponseTestPacketSize = serverResponseTestPacketSize;
	}

	protected static Integer getServerResponseTestTimeout() {
		return serverResponseTestTimeout;
	}

	protected static void setServerResponseTestTimeout(Integer serverResponseTestTimeout) {
		TNAT_SDK_ConfigurationContainer.serverResponseTestTimeout = serverResponseTestTimeout;
	}

	protected static Integer getThroughputTestDownloadTimeout() {
		return throughputTestDownloadTimeout;
	}

	protected static void setThroughputTestDownloadTimeout(Integer throughputTestDownloadTimeout) {
		TNAT_SDK_ConfigurationContainer.throughputTestDownloadTimeout = throughputTestDownloadTimeout;
	}

	protected static Integer getThroughputTestUploadTimeout() {
		return throughputTestUploadTimeout;
	}

	protected static void setThroughputTestUploadTimeout(Integer throughputTestUploadTimeout) {
		TNAT_SDK_ConfigurationContainer.throughputTestUploadTimeout = throughputTestUploadTimeout;
	}

}
