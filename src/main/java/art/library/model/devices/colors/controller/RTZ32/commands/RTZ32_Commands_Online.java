package art.library.model.devices.colors.controller.RTZ32.commands;

import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Centralized;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Online commands. Null means no command.
 */
public class RTZ32_Commands_Online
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

	@JsonProperty("Realtime")
	public Boolean realtime = null;

	@JsonProperty("Clear alarms")
	public Boolean clearAlarms = null;

	@JsonProperty("Clear pendings")
	public Boolean clearPendings = null;

	/** Any value sets the controller clock to the server time. */
	@JsonProperty("Timestamp")
	public Long timestamp = null;

	@JsonProperty("Configuration read")
	public RTZ32_Commands_Configuration_Read configurationRead = null;

	@JsonProperty("Configuration write")
	public RTZ32_Commands_Configuration_Write configurationWrite = null;
}
