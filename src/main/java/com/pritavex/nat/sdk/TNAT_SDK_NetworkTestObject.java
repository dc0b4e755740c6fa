/*
 * Holds one run-or-skip flag per test type, all computed from a single current time by
 * shouldRunTestsBasedOfFrequency.
 */
package com.pritavex.nat.sdk;

public class TNAT_SDK_NetworkTestObject {
	private boolean shouldRunPassiveTest = true;
	private boolean shouldRunResponseTest = true;
	private boolean shouldRunThroughputTest = false;
	
	/**
	 * The only constructor is package-private and overwrites all three field defaults, so callers
	 * never see those defaults.
	 */
	TNAT_SDK_NetworkTestObject(boolean shouldRunPassive, boolean shouldRunResponse, boolean shouldRunThroughput) {
		shouldRunPassiveTest = shouldRunPassive;
		shouldRunResponseTest = shouldRunResponse;
		shouldRunThroughputTest = shouldRunThroughput;
	}
	
	public boolean shouldRunPassiveTest() {
		return shouldRunPassiveTest;
	}
	
	public boolean shouldRunResponseTest() {
		return shouldRunResponseTest;
	}
	
	public boolean shouldRunThroughputTest() {
		return shouldRunThroughputTest;
	}
}
