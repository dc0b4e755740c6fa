package com.pritavex.utilities.export.udp;

import android.content.Context;
import android.util.Log;

import com.pritavex.reporting.protocols.reportingcodec.ReportCodec;
import com.pritavex.reporting.protocols.reportingcodec.ReportCodecImpl;
import com.pritavex.reporting.protocols.udpcodec.PacketCodecImpl;
import com.pritavex.utilities.dsc.TUUpdater;
import com.pritavex.utilities.dsc.TUUpdaterFactory;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class UDPAdapter {
	
	private static final String TAG = "UDPAdapter";
	
	/**
	 * Milliseconds between datagrams; 100 packets add about one second.
	 */
	private static final long SENDPAUSE = 10L;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes. Larger files are still read in full, only logged.
	 */
	private static final long SIZEWARNINGLIMIT = 1024*1024*5L;
	
	private UDPAdapter() {
	}
	
	/*
	 * Read the data file, wrap it in a report and send it through udp to the configured host
	 */
	public static boolean uploadFile(Context context, String deviceID,
			String deploymentKey, String reportType, File file) {
		// Returns false when the file is missing or the read, host lookup or send throws.
		if (file.exists()) {
			try {
				byte[] fileData = getFileData(file);
				ReportCodec.FullReport fullReport = new ReportCodec.FullReport(deploymentKey,
						reportType, deviceID, fileData);
				TUUpdater updater = TUUpdaterFactory.getATuUpdater(context);
				InetAddress host = InetAddress.getByName(updater
						.getLatestUDPHost());
				int port = updater.getLatestUDPPort();
				return uploadFile(context, fullReport, host, port);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Packets go out in order on a new socket with no acknowledgement, so true means sent, not
	 * received. Empty encoding, a null split or an IOException return false.
	 */
	public static boolean uploadFile(Context context, ReportCodec.FullReport fullReport,
			InetAddress host, int port) {
		boolean retVal = true;
		DatagramSocket socket = null;
		try {
			PacketCodecImpl packetCodec = new PacketCodecImpl();
			ReportCodecImpl reportCodec = new ReportCodecImpl();
			byte[] encodedReport = reportCodec.encode(fullReport);
			if (encodedReport.length == 0) {
				return false;
			}

			List<byte[]> encodedUDPPayloads = packetCodec.split(encodedReport);
			if (encodedUDPPayloads == null) {
				return false;
			}

			// Establish the connection.
			socket = new DatagramSocket();


			// Now send all of the UDP packets.
			for (byte[] bb : encodedUDPPayloads) {
				DatagramPacket dp = new DatagramPacket(bb, bb.length, host,
						port);
				socket.send(dp);
				try {
					// An interrupt only cuts this pause short; sending goes on.
					Thread.sleep(SENDPAUSE);
				} catch (InterruptedException e) {
					// no action needed.
				}
			}

		} catch (IOException e) {
			Log.w(TAG, "Problem uploading file via UDP.");
			retVal = false;
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns above.
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		}

		return retVal;
	}
	
	/*
	 * Simple data/file read method to get data from file in byte array form
	 */
	private static byte[] getFileData(File file) throws IOException {
		if (file.length() > SIZEWARNINGLIMIT) {
			Log.w(TAG,
					"Reading in file for UDP export of size: "
							+ file.length() + " bytes.");
		}
		// The whole file is held in memory.
		return FileUtils.readFileToByteArray(file);
	}
}
