package art.library.model.devices.colors.controller.RTZ32.status;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Computer;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Plan;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The values a controller is ordered to take, as online commands, forcings or pendings; null when
 * none.
 */
public class RTZ32_Status_Values
{
	/** 1 local, 2 computer. */
	@JsonProperty("Control")
	public Integer control = null;

	@JsonProperty("Computer mode")
	public RTZ32_Commands_Computer computerMode = null;

	@JsonProperty("Centralized")
	public RTZ32_Status_Centralized centralized = null;

	/** 2 on, 3 off. */
	@JsonProperty("Colors mode")
	public Integer colorsMode = null;

	@JsonProperty("Plan")
	public RTZ32_Commands_Plan plan = null;
}
