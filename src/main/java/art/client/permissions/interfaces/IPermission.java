package art.client.permissions.interfaces;

/**
 * A permission a session may hold, by name.
 */
public interface IPermission
{
	String getName();
}
