package com.pritavex.utilities.googleplayservices;

/**
 * These codes, not the ordinals or Play services values, are what activity broadcasts carry, so
 * changing one changes what receivers see.
 */
public enum TUGooglePlayActivityENUM {
	UNKNOWN(0, "Unknown"),
	STILL(1, "Still"),
	WALKING(2, "Walking"),
	RUNNING(3, "Running"),
	IN_VEHICLE(4, "In Vehicle"),
	ON_BICYCLE(5, "On Bicycle"),
	ON_FOOT(6, "On Foot"),
	TILTING(7, "Tilting");

	int activity = 0;
	String name = "";

	TUGooglePlayActivityENUM(int act, String nm) {
		activity = act;
		name = nm;
	}

	public static int getTheActivity(TUGooglePlayActivityENUM enumName) {
		return enumName.activity;
	}

	public int getTheActivity() {
		return activity;
	}

	public String getTheName() {
		return name;
	}
}
