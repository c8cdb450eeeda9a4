/*
 * A JSplitPane whose setOneTouchExpandable() with no arguments turns on the collapse arrows.
 */
package art.library.gui.flat;

import javax.swing.JSplitPane;

public class FlatSplitPane extends JSplitPane
{
	public FlatSplitPane(int orientation)
	{
		super(orientation);
	}

	public void setOneTouchExpandable()
	{
		setOneTouchExpandable(true);
	}
}
