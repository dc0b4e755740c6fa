/*
 * Each trigger carries a fixed integer code from 0 to 10, read through getValue, stored apart from
 * ordinal() so reordering constants keeps codes unchanged.
 */
package com.pritavex.nat.sdk;

/**
 * Lists the events that may trigger a test.
 */
enum TNAT_SDK_TEST_TRIGGER_ENUM {
	OnStart(0), ConnectionChange(1), LocationChange(2), BackgroundFetch(3), OnStop(
			4), OnEnteringForeground(5), OnEnteringBackground(6), OnManualRequest(
			7), OnExport(8), OnServerResponseTimer(9), OnThroughputTimer(10);

	private final int value;

	TNAT_SDK_TEST_TRIGGER_ENUM(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
