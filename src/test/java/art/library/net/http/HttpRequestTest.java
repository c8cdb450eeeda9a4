/*
 * Runs a local JDK HttpServer on a free port with three handlers and calls HttpRequest.request
 * against each one. The echo handler records the Authorization header and the body; the missing
 * handler answers 404 with no body; the stalled handler promises 100 bytes, sends 4 and then waits
 * 1.5 s. The finally block stops the server whatever the outcome.
 */
package art.library.net.http;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpRequestTest
{
	@Test
	void sendsCredentialsAndBodyAndThrowsOnError() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Slot 0 holds the Authorization header and slot 1 the body; both are written on the
		// server's thread and read after request returns.
		String[] received = new String[2];
		server.createContext("/echo", exchange -> {
			received[0] = exchange.getRequestHeaders().getFirst("Authorization");
			received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ("got " + received[1]).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/stalled", exchange -> {
			// The response promises 100 bytes but writes only 4 and flushes them, so the client
			// blocks waiting for the rest.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("part".getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			try
			{
				Thread.sleep(1500);
			}
			catch (InterruptedException e)
			{
			}
			exchange.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			byte[] answer = HttpRequest.request(base + "/echo", "POST", "text/plain", "user", "secret",
					"hello".getBytes(StandardCharsets.UTF_8), 2000, 2000);
			assertEquals("got hello", new String(answer, StandardCharsets.UTF_8));
			assertEquals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()), received[0]);
			Exception error = assertThrows(Exception.class,
					() -> HttpRequest.request(base + "/missing", "GET", null, null, null, null, 2000, 2000));
			assertEquals("HTTP Error 404", error.getMessage());
			// With the last argument at 500 ms, the client gives up before the 1500 ms stall ends.
			assertThrows(SocketTimeoutException.class, () -> HttpRequest.request(base + "/stalled", "GET", null, null, null, null, 2000, 500));
		}
		finally
		{
			server.stop(0);
		}
	}
}
