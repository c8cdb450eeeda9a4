/*
 * Permissions named after the PERMISSION constants; each get() builds a new CustomPermission
 * carrying the constant's name, which sessions match by name.
 */
package art.client.permissions;

import art.client.permissions.interfaces.IPermission;

/**
 * The permissions of the client's modules.
 */
public class CustomPermission implements IPermission
{
	public enum PERMISSION
	{
		GOST_LIST_DETECTIONS, GOST_PROCESS_ACCESS_ENFORCEMENT_VIOLATIONS;

		public IPermission get()
		{
			return new CustomPermission(name());
		}
	}

	private final String name;

	private CustomPermission(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
