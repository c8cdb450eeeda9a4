package art.client.models;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import art.client.invokes.Invokes;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;

/**
 * The devices of the servers the client follows. A device read again from its server is updated
 * in place, so panels holding a device see its status and realtime change.
 */
public class ModelDevices
{
	private final Map<String, Device> mdevice = new ConcurrentHashMap<String, Device>();
	private final Map<String, String> murl = new ConcurrentHashMap<String, String>();

	public Device getDevice(String identifier)
	{
		return mdevice.get(identifier);
	}

	public List<Device> getDevices()
	{
		return new ArrayList<Device>(mdevice.values());
	}

	/** The URL of the server the device was read from. */
	public String getServerUrl(String identifier)
	{
		return murl.get(identifier);
	}

	/** Reads the devices of the server (e.g. "http://127.0.0.1:8085"), all of the class given. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void update(String url, Class<? extends Device> clazz) throws Exception
	{
		byte[] answer = Invokes.request(url + "/getDevices", null);
		for (Device device : (Device[]) Serialization.deserialize(Array.newInstance(clazz, 0).getClass(), answer))
		{
			murl.put(device.getIdentifier(), url);
			Device current = mdevice.putIfAbsent(device.getIdentifier(), device);
			if (current != null)
			{
				current.information = device.information;
				current.status = device.status;
				current.alarms = device.alarms;
				current.realtime = device.realtime;
				current.configuration = device.configuration;
			}
		}
	}

	/** Reads the devices now, then every period (ms) on a background thread. */
	public void start(String url, Class<? extends Device> clazz, long period) throws Exception
	{
		update(url, clazz);
		Thread thread = new Thread(() -> {
			while (true)
			{
				try
				{
					Thread.sleep(period);
					update(url, clazz);
				}
				catch (InterruptedException e)
				{
					return;
				}
				catch (Exception e)
				{
				}
			}
		}, "Devices " + url);
		thread.setDaemon(true);
		thread.start();
	}
}
