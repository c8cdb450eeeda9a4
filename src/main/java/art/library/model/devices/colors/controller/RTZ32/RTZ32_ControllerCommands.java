/*
 * Command object for an RTZ32 controller, holding forcing and online command groups under the keys
 * "Forcings" and "Online"; either may be null.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Forcings;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_ControllerCommands
{
	@JsonProperty("Forcings")
	public RTZ32_Commands_Forcings forcings = null;

	@JsonProperty("Online")
	public RTZ32_Commands_Online online = null;
}
