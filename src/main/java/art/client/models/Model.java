package art.client.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import art.client.permissions.interfaces.IPermission;

/**
 * The client's state: the session of the users logged in, and the devices of the servers.
 */
public class Model
{
	public static class Session
	{
		public List<String> usernames = new ArrayList<String>(Collections.singletonList(System.getProperty("user.name")));
		/** Password of the first user, sent to the servers (Basic authentication) when set. */
		public String password = null;
		/** Permissions granted; null grants all. */
		public List<String> permissions = null;

		public String getUsernamesString()
		{
			return String.join(", ", usernames);
		}

		public boolean hasPermission(IPermission permission)
		{
			return (permissions == null) || permissions.contains(permission.getName());
		}
	}

	public final Session currentSession = new Session();
	public final ModelDevices modelDevices = new ModelDevices();
}
