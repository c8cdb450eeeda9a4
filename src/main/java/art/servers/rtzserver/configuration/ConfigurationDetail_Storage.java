/*
 * Storage settings: password, folder and two day counts, which stay 0 when absent from the JSON.
 */
package art.servers.rtzserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationDetail_Storage
{
	@JsonProperty("Storage password")
	public String storagePassword = null;

	@JsonProperty("Storage folder")
	public String storageFolder = null;

	@JsonProperty("Storage days")
	public int storageDays = 0;

	@JsonProperty("Expiration days")
	public int expirationDays = 0;
}
