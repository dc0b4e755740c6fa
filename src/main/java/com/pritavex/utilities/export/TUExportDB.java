package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUMobileMonthlyQuota;
import com.pritavex.utilities.TUUploadFile;
import com.pritavex.utilities.TUUtilityFunctions;

import java.io.File;

public final class TUExportDB {

	private static final String TAG = "TUExportDB";
	/**
	 * Only the most recent async task is kept, so cancelExport cancels that one alone.
	 */
	private static ExportDB exportTask = null;

	public static void exportDatabase(Context context, String databaseName, SQLiteDatabase dbInstance,
			String deploymentKey, String file, boolean useFile) {
		// handle the database export process
		exportTask = new ExportDB();
		TUUtilityFunctions.executeConncurrentAsync(exportTask,
				new ExportParameterHolder(context, databaseName, dbInstance, deploymentKey, file, useFile));
	}

	/**
	 * Zips and uploads on the calling thread, then broadcasts the result the same way the async
	 * path does.
	 */
	public static boolean exportDatabaseBlocking(Context context, String databaseName, SQLiteDatabase dbInstance,
			String deploymentKey, String fileLocation, boolean useFile) {
		// handle the database export process
		boolean success = exportdbBlocking(context, databaseName, dbInstance,
				deploymentKey, fileLocation, useFile);
		ExportCommon.finishOffExport(context, success);
		return success;
	}

	/**
	 * Returns true only when an upload succeeded. With useFile false the database file is zipped,
	 * checked against the monthly quota, uploaded, and the database cleared on success.
	 */
	private static boolean exportdbBlocking(Context context, String databaseName, SQLiteDatabase dbInstance,
			String deploymentKey, String fileLocation, boolean useFile) {
		boolean success = false;
		if (!useFile) {
			// used to append the time to the file being exported
			long currentUnixTimestamp = System.currentTimeMillis() / 1000L;
			File unzippedDBFile = context.getDatabasePath(databaseName);

			if (unzippedDBFile.isFile() && unzippedDBFile.exists()) {
				String[] pathName = {unzippedDBFile.getAbsolutePath()};
				String newFileName = context.getFilesDir() + "/" +
						TUUtilityFunctions.zip(pathName, databaseName + "_" + currentUnixTimestamp + ".zip", context);
				File dbFile = new File(newFileName);
				// A zip result named Failed.zip marks a failed zip, so nothing is uploaded.
				String errorName = context.getFilesDir().getAbsolutePath() + "/Failed.zip";
				if (dbFile.exists() && !newFileName.equals(errorName)) {
					// A false result stops the upload and leaves the zip on disk.
					boolean enoughQuotaLeft =
							TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(context, dbFile.length());
					if (!enoughQuotaLeft) {
						success = false;
					} else {
						success = TUUploadFile.uploadFile(context, deploymentKey, databaseName, dbFile, false);
						if (success) {
							// delete the zip file
							dbFile.delete();
							try {
								// Clearing is skipped on a closed handle, and a failure here
								// leaves success true since the upload already happened.
								if (dbInstance.isOpen()) {
									TUDBUtilityFunctions.clearDatabase(dbInstance, true, false);
								}
							} catch (Exception e) {
							}
						}
					}
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		} else {
			File zippedFile = new File(fileLocation);
			if (zippedFile.isFile() && zippedFile.exists()) {
				// An existing zip is uploaded as is, with no quota check and no deletion
				// afterwards.
				success = TUUploadFile.uploadFile(context, deploymentKey, databaseName, zippedFile, false);
			} else {
				success = false;
			}
		}
		return success;
	}

	public static void cancelExport() {
		if (exportTask != null) {
			// For a cancelled AsyncTask onPostExecute is not run, so no completion broadcast is
			// sent.
			exportTask.cancel(true);
		}
	}

	private static class ExportDB extends AsyncTask<ExportParameterHolder, Void, ExportResultHolder> {

		@Override
		public void onPreExecute() {
		}

		@Override
		public ExportResultHolder doInBackground(ExportParameterHolder... receivedParams) {
			boolean success;
			// used to return the results from the export
			Bundle exportParams = new Bundle();
			// Only the first parameter is used.
			success = TUExportDB.exportdbBlocking(receivedParams[0].context, receivedParams[0].databaseName,
					receivedParams[0].dbInstance, receivedParams[0].deploymentKey, receivedParams[0].fileLocation,
					receivedParams[0].useFile);
			exportParams.putBoolean("Success", success);
			return new ExportResultHolder(exportParams, receivedParams[0]);
		}

		@Override
		public void onPostExecute(ExportResultHolder resultHolder) {
			// Reads false if the key is absent.
			boolean success = resultHolder.result.getBoolean("Success", false);
			ExportCommon.finishOffExport(resultHolder.parameterHolder.context, success);
		}
	}
}
