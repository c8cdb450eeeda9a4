/*
 * Runs a thread that keeps one JDBC connection open and serves the timeless and historical calls,
 * which all end in getObject, addObject or execute. The connection, the column cache and the
 * primary-key cache are shared state guarded by the object's monitor. Public entry points go
 * through synchronized methods, and the background loop takes the same lock to check and reopen
 * the connection every minute. Each statement first calls getConnection, so a connection dropped
 * by fail or by the loop is rebuilt on the next call, with the schema script run again.
 */
package art.servers.controller;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import art.library.interop.serialization.Serialization;
import art.library.persistence.PersistenceDatabaseParameters;
import art.library.utils.resources.Resources;
import art.servers.Shared;
import art.servers.configuration.Configuration;

/**
 * The timeless store (the current state of things, one row per key) and the historical store
 * (many rows) on PostgreSQL. Objects are kept as JSON in the table of their class (see
 * data/art.library.persistence/schema.sql, applied on connecting) and chosen by where clauses on
 * the table's other columns, which are copied from the object's public fields of the same name.
 */
public class ControllerDatabase extends Controller
{
	/**
	 * Classpath resource run as one script on every new connection. A script that fails against an
	 * existing database would therefore block every connection.
	 */
	public static final String SCHEMA = "data/art.library.persistence/schema.sql";

	private final PersistenceDatabaseParameters parameters;
	private Connection connection = null;
	/**
	 * Per table, its non-object column names as read by keyColumns; they are kept for the
	 * controller's life, so a column added later is seen only after a restart.
	 */
	private final Map<String, String[]> mcolumns = new HashMap<String, String[]>();
	/**
	 * Per table, its primary-key columns from primaryKey; an empty list makes updates fall back to
	 * plain inserts.
	 */
	private final Map<String, List<String>> mkeys = new HashMap<String, List<String>>();

	/** Uses the first database of the configuration and starts keeping its connection. */
	public ControllerDatabase(Configuration configuration)
	{
		this.parameters = configuration.database[0];
		setName("Controller database");
		// The thread starts here, but calls made before run first connects still connect on demand
		// through getConnection.
		start();
	}

	public void run()
	{
		while (!isInterrupted() && !exit)
		{
			try
			{
				synchronized (this)
				{
					// isValid waits up to 10 seconds; a dead connection is dropped so that
					// getConnection reopens it and reruns the schema.
					if ((connection != null) && !connection.isValid(10))
						close();
					getConnection();
				}
			}
			catch (Exception e)
			{
				// A failed reconnect is only printed; the next attempt comes a minute later, or
				// sooner when a caller needs the connection.
				Shared.println(getName(), e);
			}
			try
			{
				sleep(60000);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		// Closing under the lock lets a statement in progress finish first.
		synchronized (this)
		{
			close();
		}
	}

	// timeless

	public List<Object> timeless_getObject(String className, String where) throws Exception
	{
		return getObject(className, where, false);
	}

	public void timeless_updateOrAddObject(Object object) throws Exception
	{
		addObject(object, true);
	}

	// historical

	public List<Object> historical_getObject(String className, String where) throws Exception
	{
		return getObject(className, where, false);
	}

	/** Like historical_getObject, but each object keeps only its plain values, no nested ones. */
	public List<Object> historical_getObject_Summary(String className, String where) throws Exception
	{
		return getObject(className, where, true);
	}

	public void historical_addObject(Object object) throws Exception
	{
		addObject(object, false);
	}

	public void historical_updateOrAddObject(Object object) throws Exception
	{
		addObject(object, true);
	}

	public void historical_deleteObject(String className, String where) throws Exception
	{
		// The where text is used as written; null or blank deletes every row of the table.
		execute("DELETE FROM " + table(className) + where(where), null);
	}

	// implementation

	private synchronized List<Object> getObject(String className, String where, boolean summary) throws Exception
	{
		Class<?> clazz = Class.forName(className);
		String table = table(className);
		// The summary keeps only top-level keys whose values are not objects or arrays, so
		// {"id":1,"data":{"x":2}} becomes {"id":1}.
		String value = summary ? "(SELECT jsonb_object_agg(key, value) FROM jsonb_each(object) WHERE jsonb_typeof(value) NOT IN ('object', 'array'))" : "object";
		// Rows come sorted by the key columns in table order; a table with only the object column
		// is read unsorted.
		String order = String.join(", ", keyColumns(table));
		String sql = "SELECT " + value + " FROM " + table + where(where) + (order.isEmpty() ? "" : " ORDER BY " + order);
		List<Object> lobject = new ArrayList<Object>();
		try (Statement statement = getConnection().createStatement(); ResultSet resultSet = statement.executeQuery(sql))
		{
			while (resultSet.next())
			{
				String json = resultSet.getString(1);
				// jsonb_object_agg yields NULL when every value is nested, so such a row is read
				// as an empty object.
				lobject.add(Serialization.deserialize(clazz, (json == null ? "{}" : json).getBytes("UTF-8")));
			}
		}
		catch (SQLException e)
		{
			// fail always rethrows, so the return below is reached only on success.
			fail(e);
		}
		return lobject;
	}

	private synchronized void addObject(Object object, boolean update) throws Exception
	{
		String table = table(object.getClass().getName());
		List<String> lcolumn = keyColumns(table);
		List<Object> lvalue = new ArrayList<Object>();
		for (String column : lcolumn)
		{
			// Each key column needs a public field of the same name on the object's class;
			// otherwise getField throws and nothing is written.
			Field field = object.getClass().getField(column);
			Object value = field.get(object);
			// Dates become Timestamps so the driver binds them as SQL time values.
			lvalue.add((value instanceof Date) ? new Timestamp(((Date) value).getTime()) : value);
		}
		lvalue.add(new String(Serialization.serialize(object), "UTF-8"));
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (");
		for (String column : lcolumn)
			sql.append(column).append(", ");
		sql.append("object) VALUES (");
		for (int i = 0; i < lcolumn.size(); i++)
			sql.append("?, ");
		// For a table (id, timestamp, object) this builds INSERT INTO t (id, timestamp, object)
		// VALUES (?, ?, CAST(? AS jsonb)), with the JSON text bound last.
		sql.append("CAST(? AS jsonb))");
		List<String> lkey = primaryKey(table);
		if (update && !lkey.isEmpty())
			sql.append(" ON CONFLICT (").append(String.join(", ", lkey)).append(") DO UPDATE SET object = EXCLUDED.object");
		execute(sql.toString(), lvalue);
	}

	private synchronized void execute(String sql, List<Object> lvalue) throws Exception
	{
		try (PreparedStatement statement = getConnection().prepareStatement(sql))
		{
			// A null list, as in delete, runs the statement without parameters.
			if (lvalue != null)
				for (int i = 0; i < lvalue.size(); i++)
					statement.setObject(i + 1, lvalue.get(i));
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			fail(e);
		}
	}

	/** The table of a class: its simple name in lower case. */
	private static String table(String className)
	{
		// For example, art.library.model.devices.Device gives device; the lower case matches how
		// PostgreSQL folds unquoted names, which primaryKey relies on.
		return className.substring(className.lastIndexOf('.') + 1).toLowerCase();
	}

	private static String where(String where)
	{
		// Null or blank gives no clause, so the query reads the whole table.
		return ((where == null) || where.trim().isEmpty()) ? "" : " WHERE " + where;
	}

	/** The columns of a table other than "object", in table order. */
	private List<String> keyColumns(String table) throws Exception
	{
		String[] columns = mcolumns.get(table);
		if (columns == null)
		{
			// LIMIT 0 returns no rows but still yields the column metadata.
			try (Statement statement = getConnection().createStatement(); ResultSet resultSet = statement.executeQuery("SELECT * FROM " + table + " LIMIT 0"))
			{
				ResultSetMetaData metaData = resultSet.getMetaData();
				List<String> lcolumn = new ArrayList<String>();
				for (int i = 1; i <= metaData.getColumnCount(); i++)
					if (!metaData.getColumnName(i).equals("object"))
						lcolumn.add(metaData.getColumnName(i));
				columns = lcolumn.toArray(new String[0]);
			}
			catch (SQLException e)
			{
				fail(e);
			}
			// Reached only after a successful read, since fail rethrows.
			mcolumns.put(table, columns);
		}
		return List.of(columns);
	}

	private List<String> primaryKey(String table) throws Exception
	{
		List<String> lkey = mkeys.get(table);
		if (lkey == null)
		{
			lkey = new ArrayList<String>();
			// A null catalog and schema search every schema for a table of this name.
			try (ResultSet resultSet = getConnection().getMetaData().getPrimaryKeys(null, null, table))
			{
				while (resultSet.next())
					lkey.add(resultSet.getString("COLUMN_NAME"));
			}
			mkeys.put(table, lkey);
		}
		return lkey;
	}

	/** Connects when there is no connection, and then creates the missing tables. */
	private synchronized Connection getConnection() throws Exception
	{
		if ((connection == null) || connection.isClosed())
		{
			connection = DriverManager.getConnection(parameters.connectionString, parameters.user, parameters.password);
			try (InputStream stream = Resources.getResourceStream(SCHEMA); Statement statement = connection.createStatement())
			{
				// The whole script is sent in a single execute call.
				statement.execute(new String(stream.readAllBytes(), "UTF-8"));
			}
			catch (Exception e)
			{
				// A connection whose schema failed is discarded, so the next call starts over.
				close();
				throw e;
			}
		}
		return connection;
	}

	/** A failed statement may have lost the connection: it is opened again on next use. */
	private void fail(SQLException e) throws SQLException
	{
		try
		{
			// A null connection makes isValid throw, which is ignored like any other error of the
			// check, so the caller always sees the original SQLException.
			if (!connection.isValid(5))
				close();
		}
		catch (Exception e1)
		{
		}
		throw e;
	}

	private void close()
	{
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (Exception e)
		{
		}
		// Null marks the connection as gone for both getConnection and run.
		connection = null;
	}
}
