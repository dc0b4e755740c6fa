package com.pritavex.qos.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pritavex.utilities.TUConfiguration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The QoS tester class. This Object Class make the heavy lifting to the QoS Test activities.
 *
 */
class UdpQosTester {

    /**
     * Variable that holds the communication thread.
     */
    private volatile Thread testThread;

    /**
     * Socket variable to be used along the UDP communication packets.
     */
    DatagramSocket socket = null;

    /**
     * State variable, to indicate if a packet was returned or not.
     */
    volatile boolean gotResponse = false;

    /**
     * Results Bundle filled by the receiving thread.
     */
    Bundle results;

    /**
     * A handler for Thread messages
     */
    private Handler handler;

    /**
     * Receiving thread
     */
    protected final Runnable receiverTask = new Runnable() {

        // The receiver runs on its own thread with a Looper, so stopThread can end it by quitting
        // that looper. Results are published only if this thread is still the current testThread.
        @Override
        public void run() {
            // A Handler created on a thread with no prepared Looper throws, so prepare must come
            // first.
            Looper.prepare();
            handler = new Handler();
            // This blocks until twice the configured packet count is reached, the QosConfig
            // timeout passes, or a receive fails. The 2000 ms socket timeout set in runLatencyTest
            // is one such failure.
            Bundle received = receivePackets(socket, QosConfig.getPacketsToSend());
            // stopThread clears testThread before interrupting, so a receiver that was stopped
            // sees a mismatch here.
            if (Thread.currentThread() != testThread) {
                return; // the run was stopped and no longer waits for these results
            }
            // results is written before the volatile gotResponse. A thread that reads gotResponse
            // as true therefore also sees this Bundle.
            results = received;
            // Check if the data that was returned is valid or not
            long[] receiveTimes = results.getLongArray("TIME");
            // An empty receive list is turned into {0}, so 0 in element 0 means nothing came back.
            gotResponse = receiveTimes[0] != 0;
            // This keeps the thread parked until stopThread quits the looper.
            Looper.loop();
        }
    };

    /**
     * This method sends a continuing set of UDP packets to the server.
     *
     * @param s                  The DatagramSocket.
     * @param serverUrl          The server address URL, represented by a String Format.
     * @param numberOfPackets    The number of packets to be sent.
     * @param packetPayloadSize  The packet size, in bytes.
     * @return The send time, in ns, of each packet; the first entry is 0 if sending failed.
     * @throws InterruptedException
     */
    private long[] sendPackets(DatagramSocket s, String serverUrl, int numberOfPackets, int packetPayloadSize)
            throws InterruptedException {
        // numberOfPackets must be at least 1, because callers read element 0 as the success flag.
        long[] sendTimes = new long[numberOfPackets];
        try {
            // The server port is fixed here and not taken from configuration.
            int server_port = 10050;
            InetAddress serverAddress = InetAddress.getByName(serverUrl);
            // The packet number travels as one byte. It counts up to 127, then wraps to -128.
            byte packetNumber = 0;
            // Only the first byte is sent (msg_length is 1), so packetPayloadSize only sizes the
            // buffer. It must be at least 1 for message[0] to exist.
            byte[] message = new byte[packetPayloadSize];
            int msg_length = 1;
            for (int i = 0; i < numberOfPackets; i++) {
                message[0] = packetNumber;
                DatagramPacket p = new DatagramPacket(message, msg_length, serverAddress, server_port);
                // The time is taken just before send but stored only after send returns, so a
                // failed send leaves its slot at 0.
                long beforeTime = System.nanoTime();
                s.send(p);
                sendTimes[i] = beforeTime;
                packetNumber++;
            }
        } catch (IOException e1) {
            // Zeroing element 0 marks the whole run as failed. Times already stored in later slots
            // are left in place.
            sendTimes[0] = 0;// indicate the test failed
        }
        return sendTimes;
    }

    /**
     * This method receives the UDP packets that were sent from the server. The method is listing
     * for a number of packets equal to the parameter {@code numberOfPackets}. The packets are timed
     * and the number of actual packets that was received is stored. The method times out after
     * {@code QosConfig.getTimeout()} has passed, even if the current packet receive goal is not met.
     *
     * @param socket          The DatagramSocket used for the packet UDP receive commands.
     * @param numberOfPackets The Number of packets that are to be received.
     * @return A Bundle that contains all the results from the test.
     */
    private Bundle receivePackets(DatagramSocket socket, int numberOfPackets) {

        // With 50 packets configured, up to 100 receives are accepted, which leaves room for
        // duplicates.
        int maxPackets = numberOfPackets * 2; // accept at most twice the number of packets sent
        Bundle returnBundle = new Bundle();
        int j = 0;

        // Only the packet-number byte is kept; longer datagrams are truncated to this one byte.
        byte[] buffer = new byte[1]; // expected to receive 1 byte
        DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);

        //VARIABLES TO HOLD THE ARRAYLISTS AND OPERATE IN THE LOOP
        ArrayList<Long> returnTimes = new ArrayList<>();
        ArrayList<Byte> returnPacketNumbersInBytesForm = new ArrayList<>();

        //VARIABLES FOR THE PROTOTYPE TIMEOUT
        long time = System.currentTimeMillis();
        // The deadline is checked only between receives. A blocked receive can run past it by up
        // to the socket timeout.
        long millisecondsToWait = QosConfig.getTimeout();
        long timeout = time + millisecondsToWait;

        int i = 0;

        // The first receive exception also ends the loop, including a socket timeout. A 2 s
        // silence therefore stops collection early.
        while (i < maxPackets && System.currentTimeMillis() < timeout) {
            try {
                socket.receive(receivePacket);//retrieve the packets
                // i always equals the list size, so add(i, ...) appends.
                returnTimes.add(i, System.nanoTime());
                // buffer[0] must be read before the next receive overwrites it.
                returnPacketNumbersInBytesForm.add(i, buffer[0]);
                // j always equals i; it is what gets reported as PACKETS RETURNED.
                j++;
                i++;
            } catch (IOException | NullPointerException e1) {// stop receiving on socket timeout or error
                break;
            }
        }

        //convert to primitive types
        long[] results = longListToArray(returnTimes);
        // Both lists become {0} when empty. TIME {0} with PACKETS RETURNED 0 is the "no reply"
        // signal.
        int[] returnPacketNumbers = byteListToInts(returnPacketNumbersInBytesForm);

        // runLatencyTest reads these exact keys from the field results. Renaming a key here breaks
        // those reads.
        returnBundle.putInt("PACKETS RETURNED", j);
        returnBundle.putLongArray("TIME", results);
        returnBundle.putIntArray("PACKET NUMBERS", returnPacketNumbers);

        return returnBundle;
    }

    /**
     * A utility method that takes an ArrayList of Bytes and returns its integer array correspondent.
     *
     * @param bytes An ArrayList of type Byte.
     * @return An integer array representation of the input.
     */
    protected static int[] byteListToInts(ArrayList<Byte> bytes) {
        // Bytes are sign-extended, so a byte of -1 becomes -1, not 255.
        int[] ret = new int[bytes.size()];
        if (bytes.size() > 0) {
            Iterator<Byte> iterator = bytes.iterator();
            for (int i = 0; i < ret.length; i++) {
                ret[i] = iterator.next();
            }
        } else {
            // Empty input gives the one-element array {0} rather than an empty array.
            ret = new int[]{0};
        }
        return ret;
    }

    /**
     * A utility method that takes an ArrayList of Long and returns a Long array representation of it.
     *
     * @param longs an ArrayList of type Long.
     * @return A long array representation of the input.
     */
    protected static long[] longListToArray(ArrayList<Long> longs) {

        long[] ret = new long[longs.size()];
        if (longs.size() > 0) {
            Iterator<Long> iterator = longs.iterator();
            for (int i = 0; i < ret.length; i++) {
                ret[i] = iterator.next();
            }
        } else {
            // Element 0 being 0 is what callers treat as "nothing received".
            ret = new long[]{0};
        }
        return ret;
    }

    /**
     * A utility method that takes an ArrayList of Integers and returns an Integer array representation of it.
     *
     * @param integers an ArrayList of type Integer.
     * @return An integer array representation of the input.
     */
    protected static int[] integerListToArray(ArrayList<Integer> integers) {

        int[] ret = new int[integers.size()];
        if (integers.size() > 0) {
            Iterator<Integer> iterator = integers.iterator();
            for (int i = 0; i < ret.length; i++) {
                ret[i] = iterator.next();
            }
        } else {
            // Empty input gives {0}, the same as the other list converters.
            ret = new int[]{0};
        }
        return ret;
    }

    /*######################################################*/
    /*###################LATENCY TEST#######################*/
    /*######################################################*/

    /**
     * This method implements the QoS test. It calls the sendPackets() and receivePackets() methods internally.
     *
     * @param numberOfPackets   The number of packets that are to be sent in the test.
     * @param packetPayloadSize The size of the packets that are to be sent.
     * @param timeout           The timeout value for the test to operate.
     * @return A Bundle with the QoS results from the QoS test.
     * @throws InterruptedException
     */
    protected synchronized Bundle runLatencyTest(int numberOfPackets,
                                                 int packetPayloadSize,
                                                 int timeout)
            throws InterruptedException {

        // This local shadows the results field, which holds the receiver's raw output.
        Bundle results = new Bundle();
        boolean worked;

        // A stored preference overrides the configured server and is written back into QosConfig.
        // Otherwise the configured value is used.
        String serverUrl = TUConfiguration.getValueFromPreferenceKey(QosConstants.getContext(), QosConstants.sharedPreferenceSRKey);
        if(serverUrl != null){
            QosConfig.setServerUrl(serverUrl);
        }else {
            serverUrl = QosConfig.getServerUrl();
        }

        try {
            // prepare and start the test.
            socket = new DatagramSocket();
            // Each receive gives up after 2000 ms, so the receiver returns after that much
            // silence.
            socket.setSoTimeout(2000);

            // The receiver is started before the first send so it is already waiting on the
            // socket. If a receiver is still running, startThread does nothing.
            startThread();
            // Loss figures are computed against QosConfig.getPacketsToSend(), not numberOfPackets.
            long[] sendResults = sendPackets(socket, serverUrl, numberOfPackets, packetPayloadSize);

            if (sendResults[0] != 0) {
                // timeout is in ms and counted from the end of sending. If nothing returns,
                // gotResponse stays false and the wait runs to this deadline.
                long waitTime = System.currentTimeMillis() + timeout;
                while (!gotResponse) {
                    // The loop polls every 20 ms and aborts on the deadline or on a user stop
                    // request.
                    if (System.currentTimeMillis() < waitTime && !QosConfig.isStopRequested()) {
                        Thread.sleep(20);
                    } else {
                        sendResults[0] = 0;
                        stopThread();//Abort all operations.
                        resetStaticResults();//Reset the results to error codes.
                        // The stopped flag tells a user stop apart from a timeout; both carry only
                        // error codes.
                        results = buildDefaultResults(QosConfig.isStopRequested(), true);
                        return results;
                    }
                }
                // The receiver has already published its Bundle, so quitting its looper loses
                // nothing.
                stopThread();//parse the results
                // Reset so that the next run waits for its own response.
                gotResponse = false;

                //Check if the received data is valid. If not, return an error.
                long[] receiveTimes = this.results.getLongArray("TIME");
                worked = receiveTimes[0] != 0;

                if (worked) {
                    // Record the parameters and use them in the results
                    int[] packetNumbers = this.results.getIntArray("PACKET NUMBERS");
                    int packetsReturned = this.results.getInt("PACKETS RETURNED");
                    // Cleared so that a later run cannot pick up this run's raw data.
                    this.results = new Bundle();
                    // null here means computeQosResults caught an exception.
                    results = computeQosResults(receiveTimes, sendResults, packetNumbers, packetsReturned);
                    if (results != null) {
                        results.putBoolean(QosConstants.getQosTestStopped(), false);
                        results.putBoolean(QosConstants.getQosTestPassed(), true);
                        return results;
                    } else {
                        resetStaticResults();
                        results = buildDefaultResults(false, true);
                        return results;
                    }
                } else {
                    resetStaticResults();
                    results = buildDefaultResults(false, true);
                    return results;
                }
            } else {
                // On this path the static results are not reset, so QosResults keeps what it held
                // before.
                stopThread(); //Abort all operations.
                results = buildDefaultResults(false, true);
                return results;
            }

        } catch (SocketException e) {
            e.printStackTrace();
            results = buildDefaultResults(false, true);
        } finally {
            // Runs on every exit. Closing the socket also makes a still-blocked receive in the
            // receiver throw and return.
            if (socket != null) {
                socket.close();
            }
        }
       // Reached only after a SocketException.
       return results;
    }

    /**
     * Build a default Bundle result that contains only error options. The analyst will know in this way that
     * something is wrong or that the test could not be performed for any reason.
     *
     * @param wasStopped If the test was forcefully stopped. use the variable QosConfig.stopRequest to take the decision.
     * @param isErrorOrNotTested True to fill in the error code, false to fill in the test-not-performed code.
     * @return The results Bundle with only error codes.
     */
    protected static Bundle buildDefaultResults(boolean wasStopped,boolean isErrorOrNotTested) {
        Bundle results = new Bundle();
        double toReturn;
        // true fills the error code; false fills the test-not-performed code.
        if (isErrorOrNotTested) {
            toReturn = QosConstants.getDefaultErrorCode();
        } else {
            toReturn = QosConstants.getDefaultTestNotPerformedCode();
        }
        results.putBoolean(QosConstants.getQosTestStopped(), wasStopped); //indicate if the test was stopped by error or by purpose
        results.putBoolean(QosConstants.getQosTestPassed(), false);
        results.putDouble(QosConstants.getQosTestAvgJitt(), toReturn);
        results.putDouble(QosConstants.getQosTestMaxJitt(), toReturn);
        results.putDouble(QosConstants.getQosTestMinJitt(), toReturn);
        results.putDouble(QosConstants.getQosTestAvgLat(), toReturn);
        results.putDouble(QosConstants.getQosTestMaxLat(), toReturn);
        results.putDouble(QosConstants.getQosTestMinLat(), toReturn);
        // Packets sent is stored as int, while the other counts are stored as double. Readers must
        // use getInt for sent and getDouble for the rest, because a Bundle returns the default on
        // a type mismatch.
        results.putInt(QosConstants.getQosTestPacketsSent(), (int) toReturn);
        results.putDouble(QosConstants.getQosTestPacketsLost(), toReturn);
        results.putDouble(QosConstants.getQosTestPacketLostPercent(), toReturn);
        results.putDouble(QosConstants.getQosTestPacketsOutOfSeq(), toReturn);
        results.putDouble(QosConstants.getQosTestPacketsDiscarded(), toReturn);
        results.putDouble(QosConstants.getQosTestPacketsDiscardPercent(), toReturn);
        return results;
    }

    /**
     * Build a default Bundle result that contains only error options. The analyst will know in this way that
     * something is wrong or that the test could not be performed for any reason.
     *
     * @param wasStopped If the test was forcefully stopped. use the variable QosConfig.stopRequest to take the decision.
     * @param isErrorOrNotTested True to fill in the error code, false to fill in the test-not-performed code.
     * @return The results Bundle with only error codes.
     */
    protected static Bundle buildDefaultThroughputResults(boolean wasStopped,boolean isErrorOrNotTested) {
        Bundle results = new Bundle();
        double toReturn;
        if (isErrorOrNotTested) {
            toReturn = QosConstants.getDefaultErrorCode();
        } else {
            toReturn = QosConstants.getDefaultTestNotPerformedCode();
        }

        // This carries only the two throughput keys besides the stopped and passed flags.
        results.putBoolean(QosConstants.getQosTestStopped(), wasStopped); //indicate if the test was stopped by error or by purpose
        results.putBoolean(QosConstants.getQosTestPassed(), false);
        results.putDouble(QosConstants.getQosTestDlTp(), toReturn);
        results.putDouble(QosConstants.getQosTestUlTp(), toReturn);

        return results;
    }
    /**
     * Reset the static results that are used to store the results, they are always overwritten, so in case
     * someone starts a new connection, the old values would be overwritten.
     */
    protected static void resetStaticResults() {
        // The throughput values are left untouched; runThroughputTest resets those itself.
        QosResults.setAverageJitter(QosConstants.getDefaultErrorCode());
        QosResults.setMaximumJitter(QosConstants.getDefaultErrorCode());
        QosResults.setMinimumJitter(QosConstants.getDefaultErrorCode());
        QosResults.setAverageLatency(QosConstants.getDefaultErrorCode());
        QosResults.setMaximumLatency(QosConstants.getDefaultErrorCode());
        QosResults.setMinimumLatency(QosConstants.getDefaultErrorCode());
        QosResults.setNumberOfPacketsSent(QosConstants.getDefaultErrorCode());
        QosResults.setNumberOfPacketsLost(QosConstants.getDefaultErrorCode());
        QosResults.setPacketLossPercentage(QosConstants.getDefaultErrorCode());
        QosResults.setTotalPacketsOutOfSequence(QosConstants.getDefaultErrorCode());
        QosResults.setNumberOfPacketsDiscarded(QosConstants.getDefaultErrorCode());
        QosResults.setPacketDiscardPercentage(QosConstants.getDefaultErrorCode());
    }

    /**
     * Compute the QoS results with the data obtained with the Latency test
     *
     * @param receiveTimes An array that corresponds to the received time for the packets.
     * @param sendResults An array with the results that were returned from the method sendPackets().
     * @param packetNumbers An Array containing the packet numbers that were echoed back from the server.
     * @param packetsReturned The number of packets received back
     * @return An results Bundle with the values corresponding to the computation of the QoS test results,
     * or null if the computation failed.
     */
    private Bundle computeQosResults(long[] receiveTimes, long[] sendResults,
                                     int[] packetNumbers, int packetsReturned) {

        // Any exception, such as a packet number outside the send array, yields null. The caller
        // turns null into error results.
        try {
            //Variable declaration and post filtering initialization of the variables necessary for the computations.
            boolean isVeryFirstRun = true, isFirstJitterTest = true;
            int numberOfPacketsOutOfSequence = 0, oldNumber = 0;
            int numberOfPacketsLost, totalPacketsDiscardedAndLost, jitterCount = 0, latencyCount = 0, sentPackets;
            long currentLatency, minimumLatency = 0, maximumLatency = 0, sumOfLatency = 0, averageLatency;
            long currentJitter, averageJitter, sumOfJitter = 0, maximumJitter = 0, minimumJitter = 0, oldLatency = 0;
            double packLostPercentage, totalPacketLossDiscardPercentage, avgJitt, maxJitt, minJitt, maxLat, minLat, avgLat;

            // Duplicates are removed first, and the first arrival of each packet number is kept.
            Bundle duplicateResults = filterDuplicates(receiveTimes, packetNumbers);
            long[] receivedTimes = duplicateResults.getLongArray("ReceivedTimes");
            int[] receivedPackets = duplicateResults.getIntArray("ReceivedPackets");
            int numberDuplicated = duplicateResults.getInt("NumberOfDuplicates");

            //For loop for gathering the data.
            for (int index = 0; index < receivedTimes.length; index++) {

                // The first packet sets the latency baseline and min/max; it has no jitter.
                if (isVeryFirstRun) {

                    isVeryFirstRun = false;
                    oldNumber = receivedPackets[index];
                    // Half the round trip, in ns. Sent at 1,000,000 and received at 41,000,000,
                    // this gives 20,000,000, which is 20 ms.
                    oldLatency = (receivedTimes[index] - sendResults[oldNumber]) / 2;
                    sumOfLatency += oldLatency;
                    latencyCount++;
                    minimumLatency = oldLatency;
                    maximumLatency = oldLatency;

                } else if (oldNumber + 1 == receivedPackets[index]) {

                    // A packet counts as in sequence only when its number is exactly one above the
                    // previous one.
                    oldNumber++;
                    currentLatency = (receivedTimes[index] - sendResults[receivedPackets[index]]) / 2;
                    // Jitter is the change between consecutive in-sequence latencies. Latencies of
                    // 20 ms and then 23 ms give 3 ms.
                    currentJitter = Math.abs(currentLatency - oldLatency);
                    oldLatency = currentLatency;

                    if (isFirstJitterTest) {
                        // The first jitter seeds both min and max, so the minimum does not stick
                        // at the initial 0.
                        isFirstJitterTest = false;
                        maximumJitter = currentJitter;
                        minimumJitter = currentJitter;
                    }

                    sumOfJitter += currentJitter;
                    jitterCount++;

                    sumOfLatency += currentLatency;
                    latencyCount++;

                    if (currentLatency < minimumLatency) {
                        minimumLatency = currentLatency;
                    }
                    if (currentLatency > maximumLatency) {
                        maximumLatency = currentLatency;
                    }
                    if (currentJitter < minimumJitter) {
                        minimumJitter = currentJitter;
                    }
                    if (currentJitter > maximumJitter) {
                        maximumJitter = currentJitter;
                    }

                } else {

                    // An out-of-sequence packet or a gap still counts toward latency. It restarts
                    // the jitter baseline without adding jitter, so for 0, 1, 3 the 3 is counted
                    // here.
                    oldNumber = receivedPackets[index];
                    oldLatency = (receivedTimes[index] - sendResults[oldNumber]) / 2;
                    sumOfLatency += oldLatency;
                    if (oldLatency < minimumLatency) {
                        minimumLatency = oldLatency;
                    }
                    if (oldLatency > maximumLatency) {
                        maximumLatency = oldLatency;
                    }
                    latencyCount++;
                    numberOfPacketsOutOfSequence++;
                }
            }

            /*Start computing results, with the collected data.
             */
            averageJitter = jitterCount > 0 ? sumOfJitter / jitterCount : 0;
            // latencyCount is at least 1, because the arrays always hold at least one element. The
            // division truncates to whole ns.
            averageLatency = sumOfLatency / latencyCount;
            // Each loop pass counts one distinct packet, so 100 to send and 95 distinct give 5
            // lost.
            numberOfPacketsLost = QosConfig.getPacketsToSend() - latencyCount;

            // 100.0 forces floating division, so 5 of 100 gives 5.0. A configured count of 0 gives
            // Infinity or NaN, not an exception.
            packLostPercentage = (numberOfPacketsLost * 100.0) / QosConfig.getPacketsToSend();
            // 5 lost plus 3 out of sequence gives 8 discarded.
            totalPacketsDiscardedAndLost = numberOfPacketsLost + numberOfPacketsOutOfSequence;
            totalPacketLossDiscardPercentage = (totalPacketsDiscardedAndLost * 100.0) / QosConfig.getPacketsToSend();

            /* Return the results to a Bundle in ms.
             */
            double nsInMs = 1E06;
            // Converts whole ns to ms, so 3,000,000 becomes 3.0.
            avgJitt = averageJitter / nsInMs;
            maxJitt = maximumJitter / nsInMs;
            minJitt = minimumJitter / nsInMs;
            avgLat = averageLatency / nsInMs;
            maxLat = maximumLatency / nsInMs;
            minLat = minimumLatency / nsInMs;
            sentPackets = QosConfig.getPacketsToSend();

            //Store the results in the static objects.
            QosResults.setAverageJitter(avgJitt);
            // The static copies and the returned Bundle carry identical values.
            QosResults.setMaximumJitter(maxJitt);
            QosResults.setMinimumJitter(minJitt);
            QosResults.setAverageLatency(avgLat);
            QosResults.setMaximumLatency(maxLat);
            QosResults.setMinimumLatency(minLat);
            QosResults.setNumberOfPacketsSent(sentPackets);
            QosResults.setNumberOfPacketsLost(numberOfPacketsLost);
            QosResults.setPacketLossPercentage(packLostPercentage);
            QosResults.setTotalPacketsOutOfSequence(numberOfPacketsOutOfSequence);
            QosResults.setNumberOfPacketsDiscarded(totalPacketsDiscardedAndLost);
            QosResults.setPacketDiscardPercentage(totalPacketLossDiscardPercentage);

            //Place the results in a Bundle object and return them.
            Bundle bundle = new Bundle();
            bundle.putDouble(QosConstants.getQosTestAvgJitt(), avgJitt);
            bundle.putDouble(QosConstants.getQosTestMaxJitt(), maxJitt);
            bundle.putDouble(QosConstants.getQosTestMinJitt(), minJitt);
            bundle.putDouble(QosConstants.getQosTestAvgLat(), avgLat);
            bundle.putDouble(QosConstants.getQosTestMaxLat(), maxLat);
            bundle.putDouble(QosConstants.getQosTestMinLat(), minLat);
            bundle.putInt(QosConstants.getQosTestPacketsSent(), sentPackets);
            // Counts are stored as double, matching buildDefaultResults, so readers use getDouble
            // for them.
            bundle.putDouble(QosConstants.getQosTestPacketsLost(), numberOfPacketsLost);
            bundle.putDouble(QosConstants.getQosTestPacketLostPercent(), packLostPercentage);
            bundle.putDouble(QosConstants.getQosTestPacketsOutOfSeq(), numberOfPacketsOutOfSequence);
            bundle.putDouble(QosConstants.getQosTestPacketsDiscarded(), totalPacketsDiscardedAndLost);
            bundle.putDouble(QosConstants.getQosTestPacketsDiscardPercent(), totalPacketLossDiscardPercentage);

            return bundle;
        } catch (Exception e1) {
            System.out.println(e1.getMessage());
            return null;
        }
    }

    /**
     * Filter the duplicated packets, arising from errors from the network. It compare a number being
     * received with the numers already received, and skips that packet that are reportedly duplicates.
     * @param receiveTimes A homologue array to {@code packetNumbers}, where the timers are stored.
     * @param packetNumbers An array containing the packet Numbers
     * @return A bundle with fields:
     * 1- ReceivedTimes: A long array that correspond to the time registered for the reception for that
     * same index packet number.
     * 2- ReceivedPackets: An Integer array, containing the packet number that was actually returned by
     * the server.
     * 3- NumberOfDuplicates: The number of duplicate packets that were skipped.
     */
    private Bundle filterDuplicates(long[] receiveTimes, int[] packetNumbers) {

        ArrayList<Integer> usedIndex = new ArrayList<>();
        ArrayList<Integer> uniquePacketNumbers = new ArrayList<>();
        ArrayList<Long> uniqueReceivedTimes = new ArrayList<>();
        int i = 0;
        int duplicateCount = 0;
        // receiveTimes and packetNumbers must be the same length; i pairs each number with its
        // time.
        for (int pack : packetNumbers) {

            // Only the first occurrence of a number is kept, with its time. Later copies are only
            // counted.
            if (usedIndex.contains(pack)) {
                duplicateCount++;
            } else {
                usedIndex.add(pack);
                uniquePacketNumbers.add(pack);
                uniqueReceivedTimes.add(receiveTimes[i]);
            }
            i++;
        }
        Bundle finalBundle = new Bundle();

        finalBundle.putLongArray("ReceivedTimes", longListToArray(uniqueReceivedTimes));
        finalBundle.putIntArray("ReceivedPackets", integerListToArray(uniquePacketNumbers));
        finalBundle.putInt("NumberOfDuplicates", duplicateCount);

        return finalBundle;
    }

    /**
     * A method that starts the TestThread.
     */
    protected synchronized void startThread() {
        // Only one receiver runs at a time; a call made while one is running does nothing.
        if (testThread == null) {
            testThread = new Thread(receiverTask);
            testThread.start();
        }
    }

    /**
     * A method that stops the TestThread from executing and cleans the handler.
     */
    protected synchronized void stopThread() {
        if (testThread != null) {
            Thread moribund = testThread;
            // testThread is cleared before the interrupt so the receiver's identity check sees
            // that it was stopped.
            testThread = null;
            moribund.interrupt();
            if(handler != null){
                // Quitting the looper ends Looper.loop() in the receiver. An interrupt alone does
                // not unblock DatagramSocket.receive.
                handler.getLooper().quit();
            }
        }
    }

    /*########################################################*/
    /*#####################THROUGHPUT TEST####################*/
    /*########################################################*/

    /**
     * Start a test with a given Test Size.
     *
     * @param appContext - Used to check for connectivity service
     * @param testSize of the test to use.
     * @param Connid Connection ID
     * @param Trigger The test trigger
     * @return true If the test managed to initiate successfully, false otherwise.
     */
    protected boolean startTestWithSize(Context appContext, TTQoSTestSize.TestSize testSize, int Connid, int Trigger) {
        boolean started = false;
        try {
            QosBroadcaster qos = new QosBroadcaster(appContext);
            // true means startTests returned without throwing. Any exception is swallowed and
            // reported as false.
            qos.startTests(testSize, Connid, Trigger); //start the Http tests Asynctasks
            started = true;
        } catch (Exception e1) {
        }
        return started;
    }

    /**
     * Start a test for a given Connection Id:
     *
     * @param appContext - Used to check for connectivity service
     * @return true If the test managed to initiate successfully, false otherwise.
     */
    protected boolean startTestForConnId(Context appContext, int ConnID, int Trigger) {
        boolean started = false;
        try {
            QosBroadcaster qos = new QosBroadcaster(appContext);
            // true means startTestsForConnection returned without throwing; the exception is
            // discarded.
            qos.startTestsForConnection(ConnID, Trigger); //start the Http tests Asynctasks
            started = true;
        } catch (Exception e1) {
        }
        return started;
    }

    /**
     * This method implements the throughput test. It calls the measureDownload() and measureUpload() methods internally.
     * @param appContext
     * @param testSize The size of the test that will be used to measure the download throughput.
     *                 The size of the test will influence the cellular usage of the device in the
     *                 test.
     *
     * @return A Bundle with the results from the throughput test. Default codes will be set if conditions
     * for the test were not met.
     */
    protected synchronized Bundle runThroughputTest(Context appContext, TTQoSTestSize.TestSize testSize) {
        Bundle results = new Bundle();
        // A stored preference overrides the configured upload and download URLs and is written
        // back into QosConfig.
        String ULURL = TUConfiguration.getValueFromPreferenceKey(appContext, QosConstants.sharedPreferenceULKey);
        if(ULURL != null){
            QosConfig.setUploadUrl(ULURL);
        }else {
            ULURL = QosConfig.getUploadUrl();
        }
        String DLURL = TUConfiguration.getValueFromPreferenceKey(appContext, QosConstants.sharedPreferenceDLKey);
        if(DLURL != null){
            QosConfig.setDownloadUrl(DLURL);
        }else {
            DLURL = QosConfig.getDownloadUrl();
        }


        double[] activeTest = new double[4];
        // Reset before measuring, so any failed or stopped run leaves the error code in
        // QosResults.
        QosResults.setDownloadThroughput(QosConstants.getDefaultErrorCode());
        QosResults.setUploadThroughput(QosConstants.getDefaultErrorCode());
        ThroughputTestConfig throughputObject = new ThroughputTestConfig(testSize);
        boolean isContinuous = testSize == TTQoSTestSize.TestSize.CONTINUOUS_TEST;
        // The download is measured against throughputObject.getTestUrl(). A null result skips the
        // upload entirely.
        double[] download = QosBroadcaster.measureDownload(appContext, throughputObject.getTestUrl(), isContinuous);
        if (download == null) {
            results = buildDefaultThroughputResults(QosConfig.isStopRequested(), true);
            return results;
        } else {
            // The upload uses QosConfig.getUploadUrl(), which the preference lookup above may just
            // have set.
            double[] upload = QosBroadcaster.measureUpload(throughputObject.getUltpTestSize(), QosConfig.getUploadUrl(), appContext, isContinuous);
            if (upload == null) {
                results = buildDefaultThroughputResults(QosConfig.isStopRequested(), true);
                return results;
            } else {
                activeTest[0] = download[0];
                activeTest[1] = download[1];
                activeTest[2] = upload[0];
                activeTest[3] = upload[1];
                // Only element 1 of each measurement is stored and reported as the throughput.
                QosResults.setDownloadThroughput(activeTest[1]);
                QosResults.setUploadThroughput(activeTest[3]);
                results.putBoolean(QosConstants.getQosTestStopped(), false);
                results.putBoolean(QosConstants.getQosTestPassed(), true);
                results.putDouble(QosConstants.getQosTestDlTp(), activeTest[1]);
                results.putDouble(QosConstants.getQosTestUlTp(), activeTest[3]);
                return results;
            }
        }
    }
}
