/*
 * A tabbed pane that reports each added tab to its listener and can give a tab a header with a
 * title and a close button. Pressing close hands the tab to the listener's close, which must
 * remove the tab itself. With no listener, the tab is removed at once.
 */
package art.library.gui.flat;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import art.library.gui.flat.listeners.FlatTabbedPaneListener;

/**
 * Tabbed pane whose closable tabs carry a close button; the listener hears tabs opened and the
 * close button, and does the closing.
 */
public class FlatTabbedPane extends JTabbedPane
{
	public static class Tab
	{
		public final String name;
		public final Component componente;

		Tab(String name, Component component)
		{
			this.name = name;
			this.componente = component;
		}
	}

	private FlatTabbedPaneListener listener;

	public void setFlatTabbedPaneListener(FlatTabbedPaneListener listener)
	{
		this.listener = listener;
	}

	public Tab getTab(int index)
	{
		return new Tab(getTitleAt(index), getComponentAt(index));
	}

	public void removeTab(int index)
	{
		removeTabAt(index);
	}

	@Override
	public void addTab(String title, Component component)
	{
		super.addTab(title, component);
		if (listener != null)
			listener.open(this, indexOfComponent(component), component);
	}

	public void addTabClose(String title, Component component)
	{
		// addTab comes first, so the listener hears of the opening and the tab exists before its
		// header is set.
		addTab(title, component);
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		header.setOpaque(false);
		JButton close = new JButton("x");
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.addActionListener(e -> {
			// The index is looked up at the click, because tabs before this one may have been
			// added or removed since.
			int index = indexOfComponent(component);
			if (listener != null)
				listener.close(this, index, component);
			else
				removeTabAt(index);
		});
		header.add(new JLabel(title));
		header.add(close);
		setTabComponentAt(indexOfComponent(component), header);
	}
}
