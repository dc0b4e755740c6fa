/*
 * Enumerates connectivity states, with None and Unknown given negative numbers. It maps states to
 * and from integer representation numbers in the same way as the technology enum. The SparseArray
 * is built once at class load, a duplicate number throws an Error, and a lookup returns null for
 * numbers not listed.
 */
package com.pritavex.utilities.connection;

import android.util.SparseArray;

public enum TUConnectivityState {
	/**
	 * None
	 */
	None(-1),
	/**
	 * Wifi
	 */
	Wifi(0),
	/**
	 * WifiRoaming
	 */
	WifiRoaming(1),
	/**
	 * Mobile
	 */
	Mobile(2),
	/**
	 * MobileRoaming
	 */
	MobileRoaming(3),
	/**
	 * Unknown
	 */
	Unknown(-2);
	
	TUConnectivityState(int repNumberIn){
		this.repNumber = repNumberIn;
	}
	
	public int getRepNumber() {
		return repNumber;
	}
	
	private final int repNumber;
	private static final SparseArray<TUConnectivityState> repToEnum = new SparseArray<TUConnectivityState>(values().length);
	static{
		for(TUConnectivityState tucs: values()){
			if(repToEnum.get(tucs.getRepNumber()) != null){
				throw new Error("Duplicate representation number "+tucs.getRepNumber()+" for "+tucs.name()+
						", already assigned to "+repToEnum.get(tucs.getRepNumber()).name());
			}
			repToEnum.put(tucs.getRepNumber(), tucs);
		}
	}
	public static TUConnectivityState fromRepNumber(int repNumberIn){
		return (repToEnum.get(repNumberIn));
	}
}
