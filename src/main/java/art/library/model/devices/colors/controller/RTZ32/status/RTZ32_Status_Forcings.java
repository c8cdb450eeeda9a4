package art.library.model.devices.colors.controller.RTZ32.status;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Computer;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Plan;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Values forced by the server; null when not forced.
 */
public class RTZ32_Status_Forcings
{
	@JsonProperty("Control")
	public Integer control = null;

	@JsonProperty("Computer mode")
	public RTZ32_Commands_Computer computerMode = null;

	@JsonProperty("Centralized")
	public RTZ32_Status_Centralized centralized = null;

	@JsonProperty("Colors mode")
	public Integer colorsMode = null;

	@JsonProperty("Plan")
	public RTZ32_Commands_Plan plan = null;
}
