/*
 * Enumerates cellular connection technologies, each tied to an integer representation number. A
 * static initializer builds a SparseArray from number to constant. If two constants share a
 * number, it throws an Error, which stops the class from loading. fromRepNumber looks a constant
 * up by its number and returns null for a number that is not listed.
 */
package com.pritavex.utilities.connection;

import android.util.SparseArray;

/**
 * Connection technologies, each with a unique representation number.
 */
public enum TUConnectionTechnology {
	/**
	 * Unknown
	 */
	UNKNOWN(0),
	/**
	 * GPRS
	 */
	GPRS(1),
	/**
	 * EDGE
	 */
	EDGE(2),
	/**
	 * UMTS
	 */
	UMTS(3),
	/**
	 * CDMA
	 */
	CDMA(4),
	/**
	 * EVDO0
	 */
	EVDO0(5),
	/**
	 * EVDOA
	 */
	EVDOA(6),
	/**
	 * XRTT
	 */
	XRTT(7),
	/**
	 * HSDPA
	 */
	HSDPA(8),
	/**
	 * HSUPA
	 */
	HSUPA(9),
	/**
	 * HSPA
	 */
	HSPA(10),
	/**
	 * IDEN
	 */
	IDEN(11),
	/**
	 * EVDOB
	 */
	EVDOB(12),
	/**
	 * LTE
	 */
	LTE(13),
	/**
	 * EHRPD
	 */
	EHRPD(14),
	/**
	 * HSPAP
	 */
	HSPAP(15);

	TUConnectionTechnology(int repNumberIn){
		this.repNumber = repNumberIn;
	}
	
	public int getRepNumber() {
		return repNumber;
	}
	
	private final int repNumber;
	private static final SparseArray<TUConnectionTechnology> repToEnum = new SparseArray<TUConnectionTechnology>(values().length);
	static{
		for(TUConnectionTechnology tucs: values()){
			// The duplicate check runs once at class load, so each number maps to exactly one
			// constant.
			if(repToEnum.get(tucs.getRepNumber()) != null){
				throw new Error("Duplicate representation number "+tucs.getRepNumber()+" for "+tucs.name()+
						", already assigned to "+repToEnum.get(tucs.getRepNumber()).name());
			}
			repToEnum.put(tucs.getRepNumber(), tucs);
		}
	}
	public static TUConnectionTechnology fromRepNumber(int repNumberIn){
		return (repToEnum.get(repNumberIn));
	}
}
