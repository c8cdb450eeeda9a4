package art.client.GUI.components;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import art.client.GUI.components.window.IActionsPanel;
import art.library.gui.flat.FlatPanel;

/**
 * A panel of the client program. The actions do nothing unless overridden; window is the frame
 * holding the panel, set when it is added to one.
 */
public abstract class ArticPanel extends FlatPanel implements IActionsPanel
{
	protected JFrame window = null;

	@Override
	public void addNotify()
	{
		super.addNotify();
		if (SwingUtilities.getWindowAncestor(this) instanceof JFrame)
			window = (JFrame) SwingUtilities.getWindowAncestor(this);
	}

	public void selection()
	{
	}

	public void deselection()
	{
	}

	public void reload()
	{
	}

	public void grants()
	{
	}

	public void help()
	{
	}

	public void timer()
	{
	}

	public void print()
	{
	}

	public void edit(boolean value)
	{
	}
}
