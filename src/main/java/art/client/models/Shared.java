package art.client.models;

import art.client.configuration.Configuration;

/**
 * Client-wide state. The server's report code sets the configuration before drawing client panels.
 */
public class Shared
{
	public static Configuration configuration = null;
}
