package com.pritavex.nat.sdk;

import android.util.SparseArray;

/** <b>Enum representing the connection state of a device.</b>
 * An enum that describes the type of connection a device is using (Wifi, Cellular, Wifi Roaming, etc.)
 */

public enum TNAT_ConnectionState {
	None(-1),
	Wifi(0),
	WifiRoaming(1),
	Mobile(2),
	MobileRoaming(3),
	Unknown(-2);

	private final int repNumber;

	//Map for quick reverse lookup. Throws on duplicate representation numbers
	private static final SparseArray<TNAT_ConnectionState> repToEnum;
	static {
		// This block runs after all constants are constructed, so values() is complete. A
		// duplicate number throws Error and the class fails to load.
		TNAT_ConnectionState[] vals = TNAT_ConnectionState.values();
		repToEnum = new SparseArray<TNAT_ConnectionState>( vals.length );
		for (TNAT_ConnectionState tucs : vals) {
			if (repToEnum.get( tucs.repNumber ) != null) {
				throw new Error( "Duplicate representation number " + tucs.repNumber + " for " + tucs.name() + ", already assigned to " + repToEnum.get( tucs.repNumber ).name() );
			}
			repToEnum.put( tucs.repNumber, tucs );
		}
	};

	TNAT_ConnectionState(int repNumberIn) {
		this.repNumber = repNumberIn;
	}

	/*** Method to get the integer value associated with the TNAT_ConnectionState enum.
	 * 
	 * @return returns the representation number associated with the TNAT_ConnectionState enum
	 */
	public int getRepNumber() {
		return repNumber;
	}

	/** Gets the TNAT_ConnectionState enum value from the given value of the enum (see <b>getRepNumber()</b>)
	 * 
	 * @param repNumberIn of the enum we want (int)
	 * @return the enum we are looking for based off the given integer
	 */
	public static TNAT_ConnectionState fromRepNumber( int repNumberIn ) {
		// Returns null for any number that no constant uses.
		return repToEnum.get( repNumberIn );
	}

}
