/*
 * Implements connectionStart by building a new TNAT_ApplicationPerformanceObject from the four
 * arguments; no state is kept between calls.
 */
package com.pritavex.nat.applicationperformance;

import com.pritavex.nat.sdk.TNAT_ApplicationPerformanceObject;

public class TNAT_AppPerformanceImpl implements TNAT_ApplicationPerformance{

	@Override
	public TNAT_ApplicationPerformanceObject connectionStart(String contentURL, String contentType, TAPTransferType tranferType, String TAG) {
		return new TNAT_ApplicationPerformanceObject(contentURL, contentType, tranferType, TAG);
	}

}
