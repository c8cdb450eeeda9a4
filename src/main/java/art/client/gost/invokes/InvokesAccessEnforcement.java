package art.client.gost.invokes;

import java.util.Optional;

import art.client.invokes.Invokes;
import art.library.model.devices.Device;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;

/**
 * The Gost server's operations on access-enforcement devices.
 */
public class InvokesAccessEnforcement
{
	/** The detection of that number of the device; empty when it cannot be read. */
	public static Optional<AccessEnforcement_Detection> getDetectionNoException(Device<?, ?, ?, ?, ?> device, long number)
	{
		try
		{
			return Optional.ofNullable(Invokes.invoke(device, "getDetection", null, AccessEnforcement_Detection.class, "number", "" + number));
		}
		catch (Exception e)
		{
			return Optional.empty();
		}
	}
}
