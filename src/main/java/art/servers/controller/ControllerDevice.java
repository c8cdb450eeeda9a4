package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.servers.Shared;

/**
 * Controller of one model device.
 */
public class ControllerDevice extends Controller
{
	private final Device device;

	public ControllerDevice(Device device)
	{
		this.device = device;
	}

	/**
	 * The device as the model holds it now (the model replaces it on every update), else the one
	 * this controller was made for.
	 */
	public Device getDevice()
	{
		Device current = (Shared.model == null) ? null : Shared.model.getDevice(device.getIdentifier());
		return (current != null) ? current : device;
	}

	public DeviceAction[] sendCommands(InteropParameters parameters) throws Exception
	{
		throw new Exception("Not supported");
	}
}
