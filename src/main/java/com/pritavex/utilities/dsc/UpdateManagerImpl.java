package com.pritavex.utilities.dsc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.downloader.TUDownloader;
import com.pritavex.utilities.downloader.TUDownloaderFactory;
import com.pritavex.utilities.security.TUSecurity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateManager is responsible for downloading, synchronizing, and persisting
 * configuration updates from the backend servers.
 */
public final class UpdateManagerImpl implements UpdateManager {

	/** Log tag name. */
	private static final String TAG = "UpdateManagerImpl";

	/**
	 * The maximum amount of threads to spawn for getting different objects from
	 * SC.
	 */
	protected static final int MAXTHREADS = 2;

	/**
	 * The shared preference key used by the {@link UpdateManagerMetaTracker}
	 * class to remember the time of the last successful refresh.
	 */
	private static final String UPDATEMANAGERMETAKEY = "updateManagerMeta";

	/* versions sent with the configuration lookup request */
	private static final int algorithmVersion = 1;
	/**
	 * Both versions are sent as query parameters in assembleURL.
	 */
	private static final int credentialVersion = 0;

	/** Default refresh time. */
	static long DEFAULTUPDATEINTERVAL = 3600;

	/**
	 * The {@link ExecutorService} reference used by UpdateManagerImpl for its
	 * thread pool.
	 */
	protected final ExecutorService es = Executors.newFixedThreadPool(MAXTHREADS);

	/**
	 * The TimerService reference used by UpdateManagerImpl for its background
	 * fetching.
	 */
	private ScheduledExecutorService esTimer = Executors
			.newScheduledThreadPool(1);

	/** The local reference to the app context. */
	private final Context context;

	/** The repository. */
	private final ConfigurationPersistenceProvider cpp;

	/** The configuration fetcher. */
	private final ConfigurationFetcher fetcher;

	/** The broadcastmanager. */
	private final LocalBroadcastManager broadcastManager;

	/** The update interval. */
	private long updateInterval = 0;

	/**
	 * Instantiates a new update manager impl with automatic refresh stopped.
	 * 
	 * @param contextIn
	 *            the context in
	 */
	UpdateManagerImpl(Context contextIn) {
		context = contextIn;
		cpp = new CPPSharedPreferences(context);
		// The deployment key is read once; the fetcher keeps it for the life of this manager.
		String depKey = TUConfiguration.getDeploymentKey(contextIn);
		fetcher = new ConfigurationFetcher(depKey, contextIn);
		broadcastManager = LocalBroadcastManager.getInstance(context);

		// esTimer starts as a live pool, so shutting it down here makes a new manager start with
		// automatic refresh inactive.
		stopAutomaticRefresh();

	}

	/**
	 * Extract top level pieces. This method is not exposed externally to this
	 * package.
	 * 
	 * @param newConfig
	 *            the new configuration
	 * @return Map<String,String> of top level key, values are individual
	 *         configuration JSON blobs
	 */
	private Map<String, String> extractTopLevelPieces(String newConfig) {

		Map<String, String> toReturn = new HashMap<String, String>();
		// Any invalid download gives an empty map, which refreshConfiguration treats as keep the
		// stored configuration.
		if (isInvalidConfig(newConfig)) {
			Log.w(TAG, "Unable to download new configuration, result was ["
					+ newConfig + "]");
		} else {
			try {
				JSONObject jobj = new JSONObject(newConfig);
				Iterator<String> keys = jobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Every top-level value must be a JSON object; one that is not throws and
					// empties the whole map, so a partly valid configuration is never applied.
					String val = jobj.getJSONObject(key).toString();
					toReturn.put(key, val);
				}
			} catch (JSONException e) {
				Log.w(TAG,
						"Problem pulling top-level keys out of raw configuration");
				toReturn.clear();
			}
		}
		return toReturn;
	}

	/**
	 * Checks if new downloaded configuration is valid. This method is not
	 * exposed externally to this package.
	 * 
	 * @param newConfig
	 *            the new configuration
	 * @return true, if is invalid config
	 */
	private boolean isInvalidConfig(String newConfig) {
		// Null and empty are tested first so startsWith is never called on null.
		return newConfig == null
				|| newConfig.isEmpty()
				|| newConfig
						.startsWith("Deployment Configuration Not Available.")
				|| !newConfig.startsWith("{");
	}

	/**
	 * Shares the monitor with refreshConfiguration, which holds it through the network download,
	 * so this can block.
	 */
	@Override
	public synchronized String getConfigurationJSON(String topLevelKey) {
		/* try to grab configuration from local android memory. */
		return cpp.getLatestConfiguration(topLevelKey);
	}

	@Override
	public synchronized void getConfigurationJSON(final String topLevelKey,
			final UpdateCallback<String> callback) {

		// The outer lock covers only submission; the task takes the lock again in the synchronous
		// getter. Callbacks run on one of two pool threads.
		es.execute(new Runnable() {
			public void run() {
				try {
					String result = getConfigurationJSON(topLevelKey);
					callback.onSuccess(result);
				} catch (Exception e) {
					callback.onFailure(e);
				}
			}
		});
	}

	@Override
	public synchronized <T> T getConfigurationObject(String topLevelKey,
			Class<T> c) {
		// get JSON string from local storage.
		String midResult = cpp.getLatestConfiguration(topLevelKey);
		// parse JSON string into object of type T
		Gson gson = new Gson();
		// A missing key gives "", which Gson parses to null instead of throwing.
		return gson.fromJson(midResult, c);
	}

	@Override
	public synchronized <T> void getConfigurationObject(
			final String topLevelKey, final Class<T> c,
			final UpdateCallback<T> callback) {

		es.execute(new Runnable() {
			public void run() {
				try {
					T result = getConfigurationObject(topLevelKey, c);
					callback.onSuccess(result);
				} catch (Exception e) {
					callback.onFailure(e);
				}
			}
		});
	}

	@Override
	public synchronized void refreshConfiguration(boolean shouldBroadcast) {
		// try to download config from SC, dies on 1st try.
		String newConfig = fetcher.downloadConfiguration();

		Map<String, String> extractedPieces = extractTopLevelPieces(newConfig);
		// An empty map means download, timestamp, signature or parse failed; stored data is left
		// untouched.
		if (!extractedPieces.isEmpty()) {
			// clear the old configuration and replace it with the new one.
			cpp.clearAllConfigurationData();
			// record the time of this refresh
			new UpdateManagerMetaTracker().updateLastRefreshTime();

			// The refresh time was stored after the clear, which would otherwise erase it. A
			// downloaded top-level key named updateManagerMeta would overwrite it.
			for (Map.Entry<String, String> ent : extractedPieces.entrySet()) {
				String key = ent.getKey();
				String val = ent.getValue();
				cpp.putLatestConfiguration(key, val);
			}
			// Sent only after every piece is written, so listeners read the new values.
			if (shouldBroadcast)
				sendRefreshBroadcast();
		} else {
			Log.w(TAG,
					"Refresh configuration did not replace local, due to no configuration downloaded.");
		}
	}

	/**
	 * Send refresh broadcast to local listeners. This method is not exposed
	 * externally to this package.
	 */
	private void sendRefreshBroadcast() {
		broadcastManager.sendBroadcast(getRefreshIntent());
	}

	/**
	 * Returns the intent back to the broadcast manager. This method is not
	 * exposed externally to this package.
	 * 
	 * @return the refresh intent
	 */
	private Intent getRefreshIntent() {
		return new Intent(REFRESHBROADCASTACTION);
	}

	@Override
	public synchronized void startAutomaticRefresh() {
		if (!isAutomaticRefreshActive()) {
			Runnable command = new Runnable() {
				@Override
				public void run() {
					refreshConfiguration(true);
				}
			};

			// A shut-down executor cannot be restarted, so each start needs a new one.
			esTimer = Executors.newScheduledThreadPool(1);

			// use the configured interval, or the default when none is set
			long updateTime = (getAutomaticRefreshTime() != 0 ? getAutomaticRefreshTime()
					: DEFAULTUPDATEINTERVAL);
			// An interval of 0 selects this class's 3600 s. The first refresh runs one interval
			// after start, not immediately.
			esTimer.scheduleAtFixedRate(command, updateTime, updateTime,
					TimeUnit.SECONDS);

		}
	}

	/**
	 * Returns refresh time.
	 * 
	 * @return the update interval
	 */
	public long getAutomaticRefreshTime() {
		return updateInterval;
	}

	/**
	 * Sets the refresh time.
	 * 
	 * @param aUpdateInterval
	 *            the new update interval
	 */
	public void setAutomaticRefreshTime(long aUpdateInterval) {
		// Not applied to a running timer; takes effect on the next start after a stop.
		updateInterval = aUpdateInterval;
	}

	@Override
	public synchronized void stopAutomaticRefresh() {
		if (isAutomaticRefreshActive()) {
			// No further scheduled runs start after shutdown.
			esTimer.shutdown();
		}
	}

	@Override
	public boolean isAutomaticRefreshActive() {
		return !esTimer.isShutdown();
	}

	@Override
	public Date getLastRefreshTime() {
		return new UpdateManagerMetaTracker().getLastRefreshTime();
	}

	/**
	 * Meta tracking class for the time of the last refresh.
	 */
	private class UpdateManagerMetaTracker {

		/**
		 * Gets the last refresh time. This method is not exposed externally to
		 * this package.
		 * 
		 * @return the last refresh time
		 */
		private Date getLastRefreshTime() {
			String metaVal = cpp.getLatestConfiguration(UPDATEMANAGERMETAKEY);
			Date toReturn;
			if (metaVal == null || metaVal.isEmpty()) {
				// Never refreshed, or cleared, gives the epoch.
				toReturn = new Date(0);
			} else {
				// A non-numeric stored value throws NumberFormatException to the caller.
				long time = Long.parseLong(metaVal);
				toReturn = new Date(time);
			}
			return toReturn;
		}

		/**
		 * Update last refresh time. This method is not exposed externally to
		 * this package.
		 */
		private void updateLastRefreshTime() {
			String data = Long.toString(System.currentTimeMillis());
			cpp.putLatestConfiguration(UPDATEMANAGERMETAKEY, data);
		}
	}

	/**
	 * Downloads the configuration and checks its timestamps and signature.
	 */
	private static class ConfigurationFetcher {

		/**
		 * Maximum allowed difference between Date response header and current
		 * time on the client.
		 */
		private static final int MAX_HEADER_DATE_DIFFERENCE = 86400; // 1 day

		/** The downloader. */
		private final TUDownloader downloader = TUDownloaderFactory
				.getATuDownloader();

		/** The deployment key. */
		private final String deploymentKey;

		/** The context. */
		private final Context context;

		/**
		 * Instantiates a new configuration fetcher.
		 * 
		 * @param depKey
		 *            the dep key
		 * @param context
		 *            the context
		 */
		public ConfigurationFetcher(String depKey, Context context) {
			deploymentKey = depKey;
			this.context = context;
		}

		/**
		 * Download configuration. one try, returns empty string on failure.
		 * This method is not exposed externally to this package.
		 * 
		 * @return the string
		 */
		public String downloadConfiguration() {
			try {
				URL where = assembleURL();
				String newConfig = downloader.downloadAsString(where, context);

				// Seconds, matching how the expiry and header dates are compared.
				long currentDate = System.currentTimeMillis() / 1000;
				boolean timestampExpired = (downloader.getExpiryDate() < currentDate) ? true
						: false;
				// Example: a header date 90000 s away from the device clock exceeds the 86400 s
				// limit and the download is discarded.
				boolean deltaTimestampOK = (Math.abs(currentDate
						- downloader.getHeaderDate()) < MAX_HEADER_DATE_DIFFERENCE) ? true
						: false;
				if (timestampExpired || !deltaTimestampOK) {
					if (timestampExpired)
						Log.w(TAG, "DSC Download Timestamp Expired");
					else if (!deltaTimestampOK)
						Log.w(TAG, "DSC Download Check Delta Timestamp Error");

					return "";
				} else {

					String encodedSanitizedSalt = downloader
							.getEncodedSanitizedSalt();
					String signature = downloader.getSignature();
					// Body, salt and signature are checked against the deployment key; a failure
					// returns "", same as an expired download.
					boolean SUCCESS = TUSecurity.passesSecurityCheck(context,
							deploymentKey, newConfig, encodedSanitizedSalt,
							signature);
					if (SUCCESS)
						return newConfig;
					else
						return ""; // INVALID SIGNATURES,
				}

			} catch (Exception e) {
				// Any exception becomes "", which refreshConfiguration handles like a rejected
				// download.
				Log.w(TAG, "DSC Download Check  Error: " + e.getMessage());
				return "";
			}
		}

		/**
		 * Assemble url.
		 * 
		 * @return the configuration lookup URL, or null if it is malformed
		 */
		private URL assembleURL() {
			StringBuilder sb = new StringBuilder();
			sb.append(TUUpdaterFactory.getATuUpdater(context)
					.getLatestDSCUrl());
			sb.append("?token=");
			// The version is appended to the key with no separator; a null key becomes the text
			// "null".
			sb.append(deploymentKey + TUSecurity.VERSION_NUMBER);
			sb.append("&credentialVersion=");
			sb.append(credentialVersion);
			sb.append("&algorithmVersion=");
			sb.append(algorithmVersion);
			URL url = null;
			try {
				url = new URL(sb.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			return url;
		}
	}
}
