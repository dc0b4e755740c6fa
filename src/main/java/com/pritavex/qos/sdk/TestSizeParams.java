package com.pritavex.qos.sdk;

/**
 * The parameters of each throughput test size: the suffix added to the
 * download url (the name of the test file, which carries its size in bytes),
 * the upload size and the download size in bytes.
 * 
 */
enum TestSizeParams {
	MICRO_TEST("_51200.bin", 25600, 51200),
	SMALL_TEST("_262144.bin", 131072, 262144),
	MEDIUM_TEST("_1048576.bin", 524288, 1048576),
	LARGE_TEST("_5242880.bin", 2621440, 5242880),
	HUGE_TEST("_26214400.bin", 13107200, 26214400),
	CONTINUOUS_TEST("_104857600.bin", 52428800, 104857600);

	private final String urlSuffix;
	private final int ultpTestSize;
	private final int dltpTestSize;

	TestSizeParams(String urlSuffix, int ultpTestSize, int dltpTestSize) {
		this.urlSuffix = urlSuffix;
		this.ultpTestSize = ultpTestSize;
		this.dltpTestSize = dltpTestSize;
	}

	// The suffix added to the download url for this test size
	protected String getUrlSuffix() {
		return urlSuffix;
	}

	// The number of bytes uploaded in this test size
	protected int getUltpTestSize() {
		return ultpTestSize;
	}

	// The number of bytes downloaded in this test size
	protected int getDltpTestSize() {
		return dltpTestSize;
	}
}
