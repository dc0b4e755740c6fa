package com.pritavex.qos.sdk;

import android.content.Context;

/**
 * Entry points to initialize and uninitialize the QoS SDK.
 */
class QosSdk {

    /**
     * Initialize the mainActivity Context.
     *
     * @param mainActivityContext The Context of the activity that starts using the SDK.
     */
    protected static void initialize(Context mainActivityContext, String deploymentKey) {
        // runLatencyTest reads this Context through QosConstants to look up the stored server
        // address.
        QosConstants.setContext(mainActivityContext);
        QosConstants.setInitialized(true);
    }

    /**
     * Get if the SDK was properly initialized.
     *
     * @return The initialized variable boolean value.
     */
    protected static boolean isInitialized() {
        return QosConstants.isInitialized();
    }

    /**
     * Resets the SDK_initialized variable.
     * Use {@link #initialize(Context, String)} to set as initialized.
     */
    public static void unInitializeSDK() {
        // Only the flag is cleared; the stored Context stays set.
        QosConstants.setInitialized(false);
    }
}
