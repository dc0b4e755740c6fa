package com.pritavex.utilities.deviceinformation;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.pritavex.utilities.TUException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory, storage and CPU use of the device, as Bundles with the keys below.
 */
public class TUDeviceMetrics {
	public static final String MEMORY_FREE = "MEMORY_FREE";
	public static final String MEMORY_USED = "MEMORY_USED";
	public static final String MEMORY_TOTAL = "MEMORY_TOTAL";
	public static final String DISK_TOTAL = "DISK_TOTAL";
	public static final String DISK_FREE = "DISK_FREE";
	public static final String DISK_USED = "DISK_USED";

	/**
	 * @return the device memory in bytes (MEMORY_FREE, MEMORY_USED, MEMORY_TOTAL).
	 */
	public static Bundle getDeviceMemory(Context cont) {
		Bundle b = new Bundle();
		long free = TUException.getDefaultErrorCode();
		long total = TUException.getDefaultErrorCode();
		long used = TUException.getDefaultErrorCode();
		try {
			ActivityManager am = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			free = info.availMem;
			total = info.totalMem;
			used = total - free;
		} catch (Exception e) {
			e.printStackTrace();
		}
		b.putLong(MEMORY_FREE, free);
		b.putLong(MEMORY_USED, used);
		b.putLong(MEMORY_TOTAL, total);
		return b;
	}

	/**
	 * @return the storage of the data partition in bytes (DISK_TOTAL, DISK_FREE, DISK_USED).
	 */
	public static Bundle getDeviceStorage() {
		Bundle b = new Bundle();
		long total = TUException.getDefaultErrorCode();
		long free = TUException.getDefaultErrorCode();
		long used = TUException.getDefaultErrorCode();
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			total = stat.getTotalBytes();
			free = stat.getAvailableBytes();
			used = total - free;
		} catch (Exception e) {
			e.printStackTrace();
		}
		b.putLong(DISK_TOTAL, total);
		b.putLong(DISK_FREE, free);
		b.putLong(DISK_USED, used);
		return b;
	}

	/**
	 * @return the CPU use in percent over a short sample of /proc/stat, or the default error code.
	 */
	public static double getDeviceCPU() {
		try {
			long[] a = readCpuTimes();
			Thread.sleep(100);
			long[] b = readCpuTimes();
			long total = b[0] - a[0];
			long idle = b[1] - a[1];
			if (total <= 0) {
				return 0;
			}
			return 100.0 * (total - idle) / total;
		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
	}

	/* the total and idle jiffies of the "cpu" line */
	private static long[] readCpuTimes() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
		try {
			String[] parts = reader.readLine().trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < parts.length; i++) {
				total += Long.parseLong(parts[i]);
			}
			long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
			return new long[] { total, idle };
		} finally {
			reader.close();
		}
	}
}
