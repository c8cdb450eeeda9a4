package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Alarms are timestamps of their activation, 0 when inactive (see Device.setAlarm).
 */
@JsonRootName(value = "Device alarms")
public class DeviceAlarms
{
	@JsonProperty("Alarm offline")
	public long alarm_offline = 0;
}
