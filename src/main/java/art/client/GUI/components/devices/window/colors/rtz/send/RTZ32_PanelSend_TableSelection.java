/*
 * Builds a check box for the operation tables and one per non-empty program, and turns the ticked
 * boxes into a configuration-write command. Each tick change calls the change listener, if one is
 * set. getCommands reads the boxes when it is called, so the command reflects the current choice.
 */
package art.client.GUI.components.devices.window.colors.rtz.send;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import art.client.GUI.components.ArticPanel;
import art.client.models.Shared;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/**
 * The choice of what to send: the operation tables and the distribution of each program of the
 * configuration. Nothing is chosen at start.
 */
public class RTZ32_PanelSend_TableSelection extends ArticPanel
{
	/**
	 * May be null; then only the operation box is shown and getCommands carries a null
	 * configuration.
	 */
	private final RTZ32_ControllerConfiguration configuration;
	private final JCheckBox checkOperation = new JCheckBox(Shared.getMessage("Operation tables"));
	/**
	 * A LinkedHashMap keeps the configuration's program order, so the programs list in getCommands
	 * follows it.
	 */
	private final Map<Integer, JCheckBox> mprogram = new LinkedHashMap<Integer, JCheckBox>();
	private RTZ32_PanelSend_Configuration.ConfigurationChangeListener listener;

	public RTZ32_PanelSend_TableSelection(RTZ32_Controller controller, RTZ32_ControllerConfiguration configuration, RTZ32_PanelSend_Configuration.SEND_MODE mode)
	{
		this.configuration = configuration;
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(checkOperation);
		if (configuration != null && configuration.rtz32 != null)
			for (RTZ32_Configuration_Program program : configuration.rtz32.programs)
				if (program != null && !program.isEmpty())
				{
					// Program 2 described as "Night" gives the label "Program 2 - Night", with
					// "Program" translated.
					JCheckBox check = new JCheckBox(Shared.getMessage("Program") + " " + program.number + (program.description == null ? "" : " - " + program.description));
					mprogram.put(program.number, check);
					panel.add(check);
				}
		// Listeners are added only after all boxes exist; nothing is ticked at start, so no event
		// fires during construction.
		checkOperation.addItemListener(e -> changed());
		mprogram.values().forEach(check -> check.addItemListener(e -> changed()));
		setLayout(new BorderLayout());
		add(new JScrollPane(panel), BorderLayout.CENTER);
		// A width of 240 is kept, and the height of 0 is left to the parent's layout.
		setPreferredSize(new Dimension(240, 0));
	}

	private void changed()
	{
		// Until setChangeListener is called, tick changes notify nobody.
		if (listener != null)
			listener.configurationChanged();
	}

	public void setChangeListener(RTZ32_PanelSend_Configuration.ConfigurationChangeListener listener)
	{
		this.listener = listener;
	}

	/** A write of the chosen tables, on a copy of the configuration. */
	public RTZ32_ControllerCommands getCommands()
	{
		// With boxes for programs 1, 2 and 5, ticking 1 and 5 gives programs [1, 5] and
		// distributionTables true; ticking none gives an empty list and false.
		List<Integer> programs = new ArrayList<Integer>();
		mprogram.forEach((number, check) -> {
			if (check.isSelected())
				programs.add(number);
		});
		RTZ32_ControllerCommands commands = new RTZ32_ControllerCommands();
		commands.online = new RTZ32_Commands_Online();
		commands.online.configurationWrite = new RTZ32_Commands_Configuration_Write();
		commands.online.configurationWrite.operationTables = checkOperation.isSelected();
		commands.online.configurationWrite.distributionTables = !programs.isEmpty();
		commands.online.configurationWrite.programs = programs;
		// The command carries a clone, so later edits to the configuration do not alter a command
		// already built.
		commands.online.configurationWrite.configuration = (configuration == null) ? null : Serialization.clone(configuration.rtz32);
		return commands;
	}
}
