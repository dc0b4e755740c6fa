package com.pritavex.qos.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * QosBroadcaster
 * 
 * Sends the local broadcasts of the QoS tests (test started, test results),
 * runs the tests in the background, and measures the download and upload
 * throughput over HTTP.
 * 
 */
class QosBroadcaster {

	// Size of the buffer the throughput tests read and write with
	private static final int bufferSize = 8192;

	// The context the background tests report with
	private final Context appContext;

	protected QosBroadcaster(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Broadcasts that a test started.
	 * 
	 * @param hasThroughput
	 *            - whether the test includes a throughput test.
	 */
	protected static void setTestInProgress(boolean hasThroughput) {
		Intent intent = new Intent(QosConstants.getQosTestStartedAction());
		intent.putExtra(QosConstants.getQoSTestStartedExtraHasTp(), hasThroughput);
		// Local broadcasts reach only receivers registered in this process.
		LocalBroadcastManager.getInstance(QosConstants.getContext()).sendBroadcast(intent);
	}

	/**
	 * Broadcasts the results of a test, with the device's byte and packet
	 * counts at the end of the test.
	 * 
	 * @param results
	 *            - the results Bundle of the test.
	 */
	protected static void broadcast(Bundle results) {
		Intent intent = new Intent(QosConstants.getQosTpAction());
		// The results go in first; the end counters put after them replace any result extras with
		// the same keys.
		intent.putExtras(results);
		// These are device-wide totals read at broadcast time, not counts for this test.
		// TrafficStats gives UNSUPPORTED (-1) where the device keeps no counters, and that value
		// is passed on as is.
		intent.putExtra(QosConstants.getQosTestEndTxByteCount(), TrafficStats.getTotalTxBytes());
		intent.putExtra(QosConstants.getQosTestEndRxByteCount(), TrafficStats.getTotalRxBytes());
		intent.putExtra(QosConstants.getQosTestEndTxPacketCount(), TrafficStats.getTotalTxPackets());
		intent.putExtra(QosConstants.getQosTestEndRxPacketCount(), TrafficStats.getTotalRxPackets());
		LocalBroadcastManager.getInstance(QosConstants.getContext()).sendBroadcast(intent);
	}

	/**
	 * Runs a server response test and then a throughput test in the
	 * background; the results are broadcast.
	 */
	protected void startTests(final TTQoSTestSize.TestSize testSize, final int connID, final int trigger) {
		// Each call starts its own thread, so tests started close together run side by side.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failure is only printed, and no results broadcast follows it.
					QosTestRunner.startServerResponseAndThroughputTest(testSize, connID, trigger);
				} catch (Exception e) {
					// the test failed without results, nothing to broadcast
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs a server response test in the background; the results are
	 * broadcast.
	 */
	protected void startTestsForConnection(final int connID, final int trigger) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					QosTestRunner.startServerResponseTestBlocking(connID, trigger);
				} catch (Exception e) {
					// the test failed without results, nothing to broadcast
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Downloads the test file and times it.
	 * 
	 * @param appContext
	 *            - the application context.
	 * @param testUrl
	 *            - the url of the test file.
	 * @param isContinuous
	 *            - if true the download ends at the timeout and counts what
	 *            arrived; otherwise reaching the timeout fails the test.
	 * @return {bytes downloaded, download throughput in kbps}, or null if the
	 *         download failed or a stop was requested.
	 */
	protected static double[] measureDownload(Context appContext, String testUrl, boolean isContinuous) {
		int timeout = QosConfig.getDownloadTimeout();
		HttpURLConnection connection = null;
		try {
			// The clock starts before connecting, so connect and response time count toward both
			// the deadline and the rate.
			long startTime = System.nanoTime();
			// The timeout is in milliseconds. For example, 5000 ms gives a deadline 5,000,000,000
			// ns after the start, which needs the long multiply.
			long deadline = startTime + timeout * 1000000L;
			connection = (HttpURLConnection) new URL(testUrl).openConnection();
			// The same value bounds the connect, each single read, and the whole download.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[bufferSize];
			long bytes = 0;
			int read;
			// The deadline is checked only after a read returns. A stalled read ends by the read
			// timeout instead, which gives null even in continuous mode.
			while ((read = in.read(buffer)) != -1) {
				bytes += read;
				if (QosConfig.isStopRequested()) {
					return null;
				}
				// The buffer read just past the deadline is still counted in bytes.
				if (System.nanoTime() > deadline) {
					if (!isContinuous) {
						return null;
					}
					break;
				}
			}
			in.close();
			return new double[] { bytes, rate(bytes, System.nanoTime() - startTime) };
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Uploads the given number of bytes and times it.
	 * 
	 * @param size
	 *            - the number of bytes to upload.
	 * @param uploadUrl
	 *            - the url to upload to.
	 * @param appContext
	 *            - the application context.
	 * @param isContinuous
	 *            - if true the upload ends at the timeout and counts what was
	 *            sent; otherwise reaching the timeout fails the test.
	 * @return {bytes uploaded, upload throughput in kbps}, or null if the upload
	 *         failed or a stop was requested.
	 */
	protected static double[] measureUpload(int size, String uploadUrl, Context appContext, boolean isContinuous) {
		int timeout = QosConfig.getUploadTimeout();
		HttpURLConnection connection = null;
		try {
			long startTime = System.nanoTime();
			long deadline = startTime + timeout * 1000000L;
			connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// Streaming mode sends each write as a chunk. Without it, HttpURLConnection would
			// buffer the whole body before sending.
			connection.setChunkedStreamingMode(bufferSize);
			OutputStream out = connection.getOutputStream();
			// The buffer is never filled, so the uploaded body is all zero bytes.
			byte[] buffer = new byte[bufferSize];
			long bytes = 0;
			while (bytes < size) {
				// For example, size 20000 writes 8192, 8192, then 3616 bytes. A size of 0 or less
				// writes nothing.
				int length = (int) Math.min(buffer.length, size - bytes);
				out.write(buffer, 0, length);
				bytes += length;
				if (QosConfig.isStopRequested()) {
					return null;
				}
				if (System.nanoTime() > deadline) {
					if (!isContinuous) {
						return null;
					}
					break;
				}
			}
			// Closing ends the chunked body. The response is awaited after it, so server time
			// counts in the rate, and a non-200 reply fails even a complete upload.
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new double[] { bytes, rate(bytes, System.nanoTime() - startTime) };
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// The throughput in kbps of the bytes moved in the time in ns
	private static double rate(long bytes, long timeInNs) {
		// Kilobits use 1000: 1,000,000 bytes in 2 s gives 8000 / 2 = 4000 kbps. A time of 0 gives
		// Infinity, or NaN for 0 bytes, not an exception.
		return (bytes * 8 / 1000.0) / (timeInNs / 1E09);
	}
}
