package com.pritavex.nat.applicationperformance;

/**<b>Enum</b> that describes what type of transfer took or is taking place for application performance analytics. 
 * Used when setting up the TNAT_ApplicationPerformanceObject to determine the type of transfer (download/upload, etc).
 * 
 *
 */
public enum TAPTransferType {
	/**
	 * Each number is written to the database as the transfer type, so reassigning one changes how
	 * stored rows read.
	 */
	Download(0),
	Upload(1),
	Streaming(2);
	
	private int value = -1;
	
	TAPTransferType(int val){
		this.value = val;
	}
	
	/** Gets the integer value associated with the TAPTransferType enum.
	 * 
	 * @return returns the integer value associated with the TAPTransferType enum
	 */
	public int getValue(){
		return value;
	}
}
