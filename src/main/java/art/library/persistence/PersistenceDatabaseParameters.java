package art.library.persistence;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Connection to a PostgreSQL database, e.g. "jdbc:postgresql://localhost:5432/rtzserver". User and
 * password may be stored encrypted; the server decrypts them at start.
 */
@JsonPropertyOrder({ "Connection string", "User", "Password" })
public class PersistenceDatabaseParameters
{
	@JsonProperty("Connection string")
	public String connectionString = null;

	@JsonProperty("User")
	public String user = null;

	@JsonProperty("Password")
	public String password = null;
}
