package com.pritavex.nat.applicationperformance;

/**<b>Enum</b> Used by the connectionEnd method of the TNAT_ApplicationPerformanceObject to 
 * denote what status the content completed with. (success, fail, etc. )
 * 
 *
 */
public enum TAPContentStatus {
	/**
	 * These numbers are what connectionEnd stores as the end status, so existing values must keep
	 * their meaning.
	 */
	Completed(0),
	Failed(1),
	Cancelled(2),
	TimedOut(3);
	
	private int value = -1;
	
	TAPContentStatus(int val){
		this.value = val;
	}
	
	/** This gets the integer value associated with the enum
	 * 
	 * @return returns the integer value associated with the TAPContentStatus enum
	 */
	public int getValue(){
		return value;
	}
}
