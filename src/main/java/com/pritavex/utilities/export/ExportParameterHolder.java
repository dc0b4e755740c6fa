package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Bundles the arguments of one export so they can pass through AsyncTask as a single parameter.
 */
public final class ExportParameterHolder {

	final Context context;
	final String databaseName;
	final SQLiteDatabase dbInstance;
	final String deploymentKey;
	final String fileLocation;
	/**
	 * True means fileLocation names a ready zip to upload; false means the named database is
	 * zipped instead.
	 */
	final boolean useFile;

	public ExportParameterHolder(Context context, String databaseName, SQLiteDatabase dbInstance,
			String deploymentKey, String file, boolean useFileOrDb) {
		this.context = context;
		this.databaseName = databaseName;
		this.dbInstance = dbInstance;
		this.deploymentKey = deploymentKey;
		fileLocation = file;
		useFile = useFileOrDb;
	}
}
