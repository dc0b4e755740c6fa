package com.pritavex.nat.applicationperformance;

/** Used to create an <b>AppPerformance</b> object that allows a developer to pass in information to and add data to the SDK.
 * 
 *
 */
public final class TNAT_AppPerformanceFactory {

	/**
	 * Built once when the class loads. Every caller shares this one instance, whose class has no
	 * fields.
	 */
	private static final TNAT_ApplicationPerformance theInstance = new TNAT_AppPerformanceImpl();

	private TNAT_AppPerformanceFactory() {
	}

	/**
	 * Get the shared instance of AppPerformance.
	 */
	public static final TNAT_ApplicationPerformance getAppPerformance() {
		return theInstance;
	}

}
