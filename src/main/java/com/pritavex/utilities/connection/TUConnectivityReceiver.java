/*
 * Listens for system Wi-Fi network, supplicant and connectivity broadcasts, keeps static state
 * about the current connection, and rebroadcasts connectivity changes locally. Connectivity
 * actions go through checkConnectivityState. It compares the new state with the stored one and
 * sends a local broadcast only on a change of network kind, access point or cell. Supplicant and
 * network-state events feed changeState and checkState, which record millisecond timestamps of the
 * connecting, authenticating and IP-obtaining phases. They derive the authentication and DHCP
 * response times returned by the two getters. All this state is static and shared by every caller.
 */
package com.pritavex.utilities.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;

public class TUConnectivityReceiver {

	/**
	 * Set at the first OBTAINING_IPADDR supplicant state so authentication time is measured once
	 * per connection; only resetConnectivityGlobals clears it.
	 */
	private static boolean isIPObtaining = false;
	/**
	 * True while AUTHENTICATING repeats, so only the first occurrence sets the authentication
	 * start time.
	 */
	private static boolean inAuthState = false;
	/**
	 * Millisecond phase timestamps, or the default error code when that phase has not been seen
	 * since the last reset; the derived durations use the same code for "not measured".
	 */
	private static long sConnectingTime = TUException.getDefaultErrorCode();
	private static long sAuthenticationObtainingTime = TUException.getDefaultErrorCode();
	private static long sObtainingIPTime = TUException.getDefaultErrorCode();
	private static long sAuthenticationTime = TUException.getDefaultErrorCode();
	private static long sDHCPResponseTime = TUException.getDefaultErrorCode();
	/**
	 * Access point and cell id of the last broadcast state; a change in either while staying on
	 * the same kind of network triggers a new broadcast.
	 */
	private static String sBSSID = "";
	private static int sCID = 0;
	/**
	 * Starts as Unknown so that the first connectivity check records whatever state it finds.
	 */
	private static TUConnectivityState currentState = TUConnectivityState.Unknown;
	
	
	private static boolean ConnectReceiverRegistered = false;

	/**
	* This method registers the ConnectivityChangeReceiver for wifi, supplicant
	* and connectivity change broadcasts.
	*/
	public static void setUpConnectivityReceiver(Context cont) {

		IntentFilter ConnectedFilter = new IntentFilter();
		ConnectedFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		ConnectedFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		ConnectedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The flag lets removeConnectivityReceiver skip unregistering, because the platform throws
		// for a receiver that is not registered.
		cont.registerReceiver(ConnectivityChangeReceiver, ConnectedFilter);
		ConnectReceiverRegistered = true;
	} 

	/**
	* When this method is called, it unregisters the Connectivity Change Receiver
	* if it is currently registered.
	*/
	public static void removeConnectivityReceiver(Context cont) {	
		if(ConnectReceiverRegistered) {
			cont.unregisterReceiver(ConnectivityChangeReceiver);
			ConnectReceiverRegistered = false;
		}
	}

	private static BroadcastReceiver ConnectivityChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		NetworkInfo.DetailedState state;
		//get timestamp here
		long timeInSeconds = System.currentTimeMillis() / 1000;
		try
		{
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
			{
				// With no connectivity at all, the DHCP timing is skipped and only the state check
				// runs.
				if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)){
					TUConnectivityReceiver.checkConnectivityState(context,timeInSeconds);
				}
				else {
					
					// On Wi-Fi after a first state is known, DHCP time runs from the IP-obtaining
					// moment if one was recorded, else from the connect moment, and the connect
					// moment is then moved to now. Example: IP obtaining at 10000 ms and this
					// event at 10450 ms give 450.
					if(TUConnectionInformation.isOnWifi(context) && currentState != TUConnectivityState.Unknown) {
						long currentTime = System.currentTimeMillis();
						//only if this already occurred
						if (sObtainingIPTime != TUException.getDefaultErrorCode()) {
							sDHCPResponseTime = currentTime - sObtainingIPTime;
						} 
						//or this
						else if (sConnectingTime != TUException.getDefaultErrorCode()) {
							sDHCPResponseTime = currentTime - sConnectingTime;
						} 
						//or else
						else {
							sDHCPResponseTime = TUException.getDefaultErrorCode();
						}
						//last thing to happen, set outgoing var to this time
						sConnectingTime = currentTime; 
					} else {
						// A connection that is not Wi-Fi, or an event that comes before any state
						// is known, reports zero for both durations.
						sDHCPResponseTime = 0;
						sAuthenticationTime = 0;
					}
					TUConnectivityReceiver.checkConnectivityState(context,timeInSeconds);
				}
			}
			else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
			{
				// The raw supplicant state is passed along with the derived detailed state because
				// CONNECTING only counts when the supplicant is ASSOCIATED.
				SupplicantState suppState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				state = WifiInfo.getDetailedStateOf(suppState);
				changeState(state, suppState, context);
			}
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State ns =  info.getState();
				checkState(ns, context);										
			}
		}

		catch (Exception e) {
			Log.w("ConnChangeReceiver",e.getMessage());
		}
	}};

	// Check the connectivity state and broadcast it if it changed since the last check
	private static void checkConnectivityState(Context cont, long timestamp) {

		String msg = "Started";
		Log.w("checkConnectivityState", "CheckUserConnectedToWifi " + msg);
		try {

			TUConnectivityState ConnState = TUConnectionInformation.getConnectivityState(cont);
			TUConnectivityState oldState = currentState;

			// On the first check, the state is stored and broadcast unless it is None, so no None
			// broadcast is sent at startup.
			if(oldState== TUConnectivityState.Unknown) {
				currentState = ConnState;			

				if(ConnState != TUConnectivityState.None) {
					broadcastConnectivityChange(cont, ConnState, timestamp);
					TUConnectionInformation.updatePublicIpAddress(cont);
				}	
			} else {
				switch(ConnState) {
					case Wifi:
					case WifiRoaming:
						// Broadcasts when arriving on Wi-Fi from another kind of network, or when
						// the BSSID differs from the stored one. TextUtils.equals treats two nulls
						// as equal, so a null BSSID on both checks counts as no change.
						WifiManager wiFiManager = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
						WifiInfo WiFiInfo = wiFiManager.getConnectionInfo();

						// Note: BSSID can return null in the SDK
						String ConnectedBSSID = WiFiInfo.getBSSID(); 

						// Only broadcast when moving to wifi or to a different access point
						if((oldState != TUConnectivityState.Wifi && oldState != TUConnectivityState.WifiRoaming) || !TextUtils.equals(sBSSID, ConnectedBSSID)) {		
							currentState = ConnState;
							sBSSID = ConnectedBSSID;
							// The stored cell id is cleared because the connection is now on
							// Wi-Fi.
							sCID =0;

							broadcastConnectivityChange(cont, ConnState,timestamp);
							TUConnectionInformation.updatePublicIpAddress(cont);

						}
						break;

					case Mobile:
					case MobileRoaming:
						// Broadcasts when arriving on mobile from another kind of network, or when
						// the cell id differs from the stored one.
						int ConnectedCID = TUConnectionInformation.getDeviceCellId(cont); 

						// Only broadcast when moving to mobile or to a different cell
						if((oldState != TUConnectivityState.Mobile && oldState != TUConnectivityState.MobileRoaming) || sCID != ConnectedCID ) {
							currentState = ConnState;
							sCID = ConnectedCID;
							sBSSID = ""; // Note could store LAC, PLMN, PSC, MCC, MNC,  

							broadcastConnectivityChange(cont, ConnState,timestamp);
							TUConnectionInformation.updatePublicIpAddress(cont);
						}
						break;

					default:
						// Any other state is broadcast as None, once; repeated checks while
						// already None send nothing.
						if(oldState != TUConnectivityState.None) {
							currentState = ConnState;
							sCID = 0; 
							sBSSID = "";
							broadcastConnectivityChange(cont, TUConnectivityState.None, timestamp);
							TUConnectionInformation.updatePublicIpAddress(cont);
						}
						break;
				}
			}
		} catch (Exception e) {
			msg = "broadCastActiveScanInfo Error Message: " + e.getMessage() + " Cause: " + e.getCause(); 
			Log.w("checkConnectivityState", msg);
		}

	}

	protected static void changeState(NetworkInfo.DetailedState state, SupplicantState stat, Context context) {
		if (state == NetworkInfo.DetailedState.SCANNING) {
			Log.w("Supplicant", "SCANNING: " + System.currentTimeMillis());
		} else if (state == NetworkInfo.DetailedState.CONNECTING && stat ==SupplicantState.ASSOCIATED) {
			resetConnectivityGlobals();
			sConnectingTime = System.currentTimeMillis();
			inAuthState = false;
			Log.w("Supplicant", "CONNECTING: " + System.currentTimeMillis());
		} else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {		
			if (!inAuthState){
				//Status changes to AUTHENTICATING several times, take time at first occurrence
				sAuthenticationObtainingTime = System.currentTimeMillis();
				inAuthState = true;
			}
			Log.w("Supplicant", "AUTHENTICATING: " + System.currentTimeMillis());
		} else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {	
			inAuthState = false;
			// Authentication time runs from the first AUTHENTICATING moment, else from the connect
			// moment. Example: authenticating at 5000 ms and obtaining an IP at 5300 ms give 300.
			if (!isIPObtaining) {		
				isIPObtaining = true;
				long obtainingIP = System.currentTimeMillis();
				Log.w("Supplicant", "OBTAINING_IPADDR: " + System.currentTimeMillis());
				if (sAuthenticationObtainingTime != TUException.getDefaultErrorCode()) {
					sAuthenticationTime = obtainingIP - sAuthenticationObtainingTime;
				} else if (sConnectingTime != TUException.getDefaultErrorCode()) {
					sAuthenticationTime = obtainingIP - sConnectingTime;
				} else {
					sAuthenticationTime = TUException.getDefaultErrorCode();
				}
			}
		} else if (state == NetworkInfo.DetailedState.CONNECTED) {
			Log.w("Supplicant", "CONNECTED: " + System.currentTimeMillis());
		} else if (state == NetworkInfo.DetailedState.DISCONNECTING){
			Log.w("Supplicant", "DISCONNECTING: " + System.currentTimeMillis());
		} else if (state == NetworkInfo.DetailedState.DISCONNECTED){
			Log.w("Supplicant", "DISCONNECTED: " + System.currentTimeMillis());
		}
	}

	protected static void checkState(NetworkInfo.State ns, Context context) {
		if (ns == NetworkInfo.State.DISCONNECTED) {
			Log.w("checkState", "         DISCONNECTED");
		}
		// A network CONNECTING event recomputes authentication time as changeState does, but
		// without the once-only guard. It then stores this moment as the start of the DHCP
		// measurement.
		if (ns == NetworkInfo.State.CONNECTING) {
			Log.w("checkState", "         CONNECTING");
			long obtainingIP = System.currentTimeMillis();
			Log.w("checkState", "OBTAINING_IPADDR: " + System.currentTimeMillis());
			if (sAuthenticationObtainingTime != TUException.getDefaultErrorCode()) {
				sAuthenticationTime = obtainingIP - sAuthenticationObtainingTime;
			} else if (sConnectingTime != TUException.getDefaultErrorCode()) {
				sAuthenticationTime = obtainingIP - sConnectingTime;
			} else {
				sAuthenticationTime = TUException.getDefaultErrorCode();
			}
			sObtainingIPTime = obtainingIP;
		}
		if (ns == NetworkInfo.State.DISCONNECTING) {
			Log.w("checkState", "         DISCONNECTING");
		}
		if (ns == NetworkInfo.State.DISCONNECTED) {
			Log.w("checkState", "         DISCONNECTED");
		}
		// DHCP time runs from the IP-obtaining start, else from the connect time.
		if (ns == NetworkInfo.State.CONNECTED) {		
			long onConnected = System.currentTimeMillis();
			if (sObtainingIPTime != TUException.getDefaultErrorCode()) {
				sDHCPResponseTime = onConnected - sObtainingIPTime;
			} else if (sConnectingTime != TUException.getDefaultErrorCode()) {
				sDHCPResponseTime = onConnected - sConnectingTime;
			} else {
				sDHCPResponseTime = TUException.getDefaultErrorCode();
			}
			Log.w("checkState", "         CONNECTED ");
		}
		if (ns == NetworkInfo.State.SUSPENDED) {
			Log.w("checkState", "         SUSPENDED ");
		}
		if (ns == NetworkInfo.State.UNKNOWN) {
			Log.w("checkState", "         UNKNOWN ");
		}
	}

	/**
	 * Sets every timestamp and duration back to the error code and clears both flags; only the
	 * associated-connecting supplicant state calls it.
	 */
	private static void resetConnectivityGlobals() {
		sConnectingTime = TUException.getDefaultErrorCode();
		sAuthenticationObtainingTime = TUException.getDefaultErrorCode();
		sAuthenticationTime = TUException.getDefaultErrorCode();
		sObtainingIPTime = TUException.getDefaultErrorCode();
		sDHCPResponseTime = TUException.getDefaultErrorCode();
		inAuthState = false;
		isIPObtaining = false;	
	}

	private static void broadcastConnectivityChange(Context cont, TUConnectivityState connState, long timestamp) {
		Intent ConnChange = new Intent();
		ConnChange.setAction(TUSDKCallbacks.getConnectivityChanged_Action());

		// The state is sent as its representation number, which TUConnectivityState.fromRepNumber
		// converts back; LocalBroadcastManager delivers only to receivers in this process.
		ConnChange.putExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), connState.getRepNumber());
		ConnChange.putExtra(TUSDKCallbacks.getConnectivityChangedTime_Extra(), timestamp);
		
		LocalBroadcastManager.getInstance(cont).sendBroadcast(ConnChange);
		
	}
	
	/**
	 * Milliseconds. The value is 0 after a connectivity event that was not on Wi-Fi or came before
	 * any state was known, and the default error code when nothing was measured.
	 */
	public static long getAuthenticationTime()
	{
		return sAuthenticationTime;
	}
	
	public static long getDHCPResponseTime()
	{
		return sDHCPResponseTime;
	}
	
}
