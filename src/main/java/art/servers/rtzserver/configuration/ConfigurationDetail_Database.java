/*
 * Database section whose single "Detections" entry holds connection settings, null when absent.
 */
package art.servers.rtzserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "Detections" })
public class ConfigurationDetail_Database
{
	@JsonProperty("Detections")
	public ConfigurationDetail_Database_Connection detections = null;
}
