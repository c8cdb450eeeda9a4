/*
 * Stand-in for a Gost server (the server of the access-enforcement cameras), for development and
 * tests. It is not that server: it holds detections of two access-enforcement devices in the
 * local PostgreSQL (schema "gost" of the given database) and answers the client's calls over the
 * same HTTP convention as this project's servers ("/<operation>?name=value&...", JSON answers,
 * 500 with the message on failure):
 *   getDevices                                   the devices, pointing at this server
 *   listDetections offset limit [type] [order] [filter]   {"Total": n, "Detections": [...]}
 *   getDetection device number                   one detection
 * The filter is the WHERE text the client's pager builds; only its columns, operators, numbers and
 * quoted strings are accepted, and the order only "column [ASC|DESC]".
 *
 *   java -cp "target/classes:$(cat target/classpath.txt)" stubs/gost/GostServer.java [PORT] [COUNT] [JDBC-URL USER PASSWORD]
 *
 * COUNT (default 150) detections are made afresh at start; the database defaults to
 * jdbc:postgresql://localhost:5432/rtzserver as rtz/rtz.
 */
package gost;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.DeviceInformation;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_State;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Summary;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detections;

public class GostServer
{
	static final String[] DEVICES = { "access_1", "access_2" };
	static final String[] STATE_NAMES = { "Revision pending", "Revised", "Discarded", "Validated", "Violation sent", "Violation processed" };
	static final String COLUMNS = "device, number, state, datetime, plate, record";
	static final String FILTER = "(?i)(\\s*('([^']|'')*'|\\d+|[(),=]|>=|<=|AND|OR|IN|LIKE|device|number|state|datetime|plate|record))*\\s*";
	static final String ORDER = "(?i)\\s*(device|number|state|datetime|plate|record)(\\s+(ASC|DESC))?\\s*";

	private final HttpServer server;
	private final Connection connection;
	public final int port;

	public GostServer(int port, String url, String user, String password) throws Exception
	{
		connection = DriverManager.getConnection(url, user, password);
		try (Statement statement = connection.createStatement())
		{
			statement.execute("CREATE SCHEMA IF NOT EXISTS gost");
			statement.execute("CREATE TABLE IF NOT EXISTS gost.detection (device TEXT NOT NULL, number BIGINT PRIMARY KEY, state INT NOT NULL, datetime TIMESTAMP NOT NULL, plate TEXT, record TEXT)");
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		this.port = server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public synchronized void clear() throws Exception
	{
		try (Statement statement = connection.createStatement())
		{
			statement.execute("DELETE FROM gost.detection");
		}
	}

	public synchronized void add(String device, long number, int state, Date datetime, String plate, String record) throws Exception
	{
		try (PreparedStatement statement = connection.prepareStatement("INSERT INTO gost.detection (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)"))
		{
			statement.setString(1, device);
			statement.setLong(2, number);
			statement.setInt(3, state);
			statement.setTimestamp(4, new Timestamp(datetime.getTime()));
			statement.setString(5, plate);
			statement.setString(6, record);
			statement.executeUpdate();
		}
	}

	private void handle(HttpExchange exchange)
	{
		try
		{
			Map<String, String> parameters = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null)
				for (String pair : query.split("&"))
				{
					int equals = pair.indexOf('=');
					if (equals > 0)
						parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			Object answer;
			switch (path.substring(path.lastIndexOf('/') + 1))
			{
				case "getDevices": answer = getDevices(); break;
				case "listDetections": answer = listDetections(parameters); break;
				case "getDetection": answer = getDetection(parameters.get("device"), Long.parseLong(parameters.get("number"))); break;
				default: reply(exchange, 404, "Unknown operation".getBytes(StandardCharsets.UTF_8)); return;
			}
			reply(exchange, 200, Serialization.serialize(answer));
		}
		catch (Exception e)
		{
			try
			{
				reply(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception e1)
			{
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] content) throws Exception
	{
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(content);
		}
	}

	private AccessEnforcement[] getDevices()
	{
		AccessEnforcement[] devices = new AccessEnforcement[DEVICES.length];
		for (int i = 0; i < DEVICES.length; i++)
		{
			DeviceInformation information = new DeviceInformation();
			information.identifier = DEVICES[i];
			information.name = "Access " + (i + 1);
			information.serverAddress = "127.0.0.1";
			information.serverPort = port;
			devices[i] = new AccessEnforcement(information);
		}
		return devices;
	}

	private synchronized AccessEnforcement_Detections listDetections(Map<String, String> parameters) throws Exception
	{
		String filter = parameters.getOrDefault("filter", "");
		String order = parameters.getOrDefault("order", "datetime ASC");
		if (!filter.matches(FILTER) || !order.matches(ORDER))
			throw new Exception("Invalid filter or order");
		String type = parameters.get("type");
		String where = (type != null && !type.equals(AccessEnforcement.class.getName())) ? " WHERE FALSE" : filter.isBlank() ? "" : " WHERE " + filter;
		AccessEnforcement_Detections detections = new AccessEnforcement_Detections();
		try (Statement statement = connection.createStatement())
		{
			ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM gost.detection" + where);
			count.next();
			detections.total = count.getLong(1);
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT " + COLUMNS + " FROM gost.detection" + where + " ORDER BY " + order + ", number LIMIT ? OFFSET ?"))
		{
			statement.setLong(1, Long.parseLong(parameters.get("limit")));
			statement.setLong(2, Long.parseLong(parameters.get("offset")));
			ResultSet result = statement.executeQuery();
			while (result.next())
				detections.detections.add(read(result, new AccessEnforcement_Detection_Summary()));
		}
		return detections;
	}

	private synchronized AccessEnforcement_Detection getDetection(String device, long number) throws Exception
	{
		try (PreparedStatement statement = connection.prepareStatement("SELECT " + COLUMNS + " FROM gost.detection WHERE device = ? AND number = ?"))
		{
			statement.setString(1, device);
			statement.setLong(2, number);
			ResultSet result = statement.executeQuery();
			if (!result.next())
				throw new Exception("No detection " + number);
			AccessEnforcement_Detection detection = read(result, new AccessEnforcement_Detection());
			AccessEnforcement_Detection_State state = new AccessEnforcement_Detection_State();
			state.state = detection.state;
			state.timestamp = detection.timestamp;
			detection.states.add(state);
			return detection;
		}
	}

	private static <T extends AccessEnforcement_Detection_Summary> T read(ResultSet result, T summary) throws Exception
	{
		summary.deviceIdentifier = result.getString(1);
		summary.number = result.getLong(2);
		summary.state = result.getInt(3);
		summary.stateName = STATE_NAMES[summary.state];
		summary.timestamp = new Date(result.getTimestamp(4).getTime());
		summary.plate = result.getString(5);
		summary.record = result.getString(6);
		return summary;
	}

	public static void main(String[] args) throws Exception
	{
		int count = args.length > 1 ? Integer.parseInt(args[1]) : 150;
		GostServer server = (args.length > 4) ? new GostServer(Integer.parseInt(args[0]), args[2], args[3], args[4])
				: new GostServer(args.length > 0 ? Integer.parseInt(args[0]) : 8190, "jdbc:postgresql://localhost:5432/rtzserver", "rtz", "rtz");
		server.clear();
		long now = System.currentTimeMillis();
		for (int i = 1; i <= count; i++)
			server.add(DEVICES[i % 2], i, i % 6, new Date(now - i * 60000L), String.format("%04dBC%c", i, 'A' + i % 3), "R" + (1000 + i));
		System.out.println("Gost stand-in on port " + server.port + " with " + count + " detections");
	}
}
