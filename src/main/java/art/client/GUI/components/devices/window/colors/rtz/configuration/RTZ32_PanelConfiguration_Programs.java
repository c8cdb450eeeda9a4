/*
 * Builds a tabbed pane with one tab per non-empty program, titled with the program number. It
 * keeps panelSelected in step with the tab currently shown.
 */
package art.client.GUI.components.devices.window.colors.rtz.configuration;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One tab per configured program of the configuration; panelSelected is the program panel shown,
 * the first configured program at start.
 */
public class RTZ32_PanelConfiguration_Programs extends JPanel
{
	public Component panelSelected = null;
	private final JTabbedPane tabbedPane = new JTabbedPane();

	public RTZ32_PanelConfiguration_Programs(RTZ32_ControllerConfiguration configuration)
	{
		super(new BorderLayout());
		for (RTZ32_Configuration_Program program : configuration.rtz32.programs)
		{
			// Null and empty programs get no tab, so a tab's index need not match its program
			// number.
			if (program == null || program.isEmpty()) continue;
			tabbedPane.addTab("" + program.number, new RTZ32_PanelConfiguration_Programs_Program(configuration.rtz32, program.number));
		}
		// With no tab added, the selected component is null and panelSelected stays null.
		panelSelected = tabbedPane.getSelectedComponent();
		// Updated on every tab change, so anyone reading panelSelected gets the tab on screen.
		tabbedPane.addChangeListener(e -> panelSelected = tabbedPane.getSelectedComponent());
		add(tabbedPane, BorderLayout.CENTER);
	}
}
