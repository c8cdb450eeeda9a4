package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * "Keystore" is a PKCS12 or JKS file holding the server's key and certificate.
 */
public class ConfigurationListenerHttps extends ConfigurationListenerHttp
{
	@JsonProperty("Keystore")
	public String keystore = null;

	@JsonProperty("Keystore password")
	public String keystorePassword = null;
}
