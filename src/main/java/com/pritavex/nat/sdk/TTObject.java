/*
 * Snapshot of connection, cellular, Wi-Fi, device and location state, exposed through
 * TTObjectInterface and serialized into nested JSON. The no-argument constructor gives null
 * strings and TUException's default error code for numeric fields; the Context constructor fills
 * each field from TUConnectionInformation, TUDeviceInfo and TUGooglePlayLocationServices.
 * Completion is signalled by a local broadcast of TTOBJECT_COMPLETED_ACTION, sent at once when a
 * public IP is already known, or otherwise by a receiver after the public IP broadcast arrives.
 * Setters are private, so values are fixed once built, except ip, which the receiver may set
 * later.
 */
package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import org.json.JSONException;
import org.json.JSONObject;

public class TTObject implements TTObjectInterface {

	private String connection = null;
	private String ip = null;

	private String bssid = null;
	private String ssid = null;

	/**
	 * Integer fields start at TUException's default error code as an "unset" marker; this number,
	 * not null, is what reaches the JSON.
	 */
	private int cid = TUException.getDefaultErrorCode();
	private int lac = TUException.getDefaultErrorCode();
	private int mcc = TUException.getDefaultErrorCode();
	private int mnc = TUException.getDefaultErrorCode();
	private String provider = null;
	private String technology = null;

	private String manufacturer = null;
	private String model = null;
	private String os = null;

	/**
	 * The int error code is widened to double for the location fields.
	 */
	private double altitude = TUException.getDefaultErrorCode();
	private double latitude = TUException.getDefaultErrorCode();
	private double longitude = TUException.getDefaultErrorCode();
	private String city = null;
	private String region = null;
	private String country = null;
	private String mailCode = null;

	/**
	 * Repeats the field initializers; the result holds no measurements and sends no broadcast.
	 */
	public TTObject() {
		setConnection(null);
		setIp(null);
		setBssid(null);
		setSsid(null);
		setCid(TUException.getDefaultErrorCode());
		setLac(TUException.getDefaultErrorCode());
		setMcc(TUException.getDefaultErrorCode());
		setMnc(TUException.getDefaultErrorCode());
		setProvider(null);
		setTechnology(null);
		setManufacturer(null);
		setModel(null);
		setOs(null);
		setAltitude(TUException.getDefaultErrorCode());
		setLatitude(TUException.getDefaultErrorCode());
		setLongitude(TUException.getDefaultErrorCode());
		setCity(null);
		setRegion(null);
		setCountry(null);
		setMailCode(null);
	}

	/**
	 * Steps run in order: location services, connection, Wi-Fi, cellular, device, location. The
	 * broadcast comes last so listeners see a fully filled object.
	 */
	@SuppressWarnings("deprecation")
	public TTObject(Context context) {
		// 1. Connect and Start Location Services
		if (!TUGooglePlayLocationServices.isConnected()) {
			TUGooglePlayLocationServices locationServices = new TUGooglePlayLocationServices();
			locationServices
					.connectToLocationServicesAndStart(
							context,
							false,
							TNAT_SDK_StaticDefaultValues.minimumLocationDistance,
							5000,
							TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_HIGH_ACCURACY);
		}

		// 2. Set up connection Info
		TUConnectivityState connState = TUConnectionInformation
				.getConnectivityState(context);
		// Connectivity states not listed leave connection null, which is written as JSON null.
		switch (connState) {
		case None:
			setConnection("none");
			break;
		case Wifi:
			setConnection("wifi");
			break;
		case WifiRoaming:
			setConnection("wifiRoaming");
			break;
		case Mobile:
			setConnection("cellular");
			break;
		case MobileRoaming:
			setConnection("cellularRoaming");
			break;
		default:
			setConnection(null);
			break;
		}

		if (TUConnectionInformation.getPublicIpAddress().equalsIgnoreCase(
				"0.0.0.0")) {
			// The receiver is registered before updatePublicIpAddress is called, so a broadcast
			// sent while that call runs can still be received.
			setIp(null);
			// Create a broadcast filter
			IntentFilter intentFilter = new IntentFilter(
					TUSDKCallbacks.getPublicIpAddress_Action());
			// Register to be notified once the public ip address has been
			// updated
			LocalBroadcastManager.getInstance(context).registerReceiver(
					publicIpAddressReceiver, intentFilter);
			// Update the tt cnx public ip address and try and broadcast to
			// whoever is waiting via Local Broadcast
			TUConnectionInformation.updatePublicIpAddress(context);
		} else {
			setIp(TUConnectionInformation.getPublicIpAddress());
		}

		// 3. Set up wifi Info
		setBssid(TUConnectionInformation.getDeviceBssid(context));
		setSsid(TUConnectionInformation.getDeviceSsid(context));

		// 4. Set up cellular Info
		setCid(TUConnectionInformation.getDeviceCellId(context));
		setLac(TUConnectionInformation.getDeviceLac(context));
		// The array must have at least two elements: index 0 is MCC and index 1 is MNC.
		int[] mccAndMnc = TUConnectionInformation.getDeviceMCCandMNC(context);
		setMcc(mccAndMnc[0]);
		setMnc(mccAndMnc[1]);
		setProvider(TUConnectionInformation.getDeviceServiceProvider(context));

		int cellType = TUConnectionInformation
				.getCellularConnectionType(context);

		// Maps TelephonyManager network codes to labels; for example NETWORK_TYPE_HSPAP becomes
		// "HSPA+". Codes not listed give null.
		switch (cellType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			setTechnology("unknown");
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			setTechnology("GPRS");
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			setTechnology("EDGE");
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			setTechnology("UMTS");
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			setTechnology("CDMA");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			setTechnology("EVDORev0");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			setTechnology("EVDORevA");
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			setTechnology("1xRTT");
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			setTechnology("HSDPA");
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			setTechnology("HSUPA");
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			setTechnology("HSPA");
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			setTechnology("IDen");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			setTechnology("EVDORevB");
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			setTechnology("LTE");
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			setTechnology("EHRPD");
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			setTechnology("HSPA+");
			break;
		default:
			setTechnology(null);
			break;
		}

		// 5. Set up device info
		setManufacturer(TUDeviceInfo.getDeviceManufacturer());
		setModel(TUDeviceInfo.getDeviceModel());
		setOs(TUDeviceInfo.getDeviceOperatingSystem());

		// 6. Setup location info
		setAltitude(TUGooglePlayLocationServices.getLastKnownAltitude());
		setLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
		setLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
		// These four fields are only ever set to null, so they are always written as JSON null.
		setCity(null);
		setRegion(null);
		setCountry(null);
		setMailCode(null);

		if (getIp() != null)
			broadcastTTObjectCompleted(context);
	}

	/**
	 * Unregisters itself before anything else so it handles a single broadcast. It stores whatever
	 * getPublicIpAddress now returns, then broadcasts completion.
	 */
	private final BroadcastReceiver publicIpAddressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once finished with this task we definitely want to unregister
			// receiver!
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					publicIpAddressReceiver);
			setIp(TUConnectionInformation.getPublicIpAddress());

			broadcastTTObjectCompleted(context);
		}
	};

	/**
	 * The intent has no extras; receivers must read values from the TTObject itself.
	 */
	private final void broadcastTTObjectCompleted(Context context) {
		Intent intent = new Intent();
		intent.setAction(TTOBJECT_COMPLETED_ACTION);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	// *********************************************************************************
	// Getters and Setters
	// *********************************************************************************

	private final void setConnection(String connection) {
		this.connection = connection;
	}

	@Override
	public String getConnection() {
		return connection;
	}

	private final void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String getIp() {
		return ip;
	}

	private final void setBssid(String bssid) {
		this.bssid = bssid;
	}

	@Override
	public String getBssid() {
		return bssid;
	}

	private final void setSsid(String ssid) {
		this.ssid = ssid;
	}

	@Override
	public String getSsid() {
		return ssid;
	}

	private final void setCid(int cid) {
		this.cid = cid;
	}

	@Override
	public int getCid() {
		return cid;
	}

	private final void setLac(int lac) {
		this.lac = lac;
	}

	@Override
	public int getLac() {
		return lac;
	}

	private final void setMcc(int mcc) {
		this.mcc = mcc;
	}

	@Override
	public int getMcc() {
		return mcc;
	}

	private final void setMnc(int mnc) {
		this.mnc = mnc;
	}

	@Override
	public int getMnc() {
		return mnc;
	}

	private final void setProvider(String provider) {
		this.provider = provider;
	}

	@Override
	public String getProvider() {
		return provider;
	}

	private final void setTechnology(String technology) {
		this.technology = technology;
	}

	@Override
	public String getTechnology() {
		return technology;
	}

	private final void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	private final void setModel(String model) {
		this.model = model;
	}

	@Override
	public String getModel() {
		return model;
	}

	private final void setOs(String os) {
		this.os = os;
	}

	@Override
	public String getOs() {
		return os;
	}

	private final void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	@Override
	public double getAltitude() {
		return altitude;
	}

	private final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	private final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	private final void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getCity() {
		return city;
	}

	private final void setRegion(String region) {
		this.region = region;
	}

	@Override
	public String getRegion() {
		return region;
	}

	private final void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String getCountry() {
		return country;
	}

	private final void setMailCode(String mailCode) {
		this.mailCode = mailCode;
	}

	@Override
	public String getMailCode() {
		return mailCode;
	}

	/**
	 * Builds five section objects, then nests them under "connection", "cellular", "wifi",
	 * "device" and "location". Each section has its own try, so a JSONException keeps the keys
	 * already added and leaves the other sections intact. Example: a Wi-Fi snapshot with unknown
	 * IP gives "connection": {"connectionType":"wifi","deviceIPAddress":null}.
	 */
	@Override
	public JSONObject getJsonEncoding() {
		// *****CONNECTION******//
		JSONObject Connection = new JSONObject();
		try {
			Connection.put("connectionType", nullify(getConnection()));
			Connection.put("deviceIPAddress",
					nullify(getIp()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// ****CELLULAR INFO****//
		JSONObject Cellular = new JSONObject();
		try {
			// nullify does nothing for primitives; unset cell values appear as the TUException
			// error code.
			Cellular.put("cid", nullify(getCid()));
			Cellular.put("lac", nullify(getLac()));
			Cellular.put("mcc", nullify(getMcc()));
			Cellular.put("mnc", nullify(getMnc()));
			Cellular.put("serviceProvider",
					nullify(getProvider()));
			Cellular.put("technology", nullify(getTechnology()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// ****WIFI INFO****//
		JSONObject Wifi = new JSONObject();
		try {
			Wifi.put("bssid", nullify(getBssid()));
			Wifi.put("ssid", nullify(getSsid()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// ****DEVICE INFO****//
		JSONObject Device = new JSONObject();
		try {
			Device.put("deviceManufacturer",
					nullify(getManufacturer()));
			Device.put("deviceModel", nullify(getModel()));
			Device.put("deviceOperatingSystem", nullify(getOs()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// ****LOCATION INFO****//
		JSONObject LocationInfo = new JSONObject();
		try {
			// org.json's put rejects NaN and infinite doubles with JSONException, which would stop
			// this section at that key.
			LocationInfo.put("latitude",
					nullify(getLatitude()));
			LocationInfo.put("longitude",
					nullify(getLongitude()));
			LocationInfo.put("altitude", nullify(getAltitude()));
			LocationInfo.put("city", nullify(getCity()));
			LocationInfo.put("region", nullify(getRegion()));
			LocationInfo.put("country", nullify(getCountry()));
			LocationInfo.put("mailCode", nullify(getMailCode()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// ****TT OBJECT JSON****//
		JSONObject json = new JSONObject();
		try {
			// Sections are never null here, so nullify passes each one through unchanged.
			json.put("connection", nullify(Connection));
			json.put("cellular", nullify(Cellular));
			json.put("wifi", nullify(Wifi));
			json.put("device", nullify(Device));
			json.put("location",
					nullify(LocationInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * org.json's put with a null value removes the key; JSONObject.NULL keeps the key present with
	 * a JSON null.
	 */
	private final Object nullify(Object instance) {
		if (instance == null)
			return JSONObject.NULL;
		else
			return instance;
	}
}
