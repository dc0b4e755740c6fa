package com.pritavex.qos.sdk;

/** 
 * Class that comprehends a Bounded container of the variables that hold the result of the
 * QoS test.
 */
class QosResults {
	
	/**
	 * Result variable that holds the download speed.
	 */
	private static double downloadThroughput= QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the upload speed.
	 */
	private static double uploadThroughput= QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the Average Jitter in the QoS test, in ms.
	 */
	private static double  averageJitter = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the Maximum Jitter in the QoS test, in ms.
	 */
	private static double  maximumJitter = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the Minimum Jitter in the QoS test, in ms.
	 */
	private static double minimumJitter = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the Average Latency in the QoS test, in ms.
	 */
	private static double averageLatency = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the Maximum Latency in the QoS test, in ms.
	 */
	private static double maximumLatency = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the Minimum Latency in the QoS test, in ms.
	 */
	private static double minimumLatency = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the number of sent packets in the QoS test.
	 */
	private static int  numberOfPacketsSent = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the number of lost packets in the QoS test.
	 */
	private static int  numberOfPacketsLost = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the percentage of lost packets in the QoS test.
	 */
	private static double packetLossPercentage = QosConstants.getDefaultErrorCode();
	
	/**
	 * Result variable that holds the percentage of packet discard (Lost and Out of sequence).
	 */
	private static double packetDiscardPercentage = QosConstants.getDefaultErrorCode();

    /**
	 * Result variable that holds the number of discarded packets (Lost and Out of sequence).
	 */
	private static  int numberOfPacketsDiscarded = QosConstants.getDefaultErrorCode();

	/**
	 * Result variable that holds the total of packets out of sequence.
	 */
	private static int totalPacketsOutOfSequence = QosConstants.getDefaultErrorCode();

	/**
	 * Set the downloadThroughput variable, which corresponds to the download throughput of the
	 * last Qos test executed.
	 * 
	 * @param downloadThroughput
	 */
	protected static void setDownloadThroughput(double downloadThroughput) {
		// Every field in this class is static, so there is one set of results per process, shared
		// by all callers. Each value holds until the next test or resetStaticResults overwrites
		// it.
		QosResults.downloadThroughput = downloadThroughput;
	}

	/**
	 * Set the uploadThroughput variable, which corresponds to the upload throughput of the
	 * last Qos test executed.
	 * @param uploadThroughput
	 */
	protected static void setUploadThroughput(double uploadThroughput) {
		// runThroughputTest sets both throughput values to the error code before measuring. A run
		// that fails therefore leaves the error code here, not an earlier figure.
		QosResults.uploadThroughput = uploadThroughput;
	}

	/**
	 * Set the averageJitter variable, which corresponds to the average jitter, in ms, of the
	 * last Qos test executed.
	 * @param averageJitter
	 */
	protected static void setAverageJitter(double averageJitter) {
		QosResults.averageJitter = averageJitter;
	}

	/**
	 * Set the maximumJitter variable, which corresponds to the maximum jitter, in ms, of the
	 * last Qos test executed.
	 * @param maximumJitter
	 */
	protected static void setMaximumJitter(double maximumJitter) {
		// When no two in-sequence packets arrive, computeQosResults stores 0 for the jitter
		// values, not the error code.
		QosResults.maximumJitter = maximumJitter;
	}

	/**
	 * Set the minimumJitter variable, which corresponds to the minimum jitter, in ms, of the
	 * last Qos test executed.
	 * @param minimumJitter
	 */
	protected static void setMinimumJitter(double minimumJitter) {
		QosResults.minimumJitter = minimumJitter;
	}

	/**
	 * Set the averageLatency variable, which corresponds to the average Latency, in ms, of the
	 * last Qos test executed.
	 * @param averageLatency
	 */
	protected static void setAverageLatency(double averageLatency) {
		// Latency is half the measured round trip, converted from ns to ms. A 40 ms round trip is
		// stored as 20.0.
		QosResults.averageLatency = averageLatency;
	}

	/**
	 * Set the maximumLatency variable, which corresponds to the maximum Latency, in ms, of the
	 * last Qos test executed.
	 * @param maximumLatency
	 */
	protected static void setMaximumLatency(double maximumLatency) {
		QosResults.maximumLatency = maximumLatency;
	}

	/**
	 * Set the minimumLatency variable, which corresponds to the minimum Latency, in ms, of the
	 * last Qos test executed.
	 * @param minLatency
	 */
	protected static void setMinimumLatency(double minLatency) {
        // The parameter name differs from the field, so the bare name here refers to the static
        // field.
        minimumLatency = minLatency;
	}

	/**
	 * Set the numberOfPacketsSent variable, which corresponds to the number of packets that were
	 * sent in the QoS test, in a various sample number that the user must specify in the QoS test.
	 * @param numberOfPacketsSent
	 */
	protected static void setNumberOfPacketsSent(int numberOfPacketsSent) {
		// computeQosResults stores QosConfig.getPacketsToSend() here. That is the configured
		// count, and it is also the base of both percentages.
		QosResults.numberOfPacketsSent = numberOfPacketsSent;
	}

	/**
	 * Set the numberOfPacketsLost variable, which corresponds to the number of packets that were
	 * lost in the QoS test, from a various number that the user must specify in the QoS test.
	 * @param numberOfPacketsLost
	 */
	protected static void setNumberOfPacketsLost(int numberOfPacketsLost) {
		// Computed as packets to send minus distinct packet numbers received. With 100 configured
		// and 95 distinct echoes, this is 5.
		QosResults.numberOfPacketsLost = numberOfPacketsLost;
	}

    /**
     * Set the numberOfPacketsDiscarded variable, which corresponds to the number of packets that were
     * discarded also known as the number of packets lost plus the number of packets that were out of
     * sequence, from a various number that the user must specify in the QoS test.
     * @param numberOfPacketsDiscarded
     */
    protected static void setNumberOfPacketsDiscarded(int numberOfPacketsDiscarded) {
        // Lost plus out of sequence, so 5 lost and 3 out of sequence give 8.
        QosResults.numberOfPacketsDiscarded = numberOfPacketsDiscarded;
    }

	/**
	 * Set the packetLossPercentage variable, which corresponds to the packet loss percentage
	 * of the last QoS test that was run.
	 * @param packetLossPercentage
	 */
	protected static void setPacketLossPercentage(double packetLossPercentage) {
        // A percent of the configured packet count, not a fraction. 5 lost of 100 gives 5.0, not
        // 0.05.
        QosResults.packetLossPercentage = packetLossPercentage;
	}

    /**
     * Set the packetDiscardPercentage variable, which corresponds to the packet discard percentage
     * of the last QoS test that was run.
     * @param packetDiscardPercentage
     */
    protected static void setPacketDiscardPercentage(double packetDiscardPercentage) {
        // Uses the same base as the loss percentage, so 8 discarded of 100 gives 8.0.
        QosResults.packetDiscardPercentage = packetDiscardPercentage;
    }

	/**
	 * Set the totalPacketsOutOfSequence variable, which corresponds to the total packets out of sequence
	 * of the last QoS test that was run.
	 * @param totalPacketsOutofSequence
	 */
	protected static void setTotalPacketsOutOfSequence(int totalPacketsOutofSequence){
		// A received packet whose number is not exactly one above the previous one counts here. A
		// gap left by a lost packet therefore adds one as well.
		QosResults.totalPacketsOutOfSequence = totalPacketsOutofSequence;
	}


	/**
	 * Get the current values of the downloadThroughput variable.
	 * @return
	 */
	protected static double getDownloadThroughput() {
		// Getters return the last stored value. Before any test completes, they return the default
		// error code set when the class loads.
		return downloadThroughput;
	}

	/**
	 * Get the current values of the uploadThroughput variable.
	 * @return
	 */
	protected static double getUploadThroughput() {
		return uploadThroughput;
	}

	/**
	 * Get the current values of the averageJitter variable.
	 * @return
	 */
	protected static double getAverageJitter() {
		return averageJitter;
	}

	/**
	 * Get the current values of the maximumJitter variable.
	 * @return
	 */
	protected static double getMaximumJitter() {
		return maximumJitter;
	}

	/**
	 * Get the current values of the minimumJitter variable.
	 * @return
	 */
	protected static double getMinimumJitter() {
		return minimumJitter;
	}

	/**
	 * Get the current values of the averageLatency variable.
	 * @return
	 */
	protected static double getAverageLatency() {
		return averageLatency;
	}

	/**
	 * Get the current values of the maximumLatency variable.
	 * @return
	 */
	protected static double getMaximumLatency() {
		return maximumLatency;
	}

	/**
	 * Get the current values of the minimumLatency variable.
	 * @return
	 */
	protected static double getMinimumLatency() {
		return minimumLatency;
	}

	/**
	 * Get the current values of the numberOfPacketsSent variable.
	 * @return
	 */
	protected static int getNumberOfPacketsSent() {
		return numberOfPacketsSent;
	}

	/**
	 * Get the current values of the numberOfPacketsLost variable.
	 * @return
	 */
	protected static int getNumberOfPacketsLost() {
		return numberOfPacketsLost;
	}

	/**
	 * Get the current values of the packetLossPercentage variable.
	 * @return
	 */
	protected static double getPacketLossPercentage() {
		return packetLossPercentage;
	}

    /**
     * Get the current values of the numberOfPacketsDiscarded variable.
     * @return
     */
    protected static int getNumberOfPacketsDiscarded() {
        // Packet counts are int here, but in the result Bundles they are stored as double, except
        // packets sent.
        return numberOfPacketsDiscarded;
    }

    /**
	 * Get the current values of the packetDiscardPercentage variable.
	 * @return
	 */
	protected static double getPacketDiscardPercentage() {
		return packetDiscardPercentage;
	}

	/**
	 * Get the number of packets out of sequence of the last QoS test that was run.
	 * @return The total packets out of sequence.
	 */
	protected static int getPacketsOutOfSequence() { return totalPacketsOutOfSequence ;}
}
