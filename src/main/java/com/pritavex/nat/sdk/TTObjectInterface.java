/*
 * Read-only contract for the snapshot: a getter per field, a JSON encoding, and the action string
 * that TTObject broadcasts locally when a snapshot is complete.
 */
package com.pritavex.nat.sdk;

import org.json.JSONObject;

public interface TTObjectInterface {
	/**
	 * TTObject sends this action through LocalBroadcastManager with no extras, so receivers must
	 * register with LocalBroadcastManager to get it.
	 */
	public static final String TTOBJECT_COMPLETED_ACTION = "TTObjectCompletedAction";

	public String getConnection();

	public String getIp();

	public String getBssid();

	public String getSsid();

	public int getCid();

	public int getLac();

	public int getMcc();

	public int getMnc();

	public String getProvider();

	public String getTechnology();

	public String getManufacturer();

	public String getModel();

	public String getOs();

	public double getAltitude();

	public double getLatitude();

	public double getLongitude();

	public String getCity();

	public String getRegion();

	public String getCountry();

	public String getMailCode();

	public JSONObject getJsonEncoding();

}
