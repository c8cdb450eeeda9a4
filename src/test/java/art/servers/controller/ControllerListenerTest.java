/*
 * Checks ControllerListener's HTTP dispatch on a real socket: the path names a method of the
 * implementation, which gets the query parameters and the body, and its response is serialized
 * back. A thrown exception becomes a 500 whose body is the exception's message. Each test gets a
 * fresh listener on a free port, which is stopped by setting exit and joining its thread.
 */
package art.servers.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.net.http.HttpRequest;
import art.servers.configuration.ConfigurationListener;

class ControllerListenerTest
{
	/**
	 * Requests are routed by path, so /echo and /fail reach the two methods here.
	 */
	public static class Operations extends ListenerImplementation
	{
		public InteropResponse echo(InteropParameters parameters) throws SerializationException
		{
			String[] body = (String[]) parameters.getBodyContentValue(String[].class);
			// Answers the decoded query value and the first body element, so ?name=a%20b with body
			// ["body"] comes back as ["a b","body"].
			return new InteropResponse(new String[] { (String) parameters.getParameterValue("name"), body[0] });
		}

		public InteropResponse fail(InteropParameters parameters) throws SerializationException
		{
			throw new SerializationException("Program not found");
		}
	}

	private ControllerListener listener;
	private String address;

	@BeforeEach
	void setUp() throws Exception
	{
		ConfigurationListener configuration = new ConfigurationListener();
		configuration.address = "127.0.0.1";
		try (ServerSocket socket = new ServerSocket(0))
		{
			configuration.port = socket.getLocalPort();
		}
		listener = new ControllerListener(configuration);
		listener.setListenerImplementation(new Operations());
		address = "http://127.0.0.1:" + configuration.port + "/";
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// exit is only a flag; join waits until the listener thread has ended before the next
		// setUp creates another listener.
		listener.exit = true;
		listener.join();
	}

	@Test
	void requestReachesTheOperationWithItsParametersAndBody() throws Exception
	{
		byte[] answer = HttpRequest.request(address + "echo?name=a%20b", "POST", "application/json", null, null, "[\"body\"]".getBytes(), 5000, 5000);
		assertEquals("[\"a b\",\"body\"]", new String(answer, StandardCharsets.UTF_8));
	}

	@Test
	void failingOperationAnswersAnErrorWithItsMessage() throws Exception
	{
		// Opened by hand because the error body is needed; a request with no body is enough to
		// reach the method.
		HttpURLConnection connection = (HttpURLConnection) new URL(address + "fail").openConnection();
		assertEquals(500, connection.getResponseCode());
		try (InputStream error = connection.getErrorStream())
		{
			assertEquals("Program not found", new String(error.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
