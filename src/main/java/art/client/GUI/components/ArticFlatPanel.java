/*
 * A BorderLayout panel whose setters place a component north or in the centre; withBottomBorder
 * returns the panel itself so it can be chained after new.
 */
package art.client.GUI.components;

import java.awt.BorderLayout;
import java.awt.Component;

import art.library.gui.flat.FlatPanel;

/**
 * A panel with a north and a centre component.
 */
public class ArticFlatPanel extends FlatPanel
{
	public ArticFlatPanel()
	{
		setLayout(new BorderLayout());
	}

	public void setNorthComponent(Component component)
	{
		add(component, BorderLayout.NORTH);
	}

	public void setCenterComponent(Component component)
	{
		add(component, BorderLayout.CENTER);
	}

	public ArticFlatPanel withBottomBorder()
	{
		setRaisedBorder(0, 0, 1, 0);
		return this;
	}
}
