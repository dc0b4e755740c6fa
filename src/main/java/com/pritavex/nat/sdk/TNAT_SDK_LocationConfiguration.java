package com.pritavex.nat.sdk;

/**
 * Holds the location settings of the NAT SDK. They are applied to the location services
 * the next time NAT starts.
 */
class TNAT_SDK_LocationConfiguration {

	// the distance in meters between location updates
	private static int locationUpdateDistance = TNAT_SDK_StaticDefaultValues.locationUpdateDistance;
	// the time in seconds between location updates
	private static int locationUpdateTime = TNAT_SDK_StaticDefaultValues.locationUpdateTime;
	// the priority used when requesting locations
	private static TNAT_SDK.TTNATLocationRequestType locationType = TNAT_SDK_StaticDefaultValues.locationType;

	/**
	 * Sets the distance between location updates; values below the minimum are raised to it.
	 */
	protected static void setLocationUpdateDistance(int metersBetweenUpdates) {
		locationUpdateDistance = Math.max(metersBetweenUpdates, TNAT_SDK_StaticDefaultValues.minimumLocationDistance);
	}

	protected static int getLocationUpdateDistance() {
		return locationUpdateDistance;
	}

	/**
	 * Sets the time between location updates; values below the minimum are raised to it.
	 */
	protected static void setLocationUpdateTime(int seconds) {
		locationUpdateTime = Math.max(seconds, TNAT_SDK_StaticDefaultValues.minimumLocationTime);
	}

	protected static int getLocationUpdateTime() {
		return locationUpdateTime;
	}

	protected static int getMinimumLocationUpdateDistance() {
		return TNAT_SDK_StaticDefaultValues.minimumLocationDistance;
	}

	protected static int getMinimumLocationUpdateTime() {
		return TNAT_SDK_StaticDefaultValues.minimumLocationTime;
	}

	protected static void setLocationType(TNAT_SDK.TTNATLocationRequestType type) {
		locationType = type;
	}

	protected static TNAT_SDK.TTNATLocationRequestType getLocationType() {
		return locationType;
	}
}
