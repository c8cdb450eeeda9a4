/*
 * Device for an RTZ32 controller, binding its own information, status, alarms, realtime and
 * configuration types to the generic Device.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.Device;

public class RTZ32_Controller extends Device<RTZ32_ControllerInformation, RTZ32_ControllerStatus, RTZ32_ControllerAlarms, RTZ32_ControllerRealtime, RTZ32_ControllerConfiguration>
{
	public RTZ32_Controller()
	{
	}

	public RTZ32_Controller(RTZ32_ControllerInformation information)
	{
		super(information);
	}
}
