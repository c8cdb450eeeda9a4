/*
 * Connection settings read from the JSON keys "Driver", "Connection string", "User" and
 * "Password"; each stays null when its key is absent.
 */
package art.servers.rtzserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "Driver", "Connection string", "User", "Password" })
public class ConfigurationDetail_Database_Connection
{
	@JsonProperty("Driver")
	public String driver = null;

	@JsonProperty("Connection string")
	public String connectionString = null;

	@JsonProperty("User")
	public String user = null;

	@JsonProperty("Password")
	public String password = null;
}
