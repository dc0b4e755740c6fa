package com.pritavex.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Small helpers shared by the SDK: permissions, concurrent tasks, zip files, device and version facts.
 */
public class TUUtilityFunctions {
	private static final String TAG = "TUUtilityFunctions";

	/**
	 * @return true if the permission is granted to this application.
	 */
	public static boolean checkPermissionString(Context cont, String permission) {
		try {
			// During a binder call, a grant held by the calling process counts as well as this
			// app's own.
			return cont.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			// Any exception, such as from a null context, counts as not granted.
			return false;
		}
	}

	/**
	 * Logs each permission that is not granted.
	 * @return true if all the permissions are granted.
	 */
	public static boolean checkAllPermissionStrings(Context cont, String[] permissions) {
		boolean all = true;
		// The loop does not stop at the first missing permission, so every missing one gets
		// logged.
		for (String permission : permissions) {
			if (!checkPermissionString(cont, permission)) {
				Log.w(TAG, "Missing permission: " + permission);
				all = false;
			}
		}
		return all;
	}

	/**
	 * Runs the task on the thread pool, so that tasks run side by side.
	 */
	@SafeVarargs
	public static <P> void executeConncurrentAsync(AsyncTask<P, ?, ?> task, P... params) {
		// Plain execute() runs AsyncTasks one at a time on a serial executor; the pool lets them
		// overlap. A task instance can be executed only once.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Runs the task on the thread pool and waits until it has been executed.
	 */
	@SafeVarargs
	public static <P> void executeConncurrentAsyncBlocking(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		// get() blocks the calling thread until doInBackground returns; onPostExecute may not have
		// run yet. Failures come back as ExecutionException or CancellationException.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get();
	}

	/**
	 * Zips the files into the files directory.
	 * @return the name of the zip made, or "Failed.zip" on error.
	 */
	public static String zip(String[] filePaths, String zipFileName, Context cont) {
		File zipFile = new File(cont.getFilesDir(), zipFileName);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				for (String path : filePaths) {
					// Entries are named by file name alone. Two paths with the same name make
					// ZipOutputStream throw a duplicate-entry ZipException, and the result is
					// "Failed.zip".
					addToZip(out, new File(path), new File(path).getName());
				}
			} finally {
				out.close();
			}
			return zipFileName;
		} catch (Exception e) {
			Log.w(TAG, "zip failed: " + e.getMessage());
			// The partial zip is removed. Callers must compare the result with zipFileName to
			// detect failure.
			zipFile.delete();
			return "Failed.zip";
		}
	}

	/**
	 * @return the files of the directory that end in "." + extension (never null).
	 */
	public static ArrayList<File> findFilesWithExtension(File dir, String extension) {
		ArrayList<File> found = new ArrayList<File>();
		// listFiles gives null for a non-directory or an I/O error; that case yields an empty
		// list. The extension match is case-sensitive.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith("." + extension)) {
					found.add(f);
				}
			}
		}
		return found;
	}

	/**
	 * Adds the files to an existing zip, keeping its entries. On error the zip is left as it was.
	 */
	public static void addFilesToExistingZip(File zipFile, File[] files) throws IOException {
		// Moving the zip aside lets the finally block put it back if the rewrite fails.
		File old = new File(zipFile.getPath() + ".old");
		if (!zipFile.renameTo(old)) {
			throw new IOException("Could not rename " + zipFile);
		}
		ZipInputStream in = null;
		ZipOutputStream out = null;
		boolean done = false;
		try {
			in = new ZipInputStream(new FileInputStream(old));
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			byte[] buf = new byte[8192];
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// Only names are copied, so old entries are compressed anew and lose their times
				// and comments. A new file named like an existing entry throws, which rolls back
				// the rewrite.
				out.putNextEntry(new ZipEntry(entry.getName()));
				for (int n = in.read(buf); n > 0; n = in.read(buf)) {
					out.write(buf, 0, n);
				}
				out.closeEntry();
			}
			for (File f : files) {
				addToZip(out, f, f.getName());
			}
			// Closed here, before done is set, so a failure writing the zip directory still
			// restores the old file.
			out.close();
			done = true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			// Rollback: the partial new zip is dropped and the original renamed back.
			if (!done) {
				zipFile.delete();
				old.renameTo(zipFile);
			}
		}
		// Reached only after success, because any exception skips it.
		old.delete();
	}

	/**
	 * Zips the files of a directory (and its subdirectories), leaving out the zip being written.
	 */
	public static void zipDirectory(File dir, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zipDirectory(out, dir, "", zipFile);
		} finally {
			out.close();
		}
	}

	private static void zipDirectory(ZipOutputStream out, File dir, String prefix, File skip) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Absolute paths are compared so the zip being written is never read into itself.
			if (f.getAbsoluteFile().equals(skip.getAbsoluteFile())) {
				continue;
			}
			if (f.isDirectory()) {
				// Zip entry names use "/" at every level. Empty directories add no entries.
				zipDirectory(out, f, prefix + f.getName() + "/", skip);
			} else {
				addToZip(out, f, prefix + f.getName());
			}
		}
	}

	private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			out.putNextEntry(new ZipEntry(name));
			byte[] buf = new byte[8192];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			out.closeEntry();
		} finally {
			in.close();
		}
	}

	/**
	 * @return the versionCode of the application, or Integer.MIN_VALUE if unknown.
	 */
	@SuppressWarnings("deprecation")
	public static int getAppVersion(Context cont) {
		try {
			PackageInfo info = cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * @return the values as "[a,b,c]".
	 */
	public static String convertArrayToString(double[] values) {
		// Null gives "[]". Values use Double.toString: {1, 2.5} gives "[1.0,2.5]".
		StringBuilder sb = new StringBuilder("[");
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i]);
			}
		}
		return sb.append(']').toString();
	}

	/**
	 * @return the current offset of the local time zone from UTC, in minutes.
	 */
	public static int getCurrentTimeZone() {
		// The offset includes daylight saving in force now. For example, UTC-4 gives -14400000 /
		// 60000 = -240.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/**
	 * @return the screen resolution as "widthxheight" in pixels.
	 */
	public static String getScreenResolution(Context cont) {
		DisplayMetrics metrics = cont.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/**
	 * @return the uid of the application, or 0 if unknown.
	 */
	public static int getUidFromName(Context cont) {
		try {
			return cont.getPackageManager().getApplicationInfo(cont.getPackageName(), 0).uid;
		} catch (Exception e) {
			// 0 is returned both on failure and when the uid itself is 0.
			return 0;
		}
	}

	/**
	 * @return true if the dotted version current is higher than stored.
	 */
	public static boolean versionStringIncreased(String current, String stored) {
		try {
			String[] a = current.split("\\.");
			String[] b = stored == null ? new String[0] : stored.split("\\.");
			// Parts are compared as numbers, with missing parts taken as 0. So "1.10" beats "1.9",
			// and "1.2.0" equals "1.2". A null stored makes any nonzero current count as
			// increased.
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
				int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
				if (x != y) {
					// The first differing part decides. A non-numeric part or a null current ends
					// in the catch, giving false.
					return x > y;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Bad version string: " + current + " / " + stored);
		}
		return false;
	}
}
