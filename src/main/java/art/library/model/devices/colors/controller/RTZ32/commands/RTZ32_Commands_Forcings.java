package art.library.model.devices.colors.controller.RTZ32.commands;

import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Values;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Forcings: values kept by the server until liberated; a forced value blocks the online command
 * of the same kind. Null means no command.
 */
public class RTZ32_Commands_Forcings extends RTZ32_Status_Values
{
	@JsonProperty("Liberate control")
	public Boolean liberate_control = null;

	@JsonProperty("Liberate computer mode")
	public Boolean liberate_computer_mode = null;

	@JsonProperty("Liberate centralized")
	public Boolean liberate_centralized = null;

	@JsonProperty("Liberate colors")
	public Boolean liberate_colors = null;

	@JsonProperty("Liberate plan")
	public Boolean liberate_plan = null;
}
