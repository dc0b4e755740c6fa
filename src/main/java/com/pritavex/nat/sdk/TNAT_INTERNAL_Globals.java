package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.googleplayservices.TUGooglePlayActivityDetectionServices;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.Timer;

/**
 * This class contains all the global variables used across the NAT SDK
 *
 */
class TNAT_INTERNAL_Globals {

	public static final String SDKREPORTINGNAME_LOGS = "TNATLogs";

	/**
	 * the reference to the application object
	 */
	private static Application natApplication;
	/**
	 * the configuration class that holds local copies of the configurable parameters for this
	 * version of the SDK.
	 */
	private static TNAT_SDK_ConfigurationContainer configuration = new TNAT_SDK_ConfigurationContainer();
	/**
	 * This value indicates if the NAT SDK is running or not
	 */
	private static boolean isRunning = false;
	/**
	 * This holds the deployment token for the SDK
	 */
	private static String deployToken = "";
	/**
	 * This holds the last known connection id (-1 when none is known)
	 */
	private static int lastKnownConnectionId = -1;

	/**
	 * This holds the update manager
	 */
	private static UpdateManager updateManager = null;

	/**
	 * This holds a listener for google play location services
	 */
	private static TUGooglePlayLocationServices locListener = null;

	/**
	 * This holds a class object for google play location services for user Activity Recognition
	 */
	private static TUGooglePlayActivityDetectionServices activityListener = null;

	/**
	 * This TelephonyManager holds the reference to the TelephonyManager through the context
	 */
	private static TelephonyManager telephonyManager = null;

	/**
	 * This holds the listener that listens for changes in phone states
	 */
	private static TU_PhoneStateListener phoneListener = new TU_PhoneStateListener();

	/**
	 * This wifiReceiver holds the broadcastReceivers for WIFI connections and state changes
	 */
	private static final BroadcastReceiver wifireceiver = new TNAT_LISTENER_Wifi(System.currentTimeMillis());

	/**
	 * This thisContext holds it's current context for the app
	 */
	private static Context thisContext = null;
	/**
	 * This deviceID holds the deviceID string for NAT logging and reporting
	 */
	private static String deviceID = "";

	/**
	 * This dbHelper holds the database helper for the SQLite NAT Database
	 */
	private static TNAT_DB_Helper dbHelper = null;

	/**
	 * This holds the TUDBUtilityFunctions instance which handles the database calls
	 */
	private static TUDBUtilityFunctions dbUtilityClass = new TUDBUtilityFunctions();

	/**
	 * This flag is separate from isInitialized and isRunning. It starts false, and only
	 * registerSDK changes it.
	 */
	private static boolean isRegistered = false;

	public static void setUpdateManager(UpdateManager anUpdateManager) {
		// The update manager stays null until this is called, so callers of getUpdateManager must
		// handle null.
		updateManager = anUpdateManager;
	}

	public static UpdateManager getUpdateManager() {
		return updateManager;
	}

	/**
	 * -1 means no connection id is known yet.
	 */
	public static int getLastKnownConnectionId() {
		return lastKnownConnectionId;
	}

	public static void setLastKnownConnectionId(int lastKnownConnectionId) {
		TNAT_INTERNAL_Globals.lastKnownConnectionId = lastKnownConnectionId;
	}

	public static TUGooglePlayActivityDetectionServices getActivityListener() {
		return activityListener;
	}

	public static void setActivityListener(TUGooglePlayActivityDetectionServices activityListener) {
		TNAT_INTERNAL_Globals.activityListener = activityListener;
	}

	/**
	 * This baseline comes from TrafficStats.getTotalTxBytes when the class loads, not when the SDK
	 * starts, unless setInitialTXBytes overwrites it. A later total minus the baseline gives the
	 * bytes sent since then, e.g. 5,000,000 - 1,200,000 = 3,800,000. On devices without counters
	 * TrafficStats returns UNSUPPORTED (-1), and that becomes the baseline.
	 */
	public static long getInitialTXBytes() {
		return initialTXBytes;
	}

	public static void setInitialTXBytes(long initialTXBytes) {
		TNAT_INTERNAL_Globals.initialTXBytes = initialTXBytes;
	}

	/**
	 * The same rule as the TX baseline applies, using TrafficStats.getTotalRxBytes.
	 */
	public static long getInitialRXBytes() {
		return initialRXBytes;
	}

	public static void setInitialRXBytes(long initialRXBytes) {
		TNAT_INTERNAL_Globals.initialRXBytes = initialRXBytes;
	}

	/**
	 * @return the phoneListener
	 */
	public static TU_PhoneStateListener getPhoneListener() {
		// A listener instance exists from class load, so this is non-null unless setPhoneListener
		// was given null.
		return phoneListener;
	}

	/**
	 * @param pListener
	 *            the phoneListener to set
	 */
	public static void setPhoneListener(TU_PhoneStateListener pListener) {
		TNAT_INTERNAL_Globals.phoneListener = pListener;
	}

	/**
	 * connectionContainer keeps track of the connections used.
	 */
	private static TNAT_INTERNAL_Connection_Result_Container connectionContainer = new TNAT_INTERNAL_Connection_Result_Container();

	/**
	 * @return the connectionContainer
	 */
	protected static TNAT_INTERNAL_Connection_Result_Container getConnectionContainer() {
		// This starts as a container created at class load. Readers that fetch it after a
		// replacement no longer see what the old one held.
		return connectionContainer;
	}

	/**
	 * @param connContainer
	 *            the connectionContainer to set
	 */
	protected static void setConnectionContainer(TNAT_INTERNAL_Connection_Result_Container connContainer) {
		connectionContainer = connContainer;
	}

	/**
	 * holds the current cell ID (used for changes in connections and cell) for the TNAT SDK. 0 is
	 * the initial value.
	 */
	private static int CID = 0;

	/**
	 * getter for the CID. Used in determining changes
	 */
	protected static int getCID() {
		// The initial value is 0, so the first real cell ID seen differs from it and counts as a
		// change.
		return CID;
	}

	/**
	 * setter for the CID. Used in determining changes
	 */
	protected static void setCID(int cID) {
		CID = cID;
	}

	/**
	 * This holds the last know BSSID. Used for changes in the WIFI AP.
	 */
	private static String BSSID = "";

	/**
	 * returns the BSSID
	 */
	protected static String getBSSID() {
		// This starts empty, so the first access point seen counts as a change of BSSID.
		return BSSID;
	}

	/**
	 * sets the BSSID
	 */
	protected static void setBSSID(String bSSID) {
		BSSID = bSSID;
	}

	/**
	 * This holds the currentState the NAT SDK believes it is in. Used for state changes.
	 */
	private static TUConnectivityState currentState = TUConnectivityState.Unknown;

	/**
	 * gets the current state
	 */
	protected static TUConnectivityState getCurrentState() {
		// This stays TUConnectivityState.Unknown until the first state is recorded.
		return currentState;
	}

	/**
	 * sets the current state
	 */
	protected static void setCurrentState(TUConnectivityState currState) {
		currentState = currState;
	}

	/**
	 * @return the wifireceiver
	 */
	protected static BroadcastReceiver getWifireceiver() {
		// This is always the same final instance, built at class load with that moment's
		// System.currentTimeMillis(), so register and unregister calls refer to one receiver.
		return wifireceiver;
	}

	/**
	 * This is the timer that runs the network tests
	 */
	private static Timer networkTestTimer = new Timer();

	/**
	 * A java.util.Timer cannot schedule tasks once it has been cancelled, so after cancel a new
	 * Timer must be passed to setNetworkTestTimer.
	 */
	protected static Timer getNetworkTestTimer() {
		return networkTestTimer;
	}

	protected static void setNetworkTestTimer(Timer eTimer) {
		networkTestTimer = eTimer;
	}

	/**
	 * This is the timer that runs the export process
	 */
	private static Timer exportTimer = new Timer();

	/**
	 * The same rule as the network test timer applies: replace it after cancelling.
	 */
	protected static Timer getExportTimer() {
		return exportTimer;
	}

	protected static void setExportTimer(Timer eTimer) {
		exportTimer = eTimer;
	}

	/**
	 * This is the time in between the next scheduled exports (IN milliseconds)
	 */
	private static long exportTimerInterval = (1000 * 60 * 30); // 30 minutes

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms. There is no setter, so the interval stays fixed for the life
	 * of the process.
	 */
	public static long getExportTimerInterval() {
		return exportTimerInterval;
	}

	/**
	 * @return the configuration
	 */
	protected static TNAT_SDK_ConfigurationContainer getConfiguration() {
		return configuration;
	}

	/**
	 * @param config
	 *            the configuration to set
	 */
	protected static void setConfiguration(TNAT_SDK_ConfigurationContainer config) {
		configuration = config;
	}

	/**
	 * setter for thisContext
	 */
	protected static void setContext(Context thisCont) {
		// Whatever Context is stored here stays referenced for the life of the process.
		thisContext = thisCont;
	}

	/**
	 * getter for thisContext
	 */
	protected static Context getContext() {
		return thisContext;
	}

	/**
	 * setter for telephonyManager
	 */
	protected static void setTelephonyManager(TelephonyManager telephonyManager) {
		TNAT_INTERNAL_Globals.telephonyManager = telephonyManager;
	}

	/**
	 * getter for telephonyManager
	 */
	protected static TelephonyManager getTelephonyManager() {
		// This is null until setTelephonyManager is called.
		return telephonyManager;
	}

	/**
	 * getter for locListener
	 */
	protected static TUGooglePlayLocationServices getLocListener() {
		return locListener;
	}

	/**
	 * setter for locListener
	 */
	protected static void setLocListener(TUGooglePlayLocationServices locList) {
		locListener = locList;
	}

	/**
	 * setter for isRunning
	 */
	protected static void setRunning(boolean isRunning) {
		TNAT_INTERNAL_Globals.isRunning = isRunning;
	}

	/**
	 * getter for isRunning
	 */
	protected static boolean isRunning() {
		return isRunning;
	}

	/**
	 * This dbInstance holds the instance of the SQLite NAT Database
	 */
	private static SQLiteDatabase dbInstance;

	/**
	 * This wifiManager holds the WifiManager instance
	 */
	private static WifiManager wifiManager;

	/**
	 * getter for dbInstance
	 */
	protected static SQLiteDatabase getDbInstance() {
		// This is null until setDbInstance is called.
		return dbInstance;
	}

	/**
	 * setter for dbInstance
	 */
	protected static void setDbInstance(SQLiteDatabase db) {
		dbInstance = db;
	}

	/**
	 * getter for wifiManager
	 */
	protected static WifiManager getWifiManager() {
		return wifiManager;
	}

	/**
	 * setter for wifiManager
	 */
	protected static void setWifiManager(WifiManager wifi) {
		wifiManager = wifi;
	}

	/**
	 * getter for the NATDB
	 */
	protected static TNAT_DB_Helper getDbHelper() {
		return dbHelper;
	}

	/**
	 * setter for the NATDB
	 */
	protected static void setDbHelper(TNAT_DB_Helper db) {
		dbHelper = db;
	}

	/**
	 * getter for deviceID
	 */
	protected static String getDeviceID() {
		return deviceID;
	}

	/**
	 * setter for deviceID
	 */
	protected static void setDeviceIdentifier(String uniqueID) {
		// This pairs with getDeviceID. The ID is an empty string until it is set.
		deviceID = uniqueID;
		return;
	}

	/**
	 * Holds a flag for if an IP address is being obtained.
	 */
	private static boolean isIPObtaining = false;

	/**
	 * getter for the IP obtaining flag
	 */
	protected static boolean getisIPObtaining() {
		return isIPObtaining;
	}

	/**
	 * setter for the IP obtaining flag
	 */
	protected static void setisIPObtaining(boolean ipObtaining) {
		isIPObtaining = ipObtaining;
	}

	/**
	 * The time it took for a connection to begin authenticating
	 */
	private static long AuthenticationObtainingTime = TUException.getDefaultErrorCode();

	/**
	 * setter for the amount of time it took for a connection to actually begin authenticating
	 */
	protected static void setObtainingAuthenticationTime(long milliTime) {
		// Every timing field in this class starts at TUException.getDefaultErrorCode(), so a read
		// before any measurement returns that code instead of a duration.
		AuthenticationObtainingTime = milliTime;
	}

	/**
	 * getter for the amount of time it took to begin authentication
	 */
	protected static long getObtainingAuthenticationTime() {
		return AuthenticationObtainingTime;
	}

	/**
	 * This ConnectingTime is used to hold the amount of time it took to perform the connection
	 * handshake.
	 */
	private static long ConnectingTime = TUException.getDefaultErrorCode();

	/**
	 * setter for the ConnectingTime
	 */
	protected static void setConnectingTime(long conn_time) {
		ConnectingTime = conn_time;
	}

	/**
	 * getter for the ConnectingTime
	 */
	protected static long getConnectingTime() {
		return ConnectingTime;
	}

	/**
	 * The AuthenticationTime holds the time it took to perform the authentication process.
	 */
	private static long AuthenticationTime = TUException.getDefaultErrorCode();

	/**
	 * setter for the AuthenticationTime
	 */
	protected static void setAuthenticationTime(long auth_time) {
		AuthenticationTime = auth_time;
	}

	/**
	 * getter for the AuthenticationTime
	 */
	protected static long getAuthenticationTime() {
		return AuthenticationTime;
	}

	/**
	 * Holds the DHCPResponseTime amount of time it took the phone to receive an IP address from
	 * DHCP.
	 */
	private static long DHCPResponseTime = TUException.getDefaultErrorCode();

	/**
	 * setter for the DHCPResponseTime
	 */
	protected static void setDHCPResponseTime(long ip_time) {
		DHCPResponseTime = ip_time;
	}

	/**
	 * getter for the DHCPResponseTime
	 */
	protected static long getDHCPResponseTime() {
		return DHCPResponseTime;
	}

	/**
	 * This flag holds if the NAT SDK is in the authentication state
	 */
	private static boolean inAuthState = false;

	/**
	 * setter for the inAuthState flag
	 */
	protected static void setInAuthState(boolean authState) {
		inAuthState = authState;
	}

	/**
	 * getter for the inAuthState flag
	 */
	protected static boolean getInAuthState() {
		return inAuthState;
	}

	/**
	 * This is the time it took to read a valid IP address for a connection.
	 */
	private static long obtainingIPTime = TUException.getDefaultErrorCode();

	/**
	 * getter for the obtaining IP time.
	 */
	protected static long getObtainingIPTime() {
		return obtainingIPTime;
	}

	/**
	 * setter for the obtaining IP time
	 */
	protected static void setObtainingIPTime(long obtainIPTime) {
		obtainingIPTime = obtainIPTime;
	}

	/**
	 * This is a flag to tell if the TNAT SDK has been initialized
	 */
	private static boolean isInitialized = false;

	/**
	 * This setter sets up if the TNAT SDK has been initialized
	 */
	protected static void setisInitialized(boolean isInit) {
		isInitialized = isInit;
	}

	/**
	 * getter for the isInitialized flag
	 */
	protected static boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * A setter for the deployment token
	 */
	protected static void setDeploymentToken(String deploymentToken) {
		deployToken = deploymentToken;
	}

	/**
	 * A getter for the deployment token
	 */
	protected static String getDeploymentToken() {
		// This is an empty string until setDeploymentToken is called.
		return deployToken;
	}

	/**
	 * Setter for the TUDButilityclass
	 * 
	 * @param tudbUtilityFunctions
	 */
	protected static void setDBUtilities(TUDBUtilityFunctions tudbUtilityFunctions) {
		dbUtilityClass = tudbUtilityFunctions;
	}

	/**
	 * getter for the TUDButilityClass
	 */
	protected static TUDBUtilityFunctions getDBUtilities() {
		// This defaults to an instance created at class load.
		return dbUtilityClass;
	}

	protected static boolean isRegistered() {
		return isRegistered;
	}

	protected static void registerSDK(boolean reg) {
		isRegistered = reg;
	}

	/**
	 * This sets the reference to the Application Object
	 * 
	 * @param natApp
	 */
	public static void setApplicationReference(Application natApp) {
		natApplication = natApp;
	}

	/**
	 * This gets the reference to the Application Object
	 */
	public static Application getApplicationReference() {
		// This is null until setApplicationReference is called.
		return natApplication;
	}

	private static boolean isRunningServiceIntegration = true;

	/**
	 * This defaults to true until it is set otherwise.
	 */
	public static boolean isRunningServiceIntegration() {
		return isRunningServiceIntegration;
	}

	public static void setRunningServiceIntegration(boolean isRunningServiceIntegration) {
		TNAT_INTERNAL_Globals.isRunningServiceIntegration = isRunningServiceIntegration;
	}

	/**
	 * These initializers run last among this class's static fields, so code reached from an
	 * earlier field initializer would see 0 here. Both baselines are read once, when the class
	 * first loads.
	 */
	private static long initialTXBytes = TrafficStats.getTotalTxBytes();
	private static long initialRXBytes = TrafficStats.getTotalRxBytes();
}
