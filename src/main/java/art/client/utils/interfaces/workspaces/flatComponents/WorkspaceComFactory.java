package art.client.utils.interfaces.workspaces.flatComponents;

import art.library.gui.flat.FlatTabbedPane;

/**
 * Builds the flat components whose state the workspace keeps, named by their workspace id.
 */
public class WorkspaceComFactory
{
	public static FlatTabbedPane getTabbedPane(String identifier)
	{
		FlatTabbedPane tabbedPane = new FlatTabbedPane();
		tabbedPane.setName(identifier);
		return tabbedPane;
	}
}
