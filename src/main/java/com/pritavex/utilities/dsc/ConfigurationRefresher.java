package com.pritavex.utilities.dsc;

import java.util.Date;

/**
 * An interface for interacting with TU configuration refreshing.
 */
public interface ConfigurationRefresher {

	/**
	 * Refresh configuration.
	 * 
	 * @param shouldBroadcast
	 *            the should broadcast
	 */
	void refreshConfiguration(boolean shouldBroadcast);

	/**
	 * Start automatic refresh.
	 */
	void startAutomaticRefresh();

	/**
	 * Stop automatic refresh.
	 */
	void stopAutomaticRefresh();

	/**
	 * Checks if is automatic refresh active.
	 * 
	 * @return true, if is automatic refresh active
	 */
	boolean isAutomaticRefreshActive();

	/**
	 * Gets the last refresh time.
	 * 
	 * @return the last refresh time
	 */
	Date getLastRefreshTime();
}
