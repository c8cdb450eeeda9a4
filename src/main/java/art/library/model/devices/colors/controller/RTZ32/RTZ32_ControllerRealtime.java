/*
 * Live data of an RTZ32 controller: the inherited update time plus the controller's realtime
 * values under "RTZ32".
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.DeviceRealtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_ControllerRealtime extends DeviceRealtime
{
	@JsonProperty("RTZ32")
	public RTZ32_Realtime rtz32 = null;
}
