/*
 * Status of an RTZ32 controller, wrapping its status values under the JSON key "RTZ32"; null until
 * set.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.DeviceStatus;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_ControllerStatus extends DeviceStatus
{
	@JsonProperty("RTZ32")
	public RTZ32_Status rtz32 = null;
}
