/*
 * Holds the "Detail" section: a binary path plus optional storage and database sub-sections, each
 * null when absent from the JSON.
 */
package art.servers.rtzserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "Storage", "Database" })
public class ConfigurationDetail
{
	@JsonProperty("Binary path")
	public String binaryPath = null;

	@JsonProperty("Storage")
	public ConfigurationDetail_Storage storage = null;

	@JsonProperty("Database")
	public ConfigurationDetail_Database database = null;
}
