/*
 * Shows a program's title line above its distribution panel. The title is looked up in the
 * configuration by program number on each reload, so a changed cycle or description appears after
 * reload() is called.
 */
package art.client.GUI.components.devices.window.colors.rtz.configuration;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A program: its title and its distribution diagram.
 */
public class RTZ32_PanelConfiguration_Programs_Program extends JPanel
{
	private final RTZ32_Configuration configuration;
	/**
	 * The number, not the program object, is kept so each reload looks the program up again.
	 */
	private final int programNumber;
	private final JLabel title = new JLabel();
	public RTZ32_PanelConfiguration_Programs_Program_Distribution panelConfiguration_Programs_Program_Distribution;

	public RTZ32_PanelConfiguration_Programs_Program(RTZ32_Configuration configuration, int programNumber)
	{
		super(new BorderLayout());
		this.configuration = configuration;
		this.programNumber = programNumber;
		// Built before reload(); reload only rewrites the title, and the diagram has its own
		// reload.
		panelConfiguration_Programs_Program_Distribution = new RTZ32_PanelConfiguration_Programs_Program_Distribution(configuration, programNumber);
		add(title, BorderLayout.NORTH);
		add(panelConfiguration_Programs_Program_Distribution, BorderLayout.CENTER);
		reload();
	}

	/** Shows the program's current number, cycle and description. */
	public void reload()
	{
		RTZ32_Configuration_Program program = configuration.getProgram(programNumber);
		// getProgram must return a program here. Program 3 with cycle 90 and description "Peak"
		// gives "3 - 90 s - Peak"; without a description it gives "3 - 90 s".
		title.setText(programNumber + " - " + program.cycle + " s" + (program.description != null ? " - " + program.description : ""));
	}
}
