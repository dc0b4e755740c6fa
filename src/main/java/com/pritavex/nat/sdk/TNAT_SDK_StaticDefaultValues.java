package com.pritavex.nat.sdk;

import java.util.ArrayList;

/**
 * Used to store all of the settable value defaults.
 */
class TNAT_SDK_StaticDefaultValues {
    // Broadcast Actions
    private static final String NAT_INITIALIZATION_COMPLETE = "TNAT: INITIALIZATION_COMPLETE";
    /**
     * Name of the success extra that goes with the initialization-complete broadcast.
     */
    private static final String NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA = "TNAT: INITIALIZATION_SUCCESS";
    private static final String NAT_TP_ACTION = "TNAT: QoSTP_Action";
    private static final String NEW_DSC_PROCESSED_ACTION = "TNAT: DES_PROCESSED_Action";

    // Multiplier to prevent from storing too much data
    private static final double multiplierForDataExportBuffer = 0.9;

    // File size limits in bytes
    public static final long softFileLimit = 5242880L;
    /**
     * The soft limit 5242880 is 5 × 1024 × 1024 (5 MiB), and this hard limit 8388608 is 8 MiB, so
     * the soft limit stays below the hard one.
     */
    public static final long hardFileLimit = 8388608L;
    // Monthly cellular data quota in bytes
    public static final long mobileMonthlyQuota = 3000000000L;

    // Client Settable Defaults
    // Enable or Disable Passive Measurements
    public static boolean enablePassiveMode = true;
    // Enable or Disable Automatic Test on CONNECTIVITY change
    public static final boolean enableQoSTestOnConnectivityChange = true;
    // Enable or Disable Automatic Test on LOCATION change
    public static boolean enableQoSTestOnLocationChange = true;
    // Enable or Disable exporting data over Cellular and/or Wifi
    public static boolean exportOnCellular = true;
    /**
     * Fields that are not final are shared process-wide, so a change made anywhere is seen by
     * every later reader.
     */
    public static boolean exportOnWifi = true;
    // Determines whether timer should be enabled.
    public static final boolean exportTimerEnabled = true;
    // Value of the export timer in minutes
    public static final int exportFrequency = 1440;
    // Minimum time that must pass before a new test may be requested
    public static final int minimumServerResponseTestFrequency = 30;
    /**
     * The minimum frequencies sit below the matching periodic frequencies further down: 30 against
     * 60, and 120 against 300.
     */
    public static final int minimumPeriodicThroughputFrequency = 120;
    public static final int minimumPeriodicExportTimerFrequency = 0;
    // Frequency at which test to server will be run
    public static final int periodicServerResponseTestFrequency = 60;
    public static final int periodicThroughputTestFrequency = 300;
    // Frequency at which data collection changes location resolution
    public static final int locationUpdateTime = 20;
    public static final int locationUpdateDistance = 30;
    // Minimum time required between potential location measurements
    public static final int minimumLocationTime = 10;
    // Minimum distance required between recorded locations
    public static final int minimumLocationDistance = 5;
    // Priority used when requesting location updates
    public static final TNAT_SDK.TTNATLocationRequestType locationType =
            TNAT_SDK.TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    // Flag to store whether enabling the dynamic configuration functionality
    public static boolean dynamicConfigurationEnabled = true;
    // Flag to store whether enabling the application data usage functionality
    public static boolean enableCollectingApplicationDataUsage = false;
    // Determines whether the SDK should auto Update itself
    public static boolean shouldAutoUpdate = false;
    /**
     * Zero fits with auto update being off by default.
     */
    public static long shouldAutoUpdateFreq = 0;
    // Determines whether throughput tests will be enabled over cellular
    public static final boolean enableThroughputTestOverCellular = false;
    // Determines whether server response tests will be enabled over cellular
    public static final boolean enableServerResponseTestOverCellular = true;
    // Determines whether test are periodically run
    public static final boolean enablePeriodicThroughputTest = true;
    public static final boolean enablePeriodicServerResponseTest = true;
    // Flag to store if the SDK should collect wifi scans or not.
    public static final boolean enableCollectingWifiScans = false;
    // SDK logging
    public static Boolean exportLogsWithData = false; // By default will not
    // export Logs with Data
    // SDK Frequency Gating
    public static long minPassiveTestDeltaInSeconds = 0;
    /**
     * All three gating deltas default to zero, in seconds as their names say.
     */
    public static long minResponseTestDeltaInSeconds = 0;
    public static long minThroughputTestDeltaInSeconds = 0;
    // Location Filter
    public static ArrayList<Double[]> locationFilter = new ArrayList<Double[]>();
    // TestTypes to allow
    public static ArrayList<String> networkTestFilter = new ArrayList<String>();

    /**
     * Scales a size down by 10%. For example, 1000 bytes becomes 900.
     */
    public static double getMultiplierForDataExportBuffer() {
        return multiplierForDataExportBuffer;
    }

    public static String getNatInitializationComplete_SuccessExtra() {
        return NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA;
    }

    public static String getNatInitializationComplete() {
        return NAT_INITIALIZATION_COMPLETE;
    }

    public static String getNAT_TP_ACTION() {
        return NAT_TP_ACTION;
    }

    public static String getNewDscProcessedAction() {
        return NEW_DSC_PROCESSED_ACTION;
    }
}
