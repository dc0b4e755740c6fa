package com.pritavex.utilities.dsc;

/**
 * Where the downloaded configuration is kept, one JSON text per top level key.
 */
public interface ConfigurationPersistenceProvider {

	public void putLatestConfiguration(String topLevelKey, String data);

	public String getLatestConfiguration(String topLevelKey);

	public void clearAllConfigurationData();
}
