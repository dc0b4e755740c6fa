package com.pritavex.utilities.logger;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Centralized interface for creating and managing {@link TULogger} objects
 */
public final class TULog {

    private static final String TAG = "TULog";

    /**
     * One logger per SDK reporting name. The first registration for a name is kept, and this class
     * never removes entries.
     */
    private static final Map<String, TULogger> theLoggers = new HashMap<>();

    private TULog() {

    }

    /**
     * Initializes a new {@link TULogger} with the given {@link TULoggerConfig} or returns the TULogger
     * previously registered under the same SDK reporting name (if it exists).
     *
     * @param initWith The {@link TULoggerConfig} to use to create a {@link TULogger}.
     * @return an instance of {@link TULogger} configured according to the provided {@link TULoggerConfig}, or null
     * if the config or its SDK reporting name is null or empty.
     */
    public static TULogger init(TULoggerConfig initWith) {
        TULogger result = null;
        if (initWith != null &&
                initWith.getSdkReportingName() != null &&
                !initWith.getSdkReportingName().isEmpty()) {

            String repName = initWith.getSdkReportingName();
            // A repeated init with the same name returns the existing logger and ignores the new
            // configuration, even if that configuration differs.
            if (theLoggers.containsKey(repName)) {
                Log.w(TAG, "TULogger for " + repName + " already initialized.  NOT re-initializing.  " +
                        "Returning existing TULogger reference.");
            } else {
                TULogger newLogger = new TULoggerImpl(initWith);
                theLoggers.put(repName, newLogger);
            }

            // Both branches read back through the map, so callers always get the registered
            // instance.
            result = getLogger(repName);
        }
        return result;
    }

    /**
     * Gets a {@link TULogger} that was previously initialized with the specified SDK reporting name.
     *
     * @param sdkReportingName The reporting name of the requested logger.
     * @return the {@link TULogger} associated with the provided reporting name.  null if no {@link TULogger} object
     * exists for that key.
     */
    public static TULogger getLogger(String sdkReportingName) {
        TULogger result = null;
        // Null or empty names return null without a map lookup.
        if (sdkReportingName != null && !sdkReportingName.isEmpty()) {
            result = theLoggers.get(sdkReportingName);
        }
        return result;
    }
}
