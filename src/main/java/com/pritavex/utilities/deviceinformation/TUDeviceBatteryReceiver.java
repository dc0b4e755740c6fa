package com.pritavex.utilities.deviceinformation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;

/**
 * The Class TUDeviceBatteryReceiver.
 */
public class TUDeviceBatteryReceiver {

    /**
     * Guards against registering batteryReceiver twice. It is shared by every caller, since the
     * flag and the receiver are both static.
     */
    private static boolean isBatteryReceiverAlreadyRegistered = false;

    /**
     * The Constant BATTERY_LEVEL.
     */
    public static final String BATTERY_LEVEL = "BATTERY_LEVEL";

    /**
     * The Constant BATTERY_STATE.
     */
    public static final String BATTERY_STATE = "BATTERY_STATE";

    // create a BatteryReceiver to issue the battery callback to the callback notifying us of changes in the state of
    // the battery
    static BatteryReceiver batteryReceiver = new BatteryReceiver();

    /**
     * Sets up the device battery receiver.
     *
     * @param context
     *            the context
     */
    public static void setUpDeviceBatteryReceiver(final Context context) {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to onReceive at once, not only on the next change.
        if (!isBatteryReceiverAlreadyRegistered) {
            IntentFilter intentFilterBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, intentFilterBattery);
            isBatteryReceiverAlreadyRegistered = true;
        }
    }

    /**
     * Removes the device battery receiver.
     *
     * @param context
     *            the context
     */
    public static void removeDeviceBatteryReceiver(Context context) {
        // Check that the receiver is registered
        try {
            // The flag is cleared only after unregisterReceiver returns; if that call throws, the
            // flag stays set.
            if (isBatteryReceiverAlreadyRegistered) {
                context.unregisterReceiver(batteryReceiver);
                isBatteryReceiverAlreadyRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to get TRUE if the battery receiver is already registered.
     *
     * @return true, if successful
     */
    public static boolean getIsBatterReceiverRegistered() {
        return isBatteryReceiverAlreadyRegistered;
    }

    /**
     * Returns a bundle with the Keys - BATTERY_LEVEL, BATTERY_STATE.
     *
     * @param context            Pass the context.
     */
    public static Bundle getDeviceBattery(Context context) {
        Bundle mBundle = new Bundle();

        // A fraction, not a percent: level 45 on scale 100 gives 0.45. It stays -1.0 until the
        // first broadcast arrives.
        mBundle.putDouble(BATTERY_LEVEL, batteryReceiver.batteryPercent);

        // TUDeviceBatteryState numbers differ from BatteryManager's (charging is 2 there and 4
        // here), so each status is remapped. Any other value, such as the -1 before a broadcast,
        // is stored unchanged.
        int batteryState = batteryReceiver.status;
        if (batteryState == BatteryManager.BATTERY_STATUS_UNKNOWN) {
            batteryState = TUDeviceBatteryState.TUDeviceBatteryStateUnknown.getValue();
        } else if (batteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
            batteryState = TUDeviceBatteryState.TUDeviceBatteryStateCharging.getValue();
        } else if (batteryState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            batteryState = TUDeviceBatteryState.TUDeviceBatteryStateDischarging.getValue();
        } else if (batteryState == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            batteryState = TUDeviceBatteryState.TUDeviceBatteryStateNotCharging.getValue();
        } else if (batteryState == BatteryManager.BATTERY_STATUS_FULL) {
            batteryState = TUDeviceBatteryState.TUDeviceBatteryStateFull.getValue();
        }

        mBundle.putLong(BATTERY_STATE, batteryState);

        return mBundle;
    }

    /**
     * The Class BatteryReceiver invokes the battery receiver callback, when the state of the battery changes.
     */
    private static class BatteryReceiver extends BroadcastReceiver {

        /**
         * These are static, so they hold the last values seen by any BatteryReceiver instance.
         */
        public static int scale = -1;
        public static int level = -1;
        public static int voltage = -1;
        public static int temperature = -1;
        public int status = -1;
        public double batteryPercent = -1.0;

        @Override
        public void onReceive(Context context, Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, TUException.getDefaultErrorCode());
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, TUException.getDefaultErrorCode());
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, TUException.getDefaultErrorCode());
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, TUException.getDefaultErrorCode());

            // When the intent carries no status, the error code is stored and later passes through
            // getDeviceBattery unmapped.
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, TUException.getDefaultErrorCode());
            batteryPercent = (float) level / scale;

            Intent callbackIntent = new Intent();
            callbackIntent.setAction(TUSDKCallbacks.getBatteryLevelChanged_Action());
            callbackIntent.putExtra(TUSDKCallbacks.getBatteryLevelChanged_Extra(), batteryPercent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(callbackIntent);
        }

    }
}
