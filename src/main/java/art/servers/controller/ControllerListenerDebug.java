/*
 * Accepts TCP clients on its own thread and keeps each socket until a write to it fails. println,
 * called from any thread, writes the line to all of them. The constructor binds the port but does
 * not start the thread, and as a daemon the thread does not keep the process alive.
 */
package art.servers.controller;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import art.servers.configuration.ConfigurationDebug;

/**
 * TCP listener that sends its connected clients every line the server prints.
 */
public class ControllerListenerDebug extends Controller
{
	private final ServerSocket serverSocket;
	/**
	 * Copy-on-write lets println iterate while the accept loop adds sockets and failed ones are
	 * removed.
	 */
	private final List<Socket> lsocket = new CopyOnWriteArrayList<Socket>();

	public ControllerListenerDebug(ConfigurationDebug configuration) throws Exception
	{
		serverSocket = new ServerSocket(configuration.port);
		setName("Listener debug " + configuration.port);
		setDaemon(true);
	}

	public void run()
	{
		while (!isInterrupted() && !exit)
		{
			try
			{
				lsocket.add(serverSocket.accept());
			}
			catch (Exception e)
			{
				break;
			}
		}
	}

	public void println(String line)
	{
		byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
		for (Socket socket : lsocket)
		{
			try
			{
				OutputStream output = socket.getOutputStream();
				output.write(bytes);
				output.flush();
			}
			catch (Exception e)
			{
				lsocket.remove(socket);
				try
				{
					socket.close();
				}
				catch (Exception e1)
				{
				}
			}
		}
	}
}
