package art.servers.controller;

/**
 * Base of the server's threads; run() loops until exit is set.
 */
public class Controller extends Thread
{
	public boolean exit = false;
}
