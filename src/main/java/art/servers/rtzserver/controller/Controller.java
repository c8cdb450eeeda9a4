/*
 * Device controller that accepts no commands: construction only hands the device to
 * ControllerDevice, and sendCommands always throws SerializationException "Not supported", so a
 * caller gets an error instead of actions.
 */
package art.servers.rtzserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.servers.ServerException;
import art.servers.controller.ControllerDevice;

public class Controller extends ControllerDevice
{
    public Controller(Device device)
    {
        super(device);
    }

    public DeviceAction[] sendCommands(InteropParameters parameters) throws ServerException, SerializationException, Exception
    {
        throw new SerializationException("Not supported");
    }
}
