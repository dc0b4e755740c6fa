package com.pritavex.utilities;

import android.content.Context;

import com.pritavex.utilities.dsc.TUUpdaterFactory;

/**
 * TUMobileMonthlyQuota manages the user's monthly Quota and adjusts as necessary.
 *
 */
public class TUMobileMonthlyQuota{
	
	// IPv4
	static final int TCP_IP_HEADER_SIZE = 40;
	static final int UDP_IP_HEADER_SIZE = 28;
	
	// Typical Maximum Transport Unit of a 
	// Computer Network
	static final int MAX_TCP_PAYLOAD_SIZE = 1500;
	
	// 30 days in a month
	static final long numberOfDaysForQuota = 30;
	/**
	 * 30*24*60*60*1000 = 2,592,000,000 ms. This is above Integer.MAX_VALUE (2,147,483,647), so the
	 * product only works because numberOfDaysForQuota is a long.
	 */
	static long numberOfMillisecondsQuota = TUMobileMonthlyQuota.numberOfDaysForQuota*24*60*60*1000;
	
	/**
	 * Adjust the monthly quota available given a rough filesize prediction. The file size
	 * is increased by a rough estimate of the TCP/IP overhead needed to send it over a
	 * typical network.
	 * @param cont
	 * 	the context to access application information
	 * @param fileSize
	 * 	The size of the file without assuming layers of network traffic 
	 * 	required to get this size of a file over the internet.
	 * @return true if the file can execute with the quota left false otherwise.
	 */
	public static boolean adjustMonthlyQuotaForExport(Context cont, long fileSize){
		// Each entry point first rolls the period, so usage left over from an expired period is
		// reset before the check. The boolean result is not needed here.
		TUMobileMonthlyQuota.hasSpecifiedPeriodofDaysElapsed(cont);
		long actualBytes = roughNetworkFileSizeInBytesGiven(fileSize);
		return canExecuteOperation(cont, actualBytes);
	}
	
	/**
	 * Adjust the monthly Quota for throughput tests which requires the consideration of 
	 * three files the server response test file, the download test file and the upload test 
	 * file. This rough estimate uses the function roughResponseTestSize() to estimate the base
	 * overhead packets required to sent on most networks.
	 * @param cont
	 * 	the context to access application information
	 * @param numberOfServerResponseTestPackets
	 * 	the total number of response test packets taking place
	 * @param serverResponseTestPacketSize
	 * 	the size of each packet associated with the server response test
	 * @param totalDownloadTestSize
	 * 	the size, in bytes, of the download test without overhead TCP/IP + UDP layer overhead
	 * @param totalUploadTestSize
	 * 	the size, in bytes, of the upload test without overhead TCP/IP + UDP layer overhead
	 * @return true if the file can execute with the quota left false otherwise.
	 */
	public static boolean adjustMonthlyQuotaForThroughputTest(
			Context cont,
			int numberOfServerResponseTestPackets,
			int serverResponseTestPacketSize,
			long totalDownloadTestSize,
			long totalUploadTestSize){
		TUMobileMonthlyQuota.hasSpecifiedPeriodofDaysElapsed(cont);
		long tSize = 
				getTotalExpectedNetworkTraffic(
				numberOfServerResponseTestPackets, 
				serverResponseTestPacketSize, 
				totalDownloadTestSize, 
				totalUploadTestSize);
		return canExecuteOperation(cont, tSize);
	}
	
	/**
	 * Adjust the monthly quota if the server response test is the only operation being performed.
	 * @param cont
	 * 	the context to access application information
	 * @param numberOfServerResponseTestPackets
	 * 	the total number of response test packets taking place
	 * @param serverResponseTestPacketSize
	 * 	the size of each packet associated with the server response test
	 * @return true if the file can execute with the quota left false otherwise.
	 */
	public static boolean adjustMonthlyQuotaForSRTest(
			Context cont,
			int numberOfServerResponseTestPackets,
			int serverResponseTestPacketSize){
		TUMobileMonthlyQuota.hasSpecifiedPeriodofDaysElapsed(cont);
		long tSize = roughResponseTestSize(
				numberOfServerResponseTestPackets, 
				serverResponseTestPacketSize);
		return canExecuteOperation(cont, tSize);
	}
	    	
	// This returns the start time of the quota. Note that if it needs to be
	// created it simply starts the clock and returns the current time.
	// Daylight savings, carrier specific reporting periods and leap years
	// are not factored into the 30 days quota period.
	private static long getTotalMonthlyQuotaStartTime(Context cont){
		String totalQuotaStartTime = 
				TUConfiguration.getValueFromPreferenceKey(
						cont, 
						TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey);
    	// On the first call the current time is stored as the start, so the first period begins at
    	// the first quota check.
    	long startTime = System.currentTimeMillis();
    	if(totalQuotaStartTime != null){
			// extract total time from TUConfiguration
			startTime = Long.valueOf(totalQuotaStartTime);
		} else {
			TUConfiguration.setValueFromPreferenceKey(	
					cont, 
					TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey, 
					String.valueOf(startTime));
		}
		return startTime;
	}
	    	
	// This is used to set the total start time for the
	// mobile quota since it needs to be discarded
	// whenever 30 days has elapsed
	private static void setTotalMonthlyQuotaStartTime(Context cont){
		String startTime = String.valueOf(System.currentTimeMillis());
		TUConfiguration.setValueFromPreferenceKey(	
    			cont, 
    			TUConfiguration.sharedPreferenceMonthlyCellQuotaStartTimeKey, 
				startTime);
	}
	
	private static boolean hasSpecifiedPeriodofDaysElapsed(Context cont){
		long startTime = getTotalMonthlyQuotaStartTime(cont);
		long currentTime = System.currentTimeMillis();
		boolean elapsed = false;
		long timeDiff = currentTime - startTime;
		// For a start at T, a check at T+2,592,000,000 or later resets usage. The new period
		// starts at the check time, not at T+30 days. If the clock goes backwards, timeDiff is
		// negative and no reset happens.
		if(timeDiff >= numberOfMillisecondsQuota){
			setTotalMonthlyQuotaStartTime(cont);
			resetQuota(cont);
			elapsed = true;
		}
		return elapsed;
	}
	
	private static long getTotalMonthlyQuota(Context cont){
		return TUUpdaterFactory.getATuUpdater(cont).getMobileMonthlyQuota();	
	}
		
	// Return the total quota used by the system.
	private static long getMonthlyQuotaUsed(Context cont){
		String totalQuotaUsed = TUConfiguration.getValueFromPreferenceKey(
				cont, 
				TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey);
    	// "0" is stored on the first read so that later reads and adjustQuota find a value.
    	if(totalQuotaUsed == null){
			TUConfiguration.setValueFromPreferenceKey(
					cont, 
					TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey, 
					"0");
			totalQuotaUsed = "0";
		} 
    	return Long.valueOf(totalQuotaUsed);
	}
	
	// Determines whether we can execute with the quota left
	// and if we can, immediately adjusts down the quota left
	// to aid in other tests not having enough quota.
	private static synchronized boolean canExecuteOperation(Context cont, long fileSize){
		long left = getQuotaLeft(cont);
		boolean canExecute = false;
		// An exact fit is allowed. A failed check deducts nothing, and if the quota was lowered
		// below usage, left is negative.
		if(left >= fileSize){
			adjustQuota(cont, fileSize);
			canExecute = true;
		} 
		return canExecute;
	}
	
	private static long getQuotaLeft(Context cont){
		return getTotalMonthlyQuota(cont) - getMonthlyQuotaUsed(cont);
	}
	
	private static void adjustQuota(Context cont, long fileSize){
		long curr = getMonthlyQuotaUsed(cont);
		TUConfiguration.setValueFromPreferenceKey(
				cont, 
				TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey, 
				String.valueOf(curr + fileSize));
	}
	
	private static void resetQuota(Context cont){
		TUConfiguration.setValueFromPreferenceKey(
				cont, 
				TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey, 
				"0");
	}
	
	// The following methods are used to calculate the rough estimate of network traffic used
	// in order to deduct from the quota remaining. They take a file size and add the TCP/IP
	// or UDP header overhead and extra packets, returning the rough size of the transfer.
	private static long getTotalExpectedNetworkTraffic(
			int numberOfServerResponseTestPackets,
			int serverResponseTestPacketSize, 
			long totalDownloadTestSize, 
			long totalUploadTestSize){
		return roughResponseTestSize(
				numberOfServerResponseTestPackets, 
				serverResponseTestPacketSize) + 
				totalThroughputTestSize(
						totalDownloadTestSize, 
						totalUploadTestSize);
	}
	
	private static long roughResponseTestSize(
			int numberOfServerResponseTestPackets,
			int serverResponseTestPacketSize){
		// For example, 10 packets of 100 bytes give (100+28)*10 = 1280.
		return (serverResponseTestPacketSize + UDP_IP_HEADER_SIZE) * numberOfServerResponseTestPackets;
	}
	
	private static long totalThroughputTestSize(long totalDownloadTestSize, long totalUploadTestSize){
		return roughNetworkFileSizeInBytesGiven(totalDownloadTestSize) + roughNetworkFileSizeInBytesGiven(totalUploadTestSize);
	}
	
	private static long roughNetworkFileSizeInBytesGiven(long totalFileSize){
		// Zero stays zero, which also avoids dividing by a zero payloadSize.
		if(totalFileSize != 0){
			long payloadSize = (totalFileSize <= MAX_TCP_PAYLOAD_SIZE ? totalFileSize : MAX_TCP_PAYLOAD_SIZE);
			// add in the connection establish, data transfer time out, connection termination
			// packets that are fixed regardless of the transfer
			long roughTCPPacketNumber = (totalFileSize/payloadSize) + 1 + 3; 
			totalFileSize = roughTCPPacketNumber * (TCP_IP_HEADER_SIZE + payloadSize);
		}
		return totalFileSize;
	}
}
