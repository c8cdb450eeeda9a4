/*
 * Root of the server's JSON settings. Each field binds the section named in its annotation, and
 * serialization writes the sections in the listed order. "General" alone starts as an object, so
 * its window defaults (1024 by 768) hold even when the section is absent.
 */
package art.servers.configuration;

import art.library.model.devices.DeviceInformation;
import art.library.persistence.PersistenceDatabaseParameters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Settings of a server; a missing section stays null and its part of the server is not built.
 */
@JsonPropertyOrder({ "General", "Application", "Database", "Listener", "Listener HTTP", "Listener HTTPS", "Debug", "Transactions", "Controller NTP HTTP" })
public class Configuration
{
	@JsonProperty("General")
	public ConfigurationGeneral general = new ConfigurationGeneral();

	// Several databases may be listed, but ControllerDatabase connects only to the first.
	@JsonProperty("Database")
	public PersistenceDatabaseParameters[] database = null;

	@JsonProperty("Application")
	public DeviceInformation application = null;

	@JsonProperty("Listener")
	public ConfigurationListener listener = null;

	@JsonProperty("Listener HTTP")
	public ConfigurationListenerHttp listenerHttp = null;

	@JsonProperty("Listener HTTPS")
	public ConfigurationListenerHttps listenerHttps = null;

	@JsonProperty("Debug")
	public ConfigurationDebug debug = null;

	@JsonProperty("Transactions")
	public ConfigurationTransactions transactions = null;

	@JsonProperty("Controller NTP HTTP")
	public ConfigurationNtpHttp controllerNTPHTTP = null;
}
