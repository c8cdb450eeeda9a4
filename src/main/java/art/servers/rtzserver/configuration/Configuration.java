/*
 * Root configuration for this server: the inherited settings plus an optional "Detail" section,
 * mapped by Jackson, with "Configuration" as the root name.
 */
package art.servers.rtzserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Configuration")
@JsonPropertyOrder({ "Detail" })
public class Configuration extends art.servers.configuration.Configuration
{
	@JsonProperty("Detail")
	public ConfigurationDetail detail = null;
}
