/*
 * Reads the current connection from the Android system services. The active NetworkInfo decides
 * between Wi-Fi, mobile or none, WifiManager gives the access point data, and TelephonyManager
 * together with the values cached by TU_PhoneStateListener gives the operator, cell and signal
 * data. Most lookups that fail or find no data return "", null or a TUException default code
 * rather than throwing. The public IP address is the only shared state: a volatile field that the
 * background thread in updatePublicIpAddress writes, and that getPublicIpAddress and the thread's
 * own broadcast read.
 */
package com.pritavex.utilities.connection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.downloader.TUDownloaderFactory;
import com.pritavex.utilities.dsc.TUUpdater;
import com.pritavex.utilities.dsc.TUUpdaterFactory;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What Android reports about the current connection: Wi-Fi or mobile, access point, cell and operator,
 * signal, and the public IP address.
 */
@SuppressWarnings("deprecation")
public class TUConnectionInformation {
	private static final String TAG = "TUConnectionInformation";
	private static final Pattern IPV4 = Pattern.compile("\\b(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\b");
	private static volatile String publicIpAddress = "0.0.0.0";

	/**
	 * Any failure in the lookup becomes null, and every caller treats null as not connected.
	 */
	private static NetworkInfo getActiveNetwork(Context cont) {
		try {
			ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Has no try of its own; callers that must not throw wrap the call themselves.
	 */
	private static TelephonyManager getTelephony(Context cont) {
		return (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiInfo getWifiInfo(Context cont) {
		try {
			// Fetched from the application context, as Android advises for WifiManager, so the
			// manager does not keep an activity alive.
			WifiManager wm = (WifiManager) cont.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isOnWifi(Context cont) {
		NetworkInfo ni = getActiveNetwork(cont);
		// The network must be connected, so a Wi-Fi network that is still connecting counts as
		// neither Wi-Fi nor mobile.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isOnMobile(Context cont) {
		NetworkInfo ni = getActiveNetwork(cont);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static TUConnectivityState getConnectivityState(Context cont) {
		NetworkInfo ni = getActiveNetwork(cont);
		// Covers both the case of no active network and the case of a network that is not yet
		// connected.
		if (ni == null || !ni.isConnected()) {
			return TUConnectivityState.None;
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return ni.isRoaming() ? TUConnectivityState.WifiRoaming : TUConnectivityState.Wifi;
		}
		if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			return ni.isRoaming() ? TUConnectivityState.MobileRoaming : TUConnectivityState.Mobile;
		}
		// Any other connected type, such as Ethernet, is also reported as None.
		return TUConnectivityState.None;
	}

	/**
	 * @return the BSSID of the access point while on Wi-Fi, else "".
	 */
	public static String getDeviceBssid(Context cont) {
		// WifiManager is asked only while the active network is Wi-Fi, so a remembered access
		// point gives "" while the device is on mobile data.
		WifiInfo info = isOnWifi(cont) ? getWifiInfo(cont) : null;
		String bssid = info == null ? null : info.getBSSID();
		return bssid == null ? "" : bssid;
	}

	/**
	 * @return the SSID without quotes while on Wi-Fi, else "".
	 */
	public static String getDeviceSsid(Context cont) {
		WifiInfo info = isOnWifi(cont) ? getWifiInfo(cont) : null;
		String ssid = info == null ? null : info.getSSID();
		// Android's placeholder for an SSID it cannot give is treated the same as no SSID.
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// Android puts quotes around SSIDs that decode as UTF-8, so "\"HomeNet\"" becomes HomeNet.
		// The length check stops a single quote character, which both starts and ends with a
		// quote, from reaching substring(1, 0).
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static String getDeviceServiceProvider(Context cont) {
		// The name cached by the phone-state listener wins; TelephonyManager is asked only when
		// that name is null or empty.
		String provider = TU_PhoneStateListener.getCellularServiceProvider();
		if (provider == null || provider.isEmpty()) {
			try {
				provider = getTelephony(cont).getNetworkOperatorName();
			} catch (Exception e) {
				provider = null;
			}
		}
		return provider == null ? "" : provider;
	}

	private static GsmCellLocation getGsmCellLocation(Context cont) {
		try {
			// Any other kind of location, a null location or a failed lookup gives null, so the
			// cell id and LAC fall back to the not-performed code.
			Object location = getTelephony(cont).getCellLocation();
			return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static int getDeviceCellId(Context cont) {
		GsmCellLocation location = getGsmCellLocation(cont);
		return location == null ? TUException.getDefaultTestNotPerformedCode() : location.getCid();
	}

	public static int getDeviceLac(Context cont) {
		GsmCellLocation location = getGsmCellLocation(cont);
		return location == null ? TUException.getDefaultTestNotPerformedCode() : location.getLac();
	}

	/**
	 * @return {MCC, MNC} of the registered network.
	 */
	public static int[] getDeviceMCCandMNC(Context cont) {
		int[] mccMnc = new int[] { TUException.getDefaultTestNotPerformedCode(),
				TUException.getDefaultTestNotPerformedCode() };
		try {
			// The operator string is the MCC (first three digits) followed by the MNC. "310260"
			// gives {310, 260} and "23415" gives {234, 15}; a leading zero is lost, so "310026"
			// gives MNC 26. A string of three characters or fewer, including the empty one
			// returned when unregistered, leaves both entries at the not-performed code.
			String operator = getTelephony(cont).getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				mccMnc[0] = Integer.parseInt(operator.substring(0, 3));
				mccMnc[1] = Integer.parseInt(operator.substring(3));
			}
		} catch (Exception e) {
			Log.w(TAG, "No MCC/MNC: " + e.getMessage());
		}
		return mccMnc;
	}

	/**
	 * @return the Wi-Fi RSSI on Wi-Fi, the cellular signal in dBm on mobile.
	 */
	public static int getDeviceRssi(Context cont) {
		// On Wi-Fi with no WifiInfo the method falls through to the error code. Off Wi-Fi,
		// including when there is no connection at all, it reads the listener's cached cellular
		// signal.
		if (isOnWifi(cont)) {
			WifiInfo info = getWifiInfo(cont);
			if (info != null) {
				return info.getRssi();
			}
		} else {
			SignalStrength signal = TU_PhoneStateListener.getCellularSignalStrength();
			if (signal != null) {
				List<CellSignalStrength> strengths = signal.getCellSignalStrengths();
				// Only the first entry of the list is used when several radios report a strength.
				if (!strengths.isEmpty()) {
					return strengths.get(0).getDbm();
				}
			}
		}
		return TUException.getDefaultErrorCode();
	}

	/**
	 * @return TelephonyManager.NETWORK_TYPE_* of the mobile network.
	 */
	public static int getCellularConnectionType(Context cont) {
		try {
			// A failed lookup gives NETWORK_TYPE_UNKNOWN, which getMobileTechnology then maps like
			// any other number.
			return getTelephony(cont).getNetworkType();
		} catch (Exception e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	public static TUConnectionTechnology getMobileTechnology(Context cont) {
		TUConnectionTechnology technology = TUConnectionTechnology.fromRepNumber(getCellularConnectionType(cont));
		// A number that fromRepNumber does not know gives null, which is reported as UNKNOWN.
		return technology == null ? TUConnectionTechnology.UNKNOWN : technology;
	}

	public static int getCurrentConnectedWifiFrequency(Context cont, WifiManager wifiManager) {
		return wifiManager.getConnectionInfo().getFrequency();
	}

	/**
	 * @return the signal of the registered LTE cell, or null.
	 */
	public static CellSignalStrengthLte getLTESignal(Context cont) {
		// Only a cell the device is registered on counts; neighbour cells are skipped, and the
		// first registered LTE cell in the list wins.
		List<CellInfo> cells = getTelephony(cont).getAllCellInfo();
		if (cells != null) {
			for (CellInfo cell : cells) {
				if (cell instanceof CellInfoLte && cell.isRegistered()) {
					return ((CellInfoLte) cell).getCellSignalStrength();
				}
			}
		}
		return null;
	}

	/**
	 * An LTE strength passed in is used as given. Only when it is null is the first LTE entry of
	 * the SignalStrength used, and when both are null the result is null.
	 */
	private static CellSignalStrengthLte lte(SignalStrength signal, CellSignalStrengthLte lte) {
		if (lte == null && signal != null) {
			List<CellSignalStrengthLte> list = signal.getCellSignalStrengths(CellSignalStrengthLte.class);
			if (!list.isEmpty()) {
				lte = list.get(0);
			}
		}
		return lte;
	}

	private static int available(int value) {
		// Android reports CellInfo.UNAVAILABLE for a value the modem did not give. It is mapped to
		// the not-performed code so it is not taken as a reading: -95 passes through, while
		// UNAVAILABLE becomes the code.
		return value == CellInfo.UNAVAILABLE ? TUException.getDefaultTestNotPerformedCode() : value;
	}

	public static int getLTERSRP(SignalStrength signal, CellSignalStrengthLte lte) {
		lte = lte(signal, lte);
		return lte == null ? TUException.getDefaultTestNotPerformedCode() : available(lte.getRsrp());
	}

	public static int getLTERSRQ(SignalStrength signal, CellSignalStrengthLte lte) {
		lte = lte(signal, lte);
		return lte == null ? TUException.getDefaultTestNotPerformedCode() : available(lte.getRsrq());
	}

	public static int getLTERSSNR(SignalStrength signal, CellSignalStrengthLte lte) {
		lte = lte(signal, lte);
		return lte == null ? TUException.getDefaultTestNotPerformedCode() : available(lte.getRssnr());
	}

	public static int getLTECQI(SignalStrength signal, CellSignalStrengthLte lte) {
		lte = lte(signal, lte);
		return lte == null ? TUException.getDefaultTestNotPerformedCode() : available(lte.getCqi());
	}

	public static int getLTETA(SignalStrength signal, CellSignalStrengthLte lte) {
		lte = lte(signal, lte);
		return lte == null ? TUException.getDefaultTestNotPerformedCode() : available(lte.getTimingAdvance());
	}

	/**
	 * @return the last public IP address found, "0.0.0.0" when unknown.
	 */
	public static String getPublicIpAddress() {
		return publicIpAddress;
	}

	/**
	 * Asks the check-IP server for the public address in the background (when the configuration turns the
	 * check on), then broadcasts TUSDKCallbacks.getPublicIpAddress_Action() locally with the address.
	 */
	public static void updatePublicIpAddress(Context cont) {
		// The application context keeps the thread and LocalBroadcastManager from holding an
		// activity; the given context is used only when there is no application context.
		final Context context = cont.getApplicationContext() != null ? cont.getApplicationContext() : cont;
		new Thread(new Runnable() {
			@Override
			public void run() {
				TUUpdater updater = TUUpdaterFactory.getATuUpdater(context);
				// When the configuration turns the check off, no request is made and the stored
				// address is kept, but the broadcast below still goes out with that address.
				if (updater.getLatestCheckIPFlag()) {
					String ip = "0.0.0.0";
					try {
						String body = TUDownloaderFactory.getATuDownloader()
								.downloadAsString(new URL(updater.getLatestCheckIPUrl()), context);
						// A null body is treated as empty text, so it simply finds no match.
						Matcher m = IPV4.matcher(body == null ? "" : body);
						if (m.find()) {
							ip = m.group(1);
						}
					} catch (Exception e) {
						Log.w(TAG, "Public IP check failed: " + e.getMessage());
					}
					publicIpAddress = ip;
				}
				Intent intent = new Intent(TUSDKCallbacks.getPublicIpAddress_Action());
				intent.putExtra(TUSDKCallbacks.getPublicIpAddress_Extra(), publicIpAddress);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}, "TUPublicIp").start();
	}
}
