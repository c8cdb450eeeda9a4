/*
 * Configuration part of an RTZ32 controller, adding its tables under the JSON key "RTZ32" to the
 * empty DeviceConfiguration base.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.DeviceConfiguration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_ControllerConfiguration extends DeviceConfiguration
{
	/** Null until the tables have been read once. */
	@JsonProperty("RTZ32")
	public RTZ32_Configuration rtz32 = null;
}
