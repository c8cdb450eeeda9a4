/*
 * A button that can be enabled only while the current session holds its permission; a null
 * permission makes it a plain button.
 */
package art.client.permissions.Components;

import art.client.GUI.components.FlatSyncButton;
import art.client.models.Shared;
import art.client.permissions.interfaces.IPermission;

/**
 * A button enabled only when the session holds the permission.
 */
public class FlatSyncButtonPermissions extends FlatSyncButton
{
	private final IPermission permission;

	public FlatSyncButtonPermissions(IPermission permission)
	{
		this.permission = permission;
		setEnabled(true);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Checked on each call, so a change of session permissions shows only at the next
		// setEnabled.
		super.setEnabled(enabled && (permission == null || Shared.model.currentSession.hasPermission(permission)));
	}
}
