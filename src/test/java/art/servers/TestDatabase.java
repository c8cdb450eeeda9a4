package art.servers;

import art.library.persistence.PersistenceDatabaseParameters;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDatabase;

/**
 * The local PostgreSQL test database (see README): rtzserver on localhost:5432, user rtz/rtz.
 */
public class TestDatabase
{
	public static ControllerDatabase open()
	{
		PersistenceDatabaseParameters parameters = new PersistenceDatabaseParameters();
		parameters.connectionString = System.getProperty("test.database", "jdbc:postgresql://localhost:5432/rtzserver");
		parameters.user = "rtz";
		parameters.password = "rtz";
		Configuration configuration = new Configuration();
		configuration.database = new PersistenceDatabaseParameters[] { parameters };
		return new ControllerDatabase(configuration);
	}
}
