package art.library.model.devices.gost.access;

import art.library.model.devices.Device;
import art.library.model.devices.DeviceAlarms;
import art.library.model.devices.DeviceConfiguration;
import art.library.model.devices.DeviceInformation;
import art.library.model.devices.DeviceRealtime;
import art.library.model.devices.DeviceStatus;

/**
 * An access-enforcement camera of a Gost server: it records the plates of vehicles entering a
 * restricted area; each record is a detection.
 */
public class AccessEnforcement extends Device<DeviceInformation, DeviceStatus, DeviceAlarms, DeviceRealtime, DeviceConfiguration>
{
	public AccessEnforcement()
	{
	}

	public AccessEnforcement(DeviceInformation information)
	{
		super(information);
	}
}
