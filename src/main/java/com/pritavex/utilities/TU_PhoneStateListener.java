package com.pritavex.utilities;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class TU_PhoneStateListener extends PhoneStateListener {

    private static SignalStrength signal = null;
    private static String serviceOperator = "";
    private static TelephonyManager telephonyManager = null;

    @Override
    public void onSignalStrengthsChanged(SignalStrength sigStr) {
        super.onSignalStrengthsChanged(sigStr);
        setCellularSignalStrength(sigStr);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        if (serviceState != null) {
            setCellularServiceProvider(serviceState.getOperatorAlphaLong());
        }
    }

    public static SignalStrength getCellularSignalStrength() {
        return signal;
    }

    public static String getCellularServiceProvider(){
        return serviceOperator;
    }

    private static void setCellularSignalStrength(SignalStrength str) {
        signal = str;
    }

    private static void setCellularServiceProvider(String provider){
        serviceOperator = provider;
    }

    public static TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    private static void setTelephonyManager(TelephonyManager teleManager) {
        telephonyManager = teleManager;
    }

    public void startUpTelephoneManager() {
        // each listen call replaces the listener's event mask, so both events go in one call
        getTelephonyManager().listen(this, LISTEN_SIGNAL_STRENGTHS | LISTEN_SERVICE_STATE);
    }

    public void stopTelephoneManager() {
        getTelephonyManager().listen(this, LISTEN_NONE);
    }

    public static void enableTelephonyManager(Context cont) {
        if (getTelephonyManager() == null) {
            setTelephonyManager((TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE));
        }
    }
}
