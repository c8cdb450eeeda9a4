package art.library.model.devices.colors.controller.RTZ32.commands;

import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Values;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Online commands. Null means no command.
 */
public class RTZ32_Commands_Online extends RTZ32_Status_Values
{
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
