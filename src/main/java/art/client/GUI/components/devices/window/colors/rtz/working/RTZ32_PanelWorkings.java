package art.client.GUI.components.devices.window.colors.rtz.working;

import art.client.GUI.components.devices.window.colors.rtz.configuration.RTZ32_PanelConfiguration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;

/**
 * The configuration being worked on for a controller (not yet sent to it), shown as the
 * configuration panel shows one.
 */
public class RTZ32_PanelWorkings extends RTZ32_PanelConfiguration
{
	public RTZ32_PanelWorkings(RTZ32_Controller controller)
	{
		super(controller);
	}
}
