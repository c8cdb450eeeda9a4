package art.library.gui.flat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A window with a toolbar on top where the selected panel puts its buttons; the content goes in
 * the centre.
 */
public class FlatWindow extends JFrame
{
	private final JToolBar toolbar = new JToolBar();

	public FlatWindow(String title)
	{
		super(title);
		toolbar.setFloatable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbar, BorderLayout.NORTH);
	}

	public void addButtonSeparator()
	{
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setMaximumSize(new Dimension(8, 32));
		addComponent(separator);
	}

	public void addTransparentSeparator(int width)
	{
		addComponent(Box.createHorizontalStrut(width));
	}

	public void addButtonMenu(FlatButton button)
	{
		addComponent(button);
	}

	/** Adds the component at the end (moving it there if already in the toolbar). */
	public void addComponent(Component component)
	{
		toolbar.add(component);
		if (!isSeparator(component))
			tidy(false);
	}

	/** Removes the component and the separators left without a component after them. */
	public void removeComponentMenu(Component component)
	{
		toolbar.remove(component);
		tidy(true);
	}

	/** Drops the separators followed by another one, and with trailing also those at the end. */
	private void tidy(boolean trailing)
	{
		for (int i = toolbar.getComponentCount() - 1; i >= 0; i--)
		{
			boolean last = (i == toolbar.getComponentCount() - 1);
			if (isSeparator(toolbar.getComponent(i)) && ((last && trailing) || (!last && isSeparator(toolbar.getComponent(i + 1)))))
				toolbar.remove(i);
		}
		toolbar.revalidate();
		toolbar.repaint();
	}

	private static boolean isSeparator(Component component)
	{
		return (component instanceof JSeparator) || (component instanceof Box.Filler);
	}
}
