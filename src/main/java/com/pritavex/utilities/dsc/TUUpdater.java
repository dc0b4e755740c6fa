/*
 * Declares read accessors for service URLs, the UDP export flag, host and port, the monthly
 * cellular quota and the IP-check flag and URL; callers obtain an instance from the factory.
 */
package com.pritavex.utilities.dsc;

public interface TUUpdater {

	public String getLatestPushServerBaseUrl();

	public String getLatestRegistrationUrl();

	public String getLatestLogDefaultLoggingUrl();

	public String getLatestExportLogServerUrl();

	public String getLatestDeploymentCheckUrl();

	public String getLatestDSCUrl();

	public boolean getLatestUseUDPFlag();

	public String getLatestUDPHost();

	public int getLatestUDPPort();

	public long getMobileMonthlyQuota();

	public boolean getLatestCheckIPFlag();

	public String getLatestCheckIPUrl();
}
