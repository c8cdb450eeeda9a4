package art.client.gost;

import art.client.invokes.Invokes;
import art.client.models.Shared;
import art.library.interop.InteropParameters;

/**
 * The client's module for the devices of a Gost server.
 */
public class Gost
{
	public static class Configuration
	{
		/** The parameters of every call of the operation: the session's user and language. */
		public InteropParameters getSessionParameters(String operation)
		{
			return Invokes.getSessionParameters(operation);
		}
	}

	private static final Configuration configuration = new Configuration();

	public static Configuration getConfiguration()
	{
		return configuration;
	}

	public static String getMessage(String key)
	{
		return Shared.getMessage(key);
	}
}
