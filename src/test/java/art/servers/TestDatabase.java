/*
 * Gives tests direct access to the shared PostgreSQL test database: forget deletes a device's rows
 * over plain JDBC, and open builds a ControllerDatabase from a one-entry Configuration. Both read
 * the connection string from the test.database system property and fall back to the same local
 * default, so the two paths reach the same database.
 */
package art.servers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import art.library.persistence.PersistenceDatabaseParameters;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDatabase;

/**
 * The local PostgreSQL test database (see README): rtzserver on localhost:5432, user rtz/rtz.
 */
public class TestDatabase
{
	/** Drops a device and its history, so that no server on this database loads them. */
	public static void forget(String device) throws Exception
	{
		try (Connection connection = DriverManager.getConnection(System.getProperty("test.database", "jdbc:postgresql://localhost:5432/rtzserver"), "rtz", "rtz"))
		{
			// Each entry holds a table name and its key column, so the statement below reads
			// "DELETE FROM <table> WHERE <column> = ?" and the device string only ever goes in
			// through the bound parameter.
			for (String table : new String[] { "devicepersistencetimeless WHERE identifier", "rtz32_information_program WHERE device", "rtz32_persistent_configuration WHERE device" })
				try (PreparedStatement statement = connection.prepareStatement("DELETE FROM " + table + " = ?"))
				{
					statement.setString(1, device);
					statement.executeUpdate();
				}
		}
	}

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
