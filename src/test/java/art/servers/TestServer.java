package art.servers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.net.http.HttpRequest;
import rtz32.Rtz32Controller;

/**
 * The server as RtzServer.main joins it, keeping one controller on the RTZ32 stand-in, with the
 * local PostgreSQL, an HTTP listener on a free port and LibreOffice for the PDFs. One a test JVM.
 */
public class TestServer
{
	public static final String DATABASE = System.getProperty("test.database", "jdbc:postgresql://localhost:5432/rtzserver");
	public static Rtz32Controller controller;
	public static String url;
	public static String device;

	public static void start(String identifier, String name, int polling) throws Exception
	{
		device = identifier;
		controller = new Rtz32Controller("127.0.0.1", 0, 0, null);
		controller.start();
		int port;
		// Binding port 0 asks the OS for a free port; the socket is closed again at once so the
		// server's listener can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		url = "http://127.0.0.1:" + port + "/";
		// Number 901 matches the controllerNumber that the operation tests put into their
		// configurations.
		Files.writeString(new File("art.servers.rtzserver.controllers.json").toPath(), "[{\"Identifier\":\"" + device + "\",\"Number\":901,\"Name\":\"" + name
				+ "\",\"Location\":\"Bench\",\"Type\":\"RTZ\",\"Polling\":" + polling + ",\"Mode\":3,\"Connection\":{\"Address\":\"127.0.0.1\",\"Data port\":"
				+ controller.dataPort() + ",\"Control port\":" + controller.controlPort() + ",\"Connection timeout\":2000,\"Read timeout\":2000}}]");
		File settings = File.createTempFile("rtzserver", ".json");
		Files.writeString(settings.toPath(), "{\"General\":{\"Language\":\"en\"},\"Application\":{\"Identifier\":\"rtzserver\"},"
				+ "\"Database\":[{\"Connection string\":\"" + DATABASE + "\",\"User\":\"rtz\",\"Password\":\"rtz\"}],\"Listener\":{\"Address\":\"127.0.0.1\",\"Port\":" + port + "},"
				+ "\"Detail\":{\"Binary path\":\"" + System.getProperty("test.office", "/usr/lib/libreoffice/program/") + "\"}}");
		RtzServer.main(new String[] { "-nogui", "--reload", "-config", settings.getPath() });
		// Waits, up to 30 s, for a reading status of 2; while the model or device is not there
		// yet, the lookup throws and waitFor just retries.
		waitFor(() -> device().getDeviceRealtime().rtz32.reading.status == 2);
	}

	/** Stops storing, drops the device and its history so that no other server on this database loads them, stops the stand-in. */
	public static void stop() throws Exception
	{
		// Cleared before forget, so the server stores nothing more for the device after its rows
		// are deleted.
		Shared.controllerDatabase = null;
		TestDatabase.forget(device);
		controller.stop();
	}

	public static RTZ32_Controller device()
	{
		return (RTZ32_Controller) Shared.model.getDevice(device);
	}

	/**
	 * Polls every 100 ms. A RuntimeException from the condition counts as false, and once 30 s
	 * have passed the test fails through assertTrue rather than returning.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (true)
		{
			try
			{
				if (condition.getAsBoolean())
					return;
			}
			catch (RuntimeException e)
			{
			}
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * language and device are always added, and query is appended as given, so it must start with
	 * &. A byte[] body is sent raw, any other non-null body is serialized, and null sends no body.
	 */
	public static byte[] call(String operation, String query, Object body) throws Exception
	{
		return HttpRequest.request(url + operation + "?language=en&device=" + device + query, "POST", "application/json", null, null,
				(body == null) ? null : (body instanceof byte[]) ? (byte[]) body : Serialization.serialize(body), 5000, 120000);
	}
}
