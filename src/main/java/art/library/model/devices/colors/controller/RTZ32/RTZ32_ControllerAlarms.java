package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.DeviceAlarms;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_ControllerAlarms extends DeviceAlarms
{
	/** Set when a reply from the controller cannot be read or applied. */
	@JsonProperty("Alarm controller offline")
	public long alarm_controller_offline = 0;

	@JsonProperty("RTZ32")
	public RTZ32_Alarms rtz32 = null;
}
