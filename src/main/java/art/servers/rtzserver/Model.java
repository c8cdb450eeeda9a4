/*
 * Loads the RTZ32 controllers this server manages into the shared device list and map, holding the
 * model's write lock for the whole load. Devices come from one of two sources: a local
 * "<application>.<filename>.database.json" snapshot when restoreDevices is set, or else the
 * timeless database, unless reloadDevices is set. The optional "<application>.<filename>.json"
 * file then adds devices whose identifiers are not loaded yet. Every device gets this server's
 * listener addresses and service name, and the list is sorted by number. When not restoring, the
 * snapshot is rewritten so that a later restore reads what this load produced.
 */
package art.servers.rtzserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceInformation;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerInformation;
import art.servers.configuration.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Model extends art.servers.Model
{
	/**
	 * Gives the base model the label "controllers" and the fully qualified controller and
	 * information class names; readDevices builds devices reflectively from the class names held
	 * in deviceClassName and deviceInformationClassName.
	 */
	public Model(Configuration configuration) throws Exception
	{
		super(
			configuration,
			"controllers",
			RTZ32_Controller.class.getName(),
			RTZ32_ControllerInformation.class.getName()
		);
	}

	@Override
	public void readDevices()
	{
		// Every path below is built from filename, so without one nothing is loaded and the lock
		// is never taken.
		if (filename == null)
			return;

		// Held until the release at the end; both try blocks catch Exception, so a failing source
		// still reaches the release.
		mutexListDevices.lockWrite();

		try
		{
			// Both collections are emptied together so list and map stay in step; a reload
			// replaces the devices rather than merging into them.
			ldevice.clear();
            mdevice.clear();
			
			if(art.servers.Shared.restoreDevices)
			{
				//from local json database file
					Class clazzDevice = Class.forName(deviceClassName);
					// A zero-length array exists only to obtain the array class, such as
					// RTZ32_Controller[], so the deserializer builds a typed array.
					Class clazzArray = Array.newInstance(clazzDevice, 0).getClass();
					// This local list shadows the field; the loop below adds into this.ldevice and
					// this.mdevice.
					List<Device> ldevice = java.util.Arrays.asList((Device[])Serialization.deserialize(clazzArray, new File(art.servers.Shared.getApplicationName() + "." + filename + ".database.json")));

					for(Device device : ldevice)
					{
						if (!(device instanceof Device))
							continue;

						// Stored addresses are replaced by the current listener settings, so
						// restored devices report this running instance.
						device.information.serverAddress = art.servers.Shared.configuration.listener.address;
						device.information.serverPort = art.servers.Shared.configuration.listener.port;
						device.information.serverAddressExternal = art.servers.Shared.configuration.listener.addressExternal;
						device.information.serverPortExternal = art.servers.Shared.configuration.listener.portExternal;

						this.ldevice.add(device);
						this.mdevice.put(device.getIdentifier(), device);
					}					
			}
			else
			{
				//classic db model
				if (art.servers.Shared.controllerDatabase != null && !art.servers.Shared.reloadDevices)
				{
					//from db

					Class clazzDevice = Class.forName(deviceClassName);
					// Selects only the timeless rows whose type column equals the controller class
					// name.
					List<Device> ldevice = DevicePersistenceTimeless.getDevices
					(
						art.servers.Shared.controllerDatabase.timeless_getObject(DevicePersistenceTimeless.class.getName(), "type = '" + clazzDevice.getName()  + "'")
					);

					for(Device device : ldevice)
					{
						// The per-device try means one failing device is logged under its
						// identifier and skipped, and the rest still load.
						try
						{
							if (!(device instanceof Device))
								continue;

							device.information.serverAddress = art.servers.Shared.configuration.listener.address;
							device.information.serverPort = art.servers.Shared.configuration.listener.port;
							device.information.serverAddressExternal = art.servers.Shared.configuration.listener.addressExternal;
							device.information.serverPortExternal = art.servers.Shared.configuration.listener.portExternal;

							this.ldevice.add(device);
							this.mdevice.put(device.getIdentifier(), device);
						}
						catch (Exception exception)
						{
							art.servers.Shared.println(device.getIdentifier(), exception.getMessage());
						}
					}
				}
			}
		}
		catch (Exception exception)
		{
			art.servers.Shared.println(art.servers.Shared.getMessage("Model"), exception);
		}

		//fill from .json file
		try
		{
			Class clazzDevice = Class.forName(deviceClassName);
			Class clazzDeviceInformation = Class.forName(deviceInformationClassName);

			//from device file
			DeviceInformation ldeviceInformation[] = null;
			// The file is optional: if it is absent, ldeviceInformation stays null and no device
			// is added.
			if (new File(art.servers.Shared.getApplicationName() + "." + filename + ".json").exists())
			{
				Class clazzArray = Array.newInstance(clazzDeviceInformation, 0).getClass();
				ldeviceInformation = (DeviceInformation[])Serialization.deserialize(clazzArray, new File(art.servers.Shared.getApplicationName() + "." + filename + ".json"));
			}

			if (ldeviceInformation != null)
			{
				for(DeviceInformation deviceInformation : ldeviceInformation)
				{
					// Devices already loaded take precedence; for example, a file listing A and B
					// while A came from the database adds only B.
					if (!this.mdevice.containsKey(deviceInformation.getIdentifier()))
						this.addDevice(clazzDevice, deviceInformation);
				}
			}
		}
		catch (Exception exception)
		{
			art.servers.Shared.println(art.servers.Shared.getMessage("Model"), exception);
		}
		
        // Runs after the file merge, so devices added from the file also get the application's
        // service name.
        for(Device device : ldevice)
        {
            device.information.serverServiceName = art.servers.Shared.controllerStatus.getApplication().getDeviceInformation().serverServiceName;
        }

		// sort devices
		Collections.sort
		(
			ldevice,
			new Comparator<Device>()
			{
				public int compare(Device device1, Device device2)
				{
					// Ascending by number; numbers 3, 1, 2 end up ordered 1, 2, 3, which is also
					// the order written to the snapshot.
					return Integer.valueOf(device1.information.number).compareTo(Integer.valueOf(device2.information.number));
				}
			}
		);

		//save all devices list to json file
        if(!art.servers.Shared.restoreDevices)
        {
            try
            {
                // Skipped when restoring, so the snapshot just read is not overwritten; when
                // written, it follows the sorted order.
                FileOutputStream fos = new FileOutputStream(new File(art.servers.Shared.getApplicationName() + "." + filename + ".database.json"));
                fos.write("[\n".getBytes());
                for (Device device : ldevice)
                {
                    fos.write(Serialization.toPrettyString(device).getBytes());
                    // Compared by reference with the last element, so a comma separates items but
                    // none trails; three devices give two commas and an empty list gives "[\n]\n".
                    if (device != ldevice.get(ldevice.size() - 1))
                        fos.write(",".getBytes());
                }
                fos.write("]\n".getBytes());
                fos.close();
            }
            catch (Exception exception)
            {
            }
        }

        mutexListDevices.releaseWrite();
    }

    public RTZ32_Controller getDevice(int number)
    {
        // Linear scan over the shared model's devices that returns the first one with a matching
        // number, or null if none matches.
        for(Device device : Shared.model.getDevices())
        {
            if (device.getDeviceInformation().number == number)
                return (RTZ32_Controller)device;
        }

        return null;
    }
}
