package com.pritavex.nat.sdk;

import com.pritavex.utilities.export.TUExportDB;

/**
 * Exports the NAT database from the network queue while NAT is running.
 */
class TNAT_SDK_ExportHelper implements Runnable {

	private static final String TAG = "TNAT_SDK_ExportHelper";

	/**
	 * whether the export was forced
	 */
	private boolean force = false;

	TNAT_SDK_ExportHelper(boolean force) {
		this.force = force;
	}

	@Override
	public void run() {
		// Any Exception from either step is logged here, so run() never throws one to its thread.
		try {
			TNAT_SDK_Logger.i(TAG, "Exporting the database, forced: " + force);
			// Records a passive sample first, so the exported database includes a row taken at
			// export time.
			TNAT_SDK_Helper.insertPassiveTestQoSandAppData(System.currentTimeMillis(),
					false, true, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport);
			TUExportDB.exportDatabaseBlocking(
					TNAT_INTERNAL_Globals.getContext(),
					TNAT_DB_Tables.DATABASE_NAME,
					TNAT_INTERNAL_Globals.getDbInstance(),
					TNAT_INTERNAL_Globals.getDeploymentToken(),
					"",
					false);
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Error exporting the database", e);
		}
	}
}
