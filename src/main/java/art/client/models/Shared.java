package art.client.models;

import art.client.configuration.Configuration;

/**
 * Client-wide state. The server's report code sets the configuration before drawing client panels.
 */
public class Shared
{
	public static Configuration configuration = null;

	public static final Model model = new Model();

	/** The text of the key in the current language, or the key itself. */
	public static String getMessage(String key)
	{
		if (configuration == null || configuration.lmessage == null)
			return key;
		return configuration.lmessage.getOrDefault(key, key);
	}
}
