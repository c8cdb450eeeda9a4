package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Listener with Basic authentication: the read user may call get* and list* operations, the
 * write user any. Without users every request is accepted.
 */
public class ConfigurationListenerHttp extends ConfigurationListener
{
	@JsonProperty("Read user")
	public String readUser = null;

	@JsonProperty("Read password")
	public String readPassword = null;

	@JsonProperty("Write user")
	public String writeUser = null;

	@JsonProperty("Write password")
	public String writePassword = null;
}
