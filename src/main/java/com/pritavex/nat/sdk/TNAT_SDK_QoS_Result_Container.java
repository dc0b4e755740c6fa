/*
 * Carries the results of one quality-of-service test run as read-only values. A caller fills it
 * through one of two constructors and reads it back through getters, and no field changes after
 * construction. Every measurement field starts at TNAT_SDK's default error code, so a value equal
 * to that code means it was never supplied.
 */
package com.pritavex.nat.sdk;

/**
 * Object to contain all results discovered within quality of service test.
 */
class TNAT_SDK_QoS_Result_Container {
	/**
	 * Only this flag and testPassed start as false rather than as the error code.
	 */
	private boolean ThroughputTestOccurred = false;
	private long QoSStartTime = TNAT_SDK.getDefaultErrorCode();
	private long QoSEndTime = TNAT_SDK.getDefaultErrorCode();
	private boolean testPassed = false;
	private long QoSTxBytes = TNAT_SDK.getDefaultErrorCode();
	private long QoSRxBytes = TNAT_SDK.getDefaultErrorCode();
	private long QoSTxPackets = TNAT_SDK.getDefaultErrorCode();
	private long QoSRxPackets = TNAT_SDK.getDefaultErrorCode();
	private int ConnectionID = TNAT_SDK.getDefaultErrorCode();
	private long DLTP_TestSize = TNAT_SDK.getDefaultErrorCode();
	private long ULTP_TestSize = TNAT_SDK.getDefaultErrorCode();
	private int Test_Trigger = TNAT_SDK.getDefaultErrorCode();
	private double AvgJitt = TNAT_SDK.getDefaultErrorCode();
	private double MaxJitt = TNAT_SDK.getDefaultErrorCode();
	private double MinJitt = TNAT_SDK.getDefaultErrorCode();
	private double AvgLat = TNAT_SDK.getDefaultErrorCode();
	private double MaxLat = TNAT_SDK.getDefaultErrorCode();
	private double MinLat = TNAT_SDK.getDefaultErrorCode();
	private long PacketsSent = TNAT_SDK.getDefaultErrorCode();
	private long PacketsLost = TNAT_SDK.getDefaultErrorCode();
	private double PacketsLostPercent = TNAT_SDK.getDefaultErrorCode();
	private long PacketsOutOfSeq = TNAT_SDK.getDefaultErrorCode();
	private long PacketsDiscarded = TNAT_SDK.getDefaultErrorCode();
	private double PacketsDiscardPercent = TNAT_SDK.getDefaultErrorCode();
	private double DlTp = TNAT_SDK.getDefaultErrorCode();
	private double UlTp = TNAT_SDK.getDefaultErrorCode();
	
	/**
	 * The short form sets ten fields. The test sizes and all jitter, latency, packet and
	 * throughput figures keep the default error code, so readers must check for that code before
	 * using them.
	 */
	public TNAT_SDK_QoS_Result_Container(int ConnID,boolean tpOccurred, long start, long end, boolean passFail, 
			long txBytes, long rxBytes, long txPack, long rxPack,int trig) {
		ConnectionID = ConnID;
		ThroughputTestOccurred = tpOccurred;
		QoSStartTime = start;
		QoSEndTime = end;
		testPassed = passFail;
		QoSTxBytes = txBytes;
		QoSRxBytes = rxBytes;
		QoSTxPackets = txPack;
		QoSRxPackets = rxPack;
		Test_Trigger = trig;
	}
	
	/**
	 * The full form takes twenty-six arguments in a fixed order, and many share a type. Swapping
	 * two neighbours such as packetsSent and packetsLost still compiles and stores the wrong
	 * values without any error.
	 */
	public TNAT_SDK_QoS_Result_Container(int ConnID,boolean tpOccurred, long start, long end, boolean passFail, 
			long txBytes, long rxBytes, long txPack, long rxPack, long dltp_Size, 
			long ultp_Size, int test_Trigger, double avgJitt, double maxJitt,
			double minJitt, double avgLat, double maxLat, double minLat, long packetsSent, 
			long packetsLost, double packetsLostPercent, long packetsOutOfSeq,
			long packetsDiscarded, double discardPercent, double dlTp, double ulTp) {
		ConnectionID = ConnID;
		ThroughputTestOccurred = tpOccurred;
		QoSStartTime = start;
		QoSEndTime = end;
		testPassed = passFail;
		QoSTxBytes = txBytes;
		QoSRxBytes = rxBytes;
		QoSTxPackets = txPack;
		QoSRxPackets = rxPack;
		DLTP_TestSize = dltp_Size;
		ULTP_TestSize = ultp_Size;
		Test_Trigger = test_Trigger;
		AvgJitt = avgJitt;
		MaxJitt = maxJitt;
		MinJitt = minJitt;
		AvgLat = avgLat;
		MaxLat = maxLat;
		MinLat = minLat;
		PacketsSent = packetsSent;
		PacketsLost = packetsLost;
		PacketsLostPercent = packetsLostPercent;
		PacketsOutOfSeq = packetsOutOfSeq;
		PacketsDiscarded = packetsDiscarded;
		PacketsDiscardPercent = discardPercent;
		DlTp = dlTp;
		UlTp = ulTp;
	}
	
	public int getConnectionID() {
		return ConnectionID;
	}
	
	/**
	 * Both constructors set this from tpOccurred alone, and nothing here ties it to whether DlTp
	 * or UlTp hold real values.
	 */
	public boolean isThroughputTestOccurred() {
		return ThroughputTestOccurred;
	}
	
	public long getQoSStartTime() {
		return QoSStartTime;
	}
	
	public long getQoSEndTime() {
		return QoSEndTime;
	}
	
	public boolean getTestPassed() {
		return testPassed;
	}
	
	public long getQoSTxBytes() {
		return QoSTxBytes;
	}
	
	public long getQoSRxBytes() {
		return QoSRxBytes;
	}
	
	public long getQoSTxPackets() {
		return QoSTxPackets;
	}
	
	public long getQoSRxPackets() {
		return QoSRxPackets;
	}
	
	/**
	 * Returns DLTP_TestSize; the getter and field names differ here, as they do for getULTPSize
	 * and getQoSTestTrigger.
	 */
	public long getDLTPSize() {
		return DLTP_TestSize;
	}
	
	public long getULTPSize() {
		return ULTP_TestSize;
	}
	
	/**
	 * Returns the trigger passed as trig or as test_Trigger, depending on which constructor was
	 * used.
	 */
	public int getQoSTestTrigger() {
		return Test_Trigger;
	}
	
	public double getAvgJitt() {
		return AvgJitt;
	}
	
	public double getMaxJitt() {
		return MaxJitt;
	}
	
	public double getMinJitt() {
		return MinJitt;
	}
	
	public double getAvgLat() {
		return AvgLat;
	}
	
	public double getMaxLat() {
		return MaxLat;
	}
	
	public double getMinLat() {
		return MinLat;
	}
	
	public long getPacketsSent() {
		return PacketsSent;
	}
	
	public long getPacketsLost() {
		return PacketsLost;
	}
	
	/**
	 * Stored as given; nothing here derives it from PacketsSent and PacketsLost, so the three
	 * values may not agree.
	 */
	public double getPacketsLostPercent() {
		return PacketsLostPercent;
	}
	
	public long getPacketsOutOfSeq() {
		return PacketsOutOfSeq;
	}
	
	public long getPacketsDiscarded() {
		return PacketsDiscarded;
	}
	
	public double getPacketsDiscardPercent() {
		return PacketsDiscardPercent;
	}
	
	public double getDlTp() {
		return DlTp;
	}
	
	public double getUlTp() {
		return UlTp;
	}
}
