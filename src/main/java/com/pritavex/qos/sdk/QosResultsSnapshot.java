/*
 * Copies the throughput, jitter, latency and packet results that QosResults reports at the moment
 * of construction into fields of this object, so later changes in QosResults leave the copy as it
 * was.
 */
package com.pritavex.qos.sdk;

class QosResultsSnapshot {

	/**
	 * Every field is a primitive with no getter or setter, so classes in this package read the
	 * copied values directly from the fields.
	 */
	protected double downloadThroughput;
	protected double uploadThroughput;
	protected double averageJitter;
	protected double maximumJitter;
	protected double minimumJitter;
	protected double averageLatency;
	protected double maximumLatency;
	protected double minimumLatency;
	protected int packetsSent;
	protected int packetsLost;
	protected double packetLossPercentage;
	protected double packetDiscardPercentage;
	protected int packetsDiscarded;
	protected int packetsOutOfSequence;

	/**
	 * Copies the current values from {@code QosResults}.
	 */
	QosResultsSnapshot() {
		// Each field is filled by its own QosResults getter at construction, and nothing in this
		// class changes it afterwards.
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
