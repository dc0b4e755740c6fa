package com.pritavex.qos.sdk;

class QosResults2 {

	protected static double downloadThroughput;
	protected static double uploadThroughput;
	protected static double averageJitter;
	protected static double maximumJitter;
	protected static double minimumJitter;
	protected static double averageLatency;
	protected static double maximumLatency;
	protected static double minimumLatency;
	protected static int packetsSent;
	protected static int packetsLost;
	protected static double packetLossPercentage;
	protected static double packetDiscardPercentage;
	protected static int packetsDiscarded;
	protected static int packetsOutOfSequence;

	/**
	 * Copies the current values from {@code QosResults}.
	 */
	QosResults2() {
		downloadThroughput = QosResults.getDownloadThroughput();
		uploadThroughput = QosResults.getUploadThroughput();
		averageJitter = QosResults.getAverageJitter();
		maximumJitter = QosResults.getMaximumJitter();
		minimumJitter = QosResults.getMinimumJitter();
		averageLatency = QosResults.getAverageLatency();
		maximumLatency = QosResults.getMaximumLatency();
		minimumLatency = QosResults.getMinimumLatency();
		packetsSent = QosResults.getNumberOfPacketsSent();
		packetsLost = QosResults.getNumberOfPacketsLost();
		packetLossPercentage = QosResults.getPacketLossPercentage();
		packetsDiscarded = QosResults.getNumberOfPacketsDiscarded();
		packetDiscardPercentage = QosResults.getPacketDiscardPercentage();
		packetsOutOfSequence = QosResults.getPacketsOutOfSequence();
	}

}
