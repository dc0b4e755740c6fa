package com.pritavex.qos.sdk;

/**
 * TTQoSTestSize
 * 
 * Holds the sizes of the QoSTP throughput test.
 * 
 */
public class TTQoSTestSize {

	/**
	 * The throughput test sizes. The ordinal is stored in the configuration, so
	 * the order is the order of TNAT_SDK.TNAT_TestSize.
	 */
	public enum TestSize {
		MICRO_TEST,
		SMALL_TEST,
		MEDIUM_TEST,
		LARGE_TEST,
		HUGE_TEST,
		CONTINUOUS_TEST;

		/**
		 * Returns the test size of the given ordinal.
		 * 
		 * @param tsize
		 *            - the ordinal of the test size.
		 * @return the test size, or MEDIUM_TEST if the ordinal is unknown.
		 */
		public static TestSize getTestSizeFromInt(int tsize) {
			for (TestSize tstSize : TestSize.values()) {
				if (tstSize.ordinal() == tsize) {
					return tstSize;
				}
			}
			return MEDIUM_TEST; // Unknown ordinal; fall back to the medium test.
		}
	}
}
