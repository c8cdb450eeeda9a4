package art.client.GUI.components.window;

import art.library.gui.flat.FlatWindow;

/**
 * A window of the client program; the selected panel puts its controls in the toolbar.
 */
public class ArticWindow extends FlatWindow
{
	public ArticWindow(String title)
	{
		super(title);
	}
}
