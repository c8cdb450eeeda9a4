package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where the server listens; the external address and port are the ones clients are told to use.
 */
public class ConfigurationListener
{
	@JsonProperty("Address")
	public String address = null;

	@JsonProperty("Port")
	public int port = 0;

	@JsonProperty("Address external")
	public String addressExternal = null;

	@JsonProperty("Port external")
	public int portExternal = 0;
}
