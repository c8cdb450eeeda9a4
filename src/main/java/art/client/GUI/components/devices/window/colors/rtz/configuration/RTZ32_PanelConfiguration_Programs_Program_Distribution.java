/*
 * Holds one Diagram_Distribution in the centre. reload replaces the diagram with a new one, while
 * reevaluate keeps it and only rebuilds its distribution, then repaints.
 */
package art.client.GUI.components.devices.window.colors.rtz.configuration;

import art.client.GUI.components.devices.window.colors.rtz.configuration.components.Diagram_Distribution;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds the distribution diagram of one program.
 */
public class RTZ32_PanelConfiguration_Programs_Program_Distribution extends JPanel
{
	private final RTZ32_Configuration configuration;
	private final int programNumber;
	/**
	 * Null until the constructor's reload; reevaluate relies on it being set.
	 */
	public Diagram_Distribution diagram_Distribution = null;

	public RTZ32_PanelConfiguration_Programs_Program_Distribution(RTZ32_Configuration configuration, int programNumber)
	{
		super(new BorderLayout());
		this.configuration = configuration;
		this.programNumber = programNumber;
		reload();
	}

	/** Builds the diagram anew. */
	public void reload()
	{
		// The old diagram is removed first so the centre holds only one diagram.
		if (diagram_Distribution != null) remove(diagram_Distribution);
		diagram_Distribution = new Diagram_Distribution(configuration, programNumber);
		add(diagram_Distribution, BorderLayout.CENTER);
		// revalidate lays out the new child; no repaint is requested here.
		revalidate();
	}

	/** Recomputes the distribution from the program's impulses, after they were changed. */
	public void reevaluate()
	{
		// The diagram and its bars panel are kept; only the distribution is recomputed from the
		// configuration.
		diagram_Distribution.distribution = new RTZ32_Distribution(configuration, programNumber);
		diagram_Distribution.repaint();
	}
}
