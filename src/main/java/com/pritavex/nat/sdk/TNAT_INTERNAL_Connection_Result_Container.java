/*
 * Value holder for one connection record: the full constructor copies its fifteen arguments into
 * private fields and the getters hand them back unchanged.
 */
package com.pritavex.nat.sdk;

/**
 * Holds the values collected for one connection record.
 */
class TNAT_INTERNAL_Connection_Result_Container {
	
	/**
	 * These defaults hold only after the no-argument constructor: numbers start at 0 and strings
	 * at the empty string.
	 */
	private int CONN_TYPE					= 0;
	private int TECH 						= 0;
	private int CONN_OPT 					= 0;
	private String SP 						= "";
	private long SCTS 			= 0;
	private int CID 						= 0;
	private int LAC 						= 0;
	private String BSSID 					= "";
	private String SSID 					= "";
	private String HESSID				 	= "";
	private long DHCPResponseTime 			= 0;
	private long AuthenticationTime 		= 0;
	
	/**
	 * MCC: Mobile Country Code
	 */
	private int MCC = 0;
	
	/**
	 * MNC: Mobile Network Code
	 */
	private int MNC = 0;
	
	/**
	 * Time zone of the device
	 */
	private int TIMEZONE = 0;
	
	protected TNAT_INTERNAL_Connection_Result_Container() {

	}
	
	/**
	 * Arguments are stored as given, with no checks, so a null string argument replaces the empty
	 * default and its getter then returns null; mcc, mnc and tzone fill MCC, MNC and TIMEZONE.
	 */
	protected TNAT_INTERNAL_Connection_Result_Container(int CONN_TYPE, int TECH,
			int CONN_OPT, String SP, long SCTS, int CID, int LAC,
			String BSSID, String SSID, String HESSID,
			long DHCPResponseTime, long AuthenticationTime,
			int mcc,  int mnc, int tzone
			) {
		this.CONN_TYPE = CONN_TYPE;
		this.TECH = TECH;
		this.CONN_OPT = CONN_OPT;
		this.SP = SP;
		this.SCTS = SCTS;
		this.CID = CID;
		this.LAC = LAC;
		this.BSSID = BSSID;
		this.SSID = SSID;
		this.HESSID = HESSID;
		this.DHCPResponseTime = DHCPResponseTime;
		this.AuthenticationTime = AuthenticationTime;
		this.MCC = mcc;
		this.MNC = mnc;
		this.TIMEZONE = tzone;
	}

	protected int getCONN_TYPE() {
		return CONN_TYPE;
	}

	protected int getTECH() {
		return TECH;
	}

	protected int getCONN_OPT() {
		return CONN_OPT;
	}

	protected String getSP() {
		return SP;
	}

	protected long getSCTS() {
		return SCTS;
	}

	protected int getCID() {
		return CID;
	}

	protected int getLAC() {
		return LAC;
	}

	protected String getBSSID() {
		return BSSID;
	}

	protected String getSSID() {
		return SSID;
	}

	protected String getHESSID() {
		return HESSID;
	}
	
	protected long getDHCPResponseTime(){
		return this.DHCPResponseTime;
	}
	
	protected long getAuthenticationTime(){
		return this.AuthenticationTime;
	}
	
	/**
	 * The MCC, MNC and time zone getters are public, while the other getters are protected.
	 */
	public int getMCC() {
		return MCC;
	}

	public int getMNC() {
		return MNC;
	}

	/**
	 * Returns the TIMEZONE field set from the constructor's tzone argument, or 0 after the
	 * no-argument constructor.
	 */
	public int getTZONE() {
		return TIMEZONE;
	}
}
