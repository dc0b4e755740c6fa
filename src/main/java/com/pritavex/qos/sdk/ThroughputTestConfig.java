package com.pritavex.qos.sdk;

/**
 *         Stores the throughput test configuration parameters for the given test size. 
 *         
 *         
 */
public class ThroughputTestConfig {

	/** 
	 *	This is the test url.
	 */
	private String testUrl = "";

	/**
	 * This is the upload test size of the URL.
	 */
	private int ultpTestSize = 0;

	/**
	 * This is the download test size of the URL.
	 */
	private int dltpTestSize = 0;

	/** 
	 * Determines the appropriate test url, upload size and download size by
	 * looking at the passed in {@link TTQoSTestSize.TestSize} 
	 * and the {@link QosConfig#getDownloadUrl()} url.
	 * @param test - The appropriate test size.
	 */
	public ThroughputTestConfig(TTQoSTestSize.TestSize test) {
		// A null test size throws NullPointerException from the switch.
		switch (test) {
		case MICRO_TEST:
			// Appending to the empty start gives the download URL plus the size suffix. The URL is
			// read once, at construction, so a later setDownloadUrl does not change this object.
			this.testUrl += QosConfig.getDownloadUrl()
					+ TestSizeParams.MICRO_TEST.getUrlSuffix();
			this.ultpTestSize = TestSizeParams.MICRO_TEST.getUltpTestSize();
			this.dltpTestSize = TestSizeParams.MICRO_TEST.getDltpTestSize();
			break;
		case SMALL_TEST:
			this.testUrl += QosConfig.getDownloadUrl()
					+ TestSizeParams.SMALL_TEST.getUrlSuffix();
			this.ultpTestSize = TestSizeParams.SMALL_TEST.getUltpTestSize();
			this.dltpTestSize = TestSizeParams.SMALL_TEST.getDltpTestSize();
			break;
		case MEDIUM_TEST:
			this.testUrl += QosConfig.getDownloadUrl()
					+ TestSizeParams.MEDIUM_TEST.getUrlSuffix();
			this.ultpTestSize = TestSizeParams.MEDIUM_TEST.getUltpTestSize();
			this.dltpTestSize = TestSizeParams.MEDIUM_TEST.getDltpTestSize();
			break;
		case LARGE_TEST:
			this.testUrl += QosConfig.getDownloadUrl()
					+ TestSizeParams.LARGE_TEST.getUrlSuffix();
			this.ultpTestSize = TestSizeParams.LARGE_TEST.getUltpTestSize();
			this.dltpTestSize = TestSizeParams.LARGE_TEST.getDltpTestSize();
			break;
		case HUGE_TEST:
			this.testUrl += QosConfig.getDownloadUrl()
					+ TestSizeParams.HUGE_TEST.getUrlSuffix();
			this.ultpTestSize = TestSizeParams.HUGE_TEST.getUltpTestSize();
			this.dltpTestSize = TestSizeParams.HUGE_TEST.getDltpTestSize();
			break;
		case CONTINUOUS_TEST:
			this.testUrl += QosConfig.getDownloadUrl()
					+ TestSizeParams.CONTINUOUS_TEST.getUrlSuffix();
			this.ultpTestSize = TestSizeParams.CONTINUOUS_TEST.getUltpTestSize();
			this.dltpTestSize = TestSizeParams.CONTINUOUS_TEST.getDltpTestSize();
			break;
		// A size without a case leaves the URL empty and both sizes at 0.
		default:
			break;
		}
	}

	/**
	 * Returns the test url.
	 * @return The test url.
	 * @see #testUrl
	 */
	public String getTestUrl() {
		return testUrl;
	}

	/**
	 * Returns the ultp test size for the url.
	 * @return The upload test size for the url.
	 * @see #ultpTestSize
	 */
	public int getUltpTestSize() {
		return ultpTestSize;
	}

	/**
	 * Returns the dltp test size for the url.
	 * @return The download test size for the url.
	 * @see #dltpTestSize
	 */
	public int getDltpTestSize() {
		return dltpTestSize;
	}
}
