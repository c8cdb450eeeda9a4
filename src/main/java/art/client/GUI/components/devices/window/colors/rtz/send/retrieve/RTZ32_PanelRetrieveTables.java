package art.client.GUI.components.devices.window.colors.rtz.send.retrieve;

import art.client.GUI.components.devices.window.colors.rtz.send.RTZ32_PanelSend;
import art.client.invokes.InvokesColorsRTZ32;
import art.client.models.Shared;
import art.library.gui.flat.FlatDialog;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Read;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Retrieves the distributions: asks the user for a description, then has the server read the
 * controller's tables and store them as the controller's configuration and a history entry. The
 * read goes on in the background; the send panel follows it.
 */
public class RTZ32_PanelRetrieveTables
{
	public RTZ32_PanelRetrieveTables(RTZ32_PanelSend panel, RTZ32_Controller controller) throws Exception
	{
		String description = FlatDialog.showDialogInput((JFrame) SwingUtilities.getWindowAncestor(panel), Shared.getMessage("Retrieve distributions"), Shared.getMessage("Description") + ":", true, (byte) 4);
		if (description == null || description.trim().isEmpty())
			throw new Exception(Shared.getMessage("Operation cancelled by the user or invalid description"));
		RTZ32_ControllerCommands commands = new RTZ32_ControllerCommands();
		commands.online = new RTZ32_Commands_Online();
		commands.online.configurationRead = new RTZ32_Commands_Configuration_Read();
		commands.online.configurationRead.update = true;
		commands.online.configurationRead.description = description;
		if (!InvokesColorsRTZ32.sendCommandsResponse(controller, commands).orElse(false))
			throw new Exception(Shared.getMessage("Tables cannot be read"));
	}
}
