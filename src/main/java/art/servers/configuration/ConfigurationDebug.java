package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * TCP port on which connected clients receive the lines the server prints.
 */
public class ConfigurationDebug
{
	@JsonProperty("Port")
	public int port = 0;
}
