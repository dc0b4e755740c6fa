package com.pritavex.utilities.logger;

/**
 * The ranges of log codes for each level: a code from low to high belongs to that level.
 */
public enum TUBaseLogCode {
	ERROR(100, 199),
	WARNING(200, 299),
	INFO(300, 399),
	DEBUG(400, 499);

	public final int low;
	public final int high;

	private TUBaseLogCode(int low, int high) {
		this.low = low;
		this.high = high;
	}

	/**
	 * @param code
	 *            a log code
	 * @return true if the code lies in the ERROR range
	 */
	public static boolean isError(int code) {
		return code >= ERROR.low && code <= ERROR.high;
	}
}
