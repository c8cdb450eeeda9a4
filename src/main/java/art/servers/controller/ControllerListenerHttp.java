package art.servers.controller;

import art.servers.configuration.ConfigurationListenerHttp;
import art.servers.types.HttpAuthentication;

/**
 * HTTP listener with Basic authentication. The write user may call every operation, the read user
 * those that change nothing (not add*, delete*, save*, send*, set*, update*, remove*). With no
 * users configured every request is accepted.
 */
public class ControllerListenerHttp extends ControllerListener
{
	public ControllerListenerHttp(ConfigurationListenerHttp configuration) throws Exception
	{
		super(configuration);
	}

	@Override
	protected boolean isAuthorised(String operation, HttpAuthentication authentication)
	{
		ConfigurationListenerHttp users = (ConfigurationListenerHttp) configuration;
		if ((users.readUser == null) && (users.writeUser == null))
			return true;
		if (matches(users.writeUser, users.writePassword, authentication))
			return true;
		return matches(users.readUser, users.readPassword, authentication) && !operation.matches("(add|delete|save|send|set|update|remove).*");
	}

	private static boolean matches(String user, String password, HttpAuthentication authentication)
	{
		return (user != null) && user.equals(authentication.user) && ((password == null) || password.equals(authentication.password));
	}
}
