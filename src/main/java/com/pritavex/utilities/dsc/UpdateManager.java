package com.pritavex.utilities.dsc;

/**
 * UpdateManager is responsible for downloading, synchronizing, and
 * persisting configuration updates from the backend servers.
 */
public interface UpdateManager extends ConfigurationRefresher {

	/**
	 * String returned when no configuration is stored for a top level key.
	 */
	public static final String DEFAULTRETURNSTRING = "";

	/**
	 * The default time between refreshes; the implementation falls back to its
	 * own interval of 3600 seconds, see {@link UpdateManagerImpl}.
	 */
	public static final long DEFAULTUPDATEINTERVAL = 0;

	/**
	 * Local broadcast action sent after a refresh has replaced the locally
	 * stored configuration.
	 */
	public static final String REFRESHBROADCASTACTION = "TU: Configuration_Refreshed";

	/**
	 * Asynchronously reads the locally stored JSON string for the top level
	 * key and passes it to {@link UpdateCallback#onSuccess(Object)}, or passes
	 * the thrown exception to {@link UpdateCallback#onFailure(Exception)}.
	 * 
	 * @param topLevelKey
	 *            one of the top level configuration keys
	 * @param callback
	 *            receives the result
	 */
	public void getConfigurationJSON(String topLevelKey,
			UpdateCallback<String> callback);

	/**
	 * Simple instant return of the locally stored JSON string for the top
	 * level key. Please be aware about not calling from the main thread as the
	 * call is synchronized.
	 * 
	 * @param topLevelKey
	 *            one of the top level configuration keys
	 * @return JSON configuration, or an empty string if none was available
	 */
	public String getConfigurationJSON(String topLevelKey);

	/**
	 * Asynchronously parses the locally stored JSON for the top level key into
	 * an object of the given type and passes it to
	 * {@link UpdateCallback#onSuccess(Object)}, or passes the thrown exception
	 * to {@link UpdateCallback#onFailure(Exception)}.
	 * 
	 * @param topLevelKey
	 *            one of the top level configuration keys
	 * @param c
	 *            the Class type
	 * @param callback
	 *            receives the result
	 */
	public <T> void getConfigurationObject(String topLevelKey, Class<T> c,
			UpdateCallback<T> callback);

	/**
	 * Simple instant return of the configuration object based on the key,
	 * parsed from the locally stored JSON. Please be aware about not calling
	 * from the main thread as the call is synchronized.
	 * 
	 * @param topLevelKey
	 *            one of the top level configuration keys
	 * @param c
	 *            the Class type
	 * @return the configuration object
	 */
	public <T> T getConfigurationObject(String topLevelKey, Class<T> c);

	/**
	 * sets the time between refreshes.
	 * 
	 * @param refreshTime
	 *            , in seconds
	 */
	public void setAutomaticRefreshTime(long refreshTime);

	/**
	 * gets the time between refreshes.
	 * 
	 * @return refreshTime , in seconds
	 */
	public long getAutomaticRefreshTime();
}
