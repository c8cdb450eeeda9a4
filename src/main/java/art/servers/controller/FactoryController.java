package art.servers.controller;

import java.util.HashSet;
import java.util.Set;

import art.library.model.devices.Device;
import art.servers.Shared;

/**
 * Keeps one controller per model device: every second it calls addController for each device it
 * has not yet handled, and removeController for controllers whose device left the model.
 */
public class FactoryController extends Controller
{
	private final Set<String> lidentifier = new HashSet<String>();

	public FactoryController()
	{
		setName("Factory controller");
	}

	public ControllerDevice addController(Device device)
	{
		return null;
	}

	public void removeController(ControllerDevice controller)
	{
	}

	public void run()
	{
		while (!isInterrupted() && !exit)
		{
			try
			{
				if (Shared.model != null)
				{
					for (Device device : Shared.model.getDevices())
					{
						if (lidentifier.add(device.getIdentifier()))
							addController(device);
					}
					for (Controller controller : Shared.lcontroller)
					{
						if (!(controller instanceof ControllerDevice))
							continue;
						String identifier = ((ControllerDevice) controller).getDevice().getIdentifier();
						if (!Shared.model.existsDevice(identifier))
						{
							removeController((ControllerDevice) controller);
							Shared.lcontroller.remove(controller);
							lidentifier.remove(identifier);
						}
					}
				}
				sleep(1000);
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (Exception e)
			{
				Shared.printstack(getName(), e);
			}
		}
	}
}
