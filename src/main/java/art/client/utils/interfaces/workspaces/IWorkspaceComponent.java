package art.client.utils.interfaces.workspaces;

import art.library.model.transactions.client.WorkspaceState;

/**
 * A component whose state is kept in the user's workspace, under its identifier.
 */
public interface IWorkspaceComponent
{
	String getWorkspaceComponentIdentifier();

	default void fillWorkspaceCustomValues(WorkspaceState state)
	{
	}

	default void loadWorkspaceCustomState(WorkspaceState state)
	{
	}
}
