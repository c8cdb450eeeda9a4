package art.library.model.devices.application;

import art.library.model.devices.Device;
import art.library.model.devices.DeviceConfiguration;
import art.library.model.devices.DeviceInformation;

/**
 * The server itself as a device (status, alarms and the last traces).
 */
public class Application extends Device<DeviceInformation, ApplicationStatus, ApplicationAlarms, ApplicationRealtime, DeviceConfiguration>
{
	public Application()
	{
	}

	public Application(DeviceInformation information)
	{
		super(information);
		this.realtime = new ApplicationRealtime();
	}
}
