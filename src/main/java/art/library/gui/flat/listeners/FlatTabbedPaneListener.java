/*
 * Callbacks about one tab of a FlatTabbedPane, given by its index and component: close, open, and
 * a new name.
 */
package art.library.gui.flat.listeners;

import java.awt.Component;

import art.library.gui.flat.FlatTabbedPane;

public interface FlatTabbedPaneListener
{
	void close(FlatTabbedPane flatTabbedPane, int index, Component component);

	void open(FlatTabbedPane flatTabbedPane, int index, Component component);

	void name(FlatTabbedPane flatTabbedPane, int index, Component component, String name);
}
