/*
 * Binds an HTTP server, or the HTTPS one a subclass builds in createServer, and turns each request
 * into a reflective call on the current ListenerImplementation. Requests run on a cached thread
 * pool, so operations may execute concurrently, while the thread itself only starts the server and
 * waits for exit. handle builds the parameters, asks getHttpAuthentication for the caller and
 * isAuthorised whether to go on, then finds and invokes the method and answers through reply. The
 * constructor calls createServer before any subclass constructor body runs, so overrides may rely
 * only on the configuration field.
 */
package art.servers.controller;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.servers.Shared;
import art.servers.configuration.ConfigurationListener;
import art.servers.types.HttpAuthentication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP listener of the server; it starts when built. A request "/<operation>?name=value&..."
 * (any method; the last path segment names the operation) calls the public method of that name
 * on the listener implementation, with the query's parameters and the request body (JSON or raw
 * bytes). It answers 200 with the response as JSON, or as its bytes with its mime type and name;
 * an operation that fails answers 500 with the error's message as text, an unknown one 404.
 */
public class ControllerListener extends Controller
{
	protected final ConfigurationListener configuration;
	/**
	 * It defaults to an implementation with only the base operations. setListenerImplementation
	 * may swap it while running, and each request reads it once.
	 */
	protected ListenerImplementation listenerImplementation = new ListenerImplementation();
	private final HttpServer server;

	public ControllerListener(ConfigurationListener configuration) throws Exception
	{
		this.configuration = configuration;
		setName(getClass().getSimpleName() + " " + configuration.port);
		// Without an address the server binds every local interface.
		InetSocketAddress address = (configuration.address == null) ? new InetSocketAddress(configuration.port) : new InetSocketAddress(configuration.address, configuration.port);
		server = createServer(address);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		// run starts the server, so requests are accepted only once this thread is running.
		start();
	}

	protected HttpServer createServer(InetSocketAddress address) throws Exception
	{
		return HttpServer.create(address, 0);
	}

	public void setListenerImplementation(ListenerImplementation listenerImplementation)
	{
		this.listenerImplementation = listenerImplementation;
	}

	public void run()
	{
		server.start();
		// exit is checked every second, so shutdown may lag by up to a second.
		while (!isInterrupted() && !exit)
		{
			try
			{
				sleep(1000);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		// Stops at once without waiting for exchanges in progress.
		server.stop(0);
	}

	/** Whether the request's user may call the operation; this listener lets everyone. */
	protected boolean isAuthorised(String operation, HttpAuthentication authentication)
	{
		return true;
	}

	private void handle(HttpExchange exchange)
	{
		try (InputStream body = exchange.getRequestBody())
		{
			String path = exchange.getRequestURI().getPath();
			// For example, /api/getDevices gives getDevices, while a path ending in a slash gives
			// an empty name and a 404.
			String operation = path.substring(path.lastIndexOf('/') + 1);
			InteropParameters parameters = new InteropParameters();
			// The raw query is split on & and = before decoding, so an encoded %26 or %3D stays
			// inside its value.
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null)
			{
				for (String pair : query.split("&"))
				{
					int equals = pair.indexOf('=');
					String name = URLDecoder.decode((equals < 0) ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
					// For example, a=b%20c&flag gives a = "b c" and flag = "".
					String value = (equals < 0) ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
					// Query names equal to the two reserved parameters are dropped, so those
					// values come only from the header and the socket.
					if (!name.isEmpty() && !name.equals(ListenerImplementation.AUTHORIZATION) && !name.equals(ListenerImplementation.ADDRESS))
						parameters.addParameter(name, value);
				}
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null)
				parameters.addParameter(ListenerImplementation.AUTHORIZATION, authorization);
			parameters.addParameter(ListenerImplementation.ADDRESS, exchange.getRemoteAddress().getAddress().getHostAddress());
			byte[] content = body.readAllBytes();
			// An empty body is passed on as null.
			parameters.body = (content.length > 0) ? content : null;

			ListenerImplementation implementation = listenerImplementation;
			// A malformed Basic header makes getHttpAuthentication throw, which ends as a 500.
			if (!isAuthorised(operation, implementation.getHttpAuthentication(parameters)))
			{
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + Shared.getApplicationName() + "\"");
				reply(exchange, 401, "text/plain; charset=UTF-8", "Unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Method method = null;
			try
			{
				// Only public methods with exactly one InteropParameters parameter match,
				// inherited ones included.
				method = implementation.getClass().getMethod(operation, InteropParameters.class);
			}
			catch (NoSuchMethodException e)
			{
			}
			// Methods returning anything other than an InteropResponse are not exposed as
			// operations.
			if ((method == null) || !InteropResponse.class.isAssignableFrom(method.getReturnType()))
			{
				reply(exchange, 404, "text/plain; charset=UTF-8", ("Unknown operation " + operation).getBytes(StandardCharsets.UTF_8));
				return;
			}
			// Exceptions thrown by the operation arrive wrapped in InvocationTargetException and
			// are unwrapped below.
			InteropResponse response = (InteropResponse) method.invoke(implementation, parameters);
			// A null response or null content is serialized as the JSON for null.
			Object object = (response == null) ? null : response.getResponse();
			if (object instanceof byte[])
			{
				if (response.name != null)
					exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + response.name + "\"");
				reply(exchange, 200, (response.mime == null) ? "application/octet-stream" : response.mime, (byte[]) object);
			}
			else
				reply(exchange, 200, "application/json; charset=UTF-8", Serialization.serialize(object));
		}
		catch (Throwable e)
		{
			Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
			// An error without a message is reported by its toString, which includes the class
			// name.
			String message = (cause.getMessage() == null) ? cause.toString() : cause.getMessage();
			// The reply fails if headers were already sent, as when the error came while writing a
			// reply; that failure is ignored.
			try
			{
				reply(exchange, 500, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception e1)
			{
			}
		}
		finally
		{
			// Closing in every case frees the connection even when no reply could be written.
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int status, String mime, byte[] content) throws Exception
	{
		exchange.getResponseHeaders().set("Content-Type", mime);
		// A length of -1 tells the server there is no body; passing 0 for an empty array would
		// instead announce a chunked body.
		exchange.sendResponseHeaders(status, (content.length == 0) ? -1 : content.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(content);
		}
	}
}
