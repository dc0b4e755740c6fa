package com.pritavex.utilities.deviceinformation;

/**
 * The Enum TUDeviceBatteryState.
 */
public enum TUDeviceBatteryState {

    /** The t u device battery state unknown. */
    TUDeviceBatteryStateUnknown(1),
    /** The t u device battery state charging. */
    TUDeviceBatteryStateCharging(4),
    /** The t u device battery state discharging. */
    TUDeviceBatteryStateDischarging(2),
    /** The t u device battery state not charging. */
    TUDeviceBatteryStateNotCharging(3),
    /** The t u device battery state full. */
    TUDeviceBatteryStateFull(5);

    /**
     * Instantiates a new tU device battery state.
     *
     * @param value
     *            the value
     */
    TUDeviceBatteryState(int value) {
        // Declaration order is not value order: Discharging is 2 and Charging is 4. Use getValue,
        // not ordinal(), for the reported number.
        this.value = value;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public int getValue() {
        return this.value;
    }

    private int value;

}
