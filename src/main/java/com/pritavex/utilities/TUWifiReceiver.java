package com.pritavex.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TUWifiReceiver{
    private static List<ScanResult> results;
    final private static int timeThreshold = 10000;
    private static boolean sendWifiUpdates = false;
    private static long Lastscan = 0;

    public TUWifiReceiver(long InitialScanTime){
        Lastscan = InitialScanTime;
    }

    private static BroadcastReceiver WifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            long newTime = System.currentTimeMillis();
            //this ensures that in the instance as when we turn on the receiver, we only broadcast information
            //every x millisecond, specified in timeThreshold.
            if ((newTime - Lastscan) >= timeThreshold) {
                Lastscan = newTime;
                WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                try {
                    results = wifiManager.getScanResults();
                    if (results.size() != 0 && sendWifiUpdates) {
                        broadcastNewWifiResults(c);
                    }
                } catch (Exception e) {
                    String s = "Error Message: " + e.getMessage() + " Cause: " + e.getCause();
                    Log.w("TUWifiReceiver", s);
                }
            }
        }
    };

    public void setWifiReceiver(Context luContext){
        // set up a broadcaster
        IntentFilter WifiScanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        luContext.registerReceiver(WifiChangeReceiver, WifiScanFilter);
        // scan for new Wifi.
        WifiManager wifiMan = (WifiManager) luContext.getSystemService(Context.WIFI_SERVICE);
        wifiMan.startScan();
    }

    public void releaseWifiReceiver(Context luContext){
        luContext.unregisterReceiver(WifiChangeReceiver);
    }

    public List<ScanResult> getSystemLastScanResults(Context cont) {
        WifiManager wifi = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results;
        List<ScanResult> returnList;
        // (note this may return null values) so to prevent this is sets the end results to an empty array
        results = wifi.getScanResults();
        if (results == null) {
            returnList = new ArrayList<ScanResult>();
        } else {
            returnList = sortScanResults(results);
        }
        return returnList;
    }

    public List<ScanResult> getMeasuredLastScanResults(Context cont) {
        if (results == null) {
            WifiManager wifi = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> result;
            result = wifi.getScanResults();
            if (result == null) {
                results = new ArrayList<ScanResult>();
            } else {
                results = result;
            }
        }
        return results;
    }

    /**
     * this method sorts the wifi values based off of their signal strength. Performs a simple bubble sorting algorithm
     * linearly moving the lowest values with in the list itself till the list is sorted from highest signal strength to lowest.
     * @param scanResults The read in list of wifi values.
     * @return The sorted list
     */
    private List<ScanResult> sortScanResults(List<ScanResult> scanResults) {
        boolean swappedOnPrevRun = true;
        while (swappedOnPrevRun) {
            swappedOnPrevRun = false;
            for (int i = 0; i < scanResults.size() - 1; i++) {
                if (scanResults.get(i).level < scanResults.get(i + 1).level) {
                    swappedOnPrevRun = true;
                    ScanResult temp = scanResults.get(i);
                    scanResults.set(i, scanResults.get(i + 1));
                    scanResults.set(i + 1, temp);
                }
            }
        }
        return scanResults;
    }

    /**
     * When An intent is received broadcast it out to the system. This gets called each time that the "scan result"
     * action is detected within the broadcast receiver.
     * @param context A useable context To broadcast the WiFi update
     */
    private static void broadcastNewWifiResults(Context context) {
        Intent WifiUpdateChange = new Intent();
        WifiUpdateChange.setAction(TUSDKCallbacks.getVisibleWifiApsChanged_Action());
        LocalBroadcastManager.getInstance(context).sendBroadcast(WifiUpdateChange);
    }

    public void setWifiUpdating(boolean turnOnWifiUpdateReporting){
        sendWifiUpdates = turnOnWifiUpdateReporting;
    }
}
