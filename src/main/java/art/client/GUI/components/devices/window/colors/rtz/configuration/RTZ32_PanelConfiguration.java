package art.client.GUI.components.devices.window.colors.rtz.configuration;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import art.client.GUI.components.ArticPanel;
import art.client.models.Shared;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;

/**
 * The configuration of a controller: a tab per program with its distribution diagram. Its menu
 * buttons (none yet here) can be turned off for a display-only use.
 */
public class RTZ32_PanelConfiguration extends ArticPanel
{
	protected final RTZ32_Controller controller;
	protected boolean menuButtons = true;

	public RTZ32_PanelConfiguration(RTZ32_Controller controller)
	{
		this.controller = controller;
		setLayout(new BorderLayout());
		reload();
	}

	public void enableMenuButtons(boolean enable)
	{
		menuButtons = enable;
	}

	@Override
	public void reload()
	{
		removeAll();
		if (controller.configuration == null || controller.configuration.rtz32 == null)
			add(new JLabel(Shared.getMessage("No configuration"), JLabel.CENTER), BorderLayout.CENTER);
		else
			add(new RTZ32_PanelConfiguration_Programs(controller.configuration), BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
