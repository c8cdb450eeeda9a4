package art.servers;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceInformation;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.utils.synchro.Mutex;
import art.servers.configuration.Configuration;

/**
 * The devices of a server. Devices added or updated are also written to the timeless store, where
 * the next start's readDevices finds them. Actions and traces are kept in memory only.
 */
public class Model
{
	private static final int MAXIMUM_ENTRIES = 1000;

	protected String filename;
	protected String deviceClassName;
	protected String deviceInformationClassName;
	protected List<Device> ldevice = new ArrayList<Device>();
	protected Map<String, Device> mdevice = new ConcurrentHashMap<String, Device>();
	protected Mutex mutexListDevices = new Mutex();

	private final LinkedList<DeviceAction> laction = new LinkedList<DeviceAction>();
	private final LinkedList<String[]> ltrace = new LinkedList<String[]>();

	public Model(Configuration configuration, String filename, String deviceClassName, String deviceInformationClassName) throws Exception
	{
		this.filename = filename;
		this.deviceClassName = deviceClassName;
		this.deviceInformationClassName = deviceInformationClassName;
		readDevices();
	}

	public void readDevices()
	{
	}

	public Device[] getDevices()
	{
		mutexListDevices.lockWrite();
		try
		{
			return ldevice.toArray(new Device[0]);
		}
		finally
		{
			mutexListDevices.releaseWrite();
		}
	}

	public Device getDevice(String identifier)
	{
		return (identifier == null) ? null : mdevice.get(identifier);
	}

	public boolean existsDevice(String identifier)
	{
		return (identifier != null) && mdevice.containsKey(identifier);
	}

	/**
	 * Builds a device of the class from its information and adds it. The caller holds
	 * mutexListDevices (readDevices does).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Device addDevice(Class deviceClass, DeviceInformation information) throws Exception
	{
		Device device = null;
		for (Constructor constructor : deviceClass.getConstructors())
			if ((constructor.getParameterCount() == 1) && constructor.getParameterTypes()[0].isInstance(information))
				device = (Device) constructor.newInstance(information);
		if (device == null)
		{
			device = (Device) deviceClass.getConstructor().newInstance();
			device.information = information;
		}
		ldevice.add(device);
		mdevice.put(device.getIdentifier(), device);
		store(device);
		return device;
	}

	/**
	 * The replacement takes the place of the model's device with the same identifier. It keeps the
	 * realtime object of the current device, which its controller shares with its talker.
	 */
	@SuppressWarnings("unchecked")
	public void updateDevice(Device current, Device replacement)
	{
		mutexListDevices.lockWrite();
		try
		{
			replacement.realtime = current.realtime;
			Device previous = mdevice.get(current.getIdentifier());
			int index = ldevice.indexOf(previous != null ? previous : current);
			if (index < 0)
				return;
			ldevice.set(index, replacement);
			mdevice.put(replacement.getIdentifier(), replacement);
		}
		finally
		{
			mutexListDevices.releaseWrite();
		}
		store(replacement);
	}

	private void store(Device device)
	{
		try
		{
			if (Shared.controllerDatabase != null)
				Shared.controllerDatabase.timeless_updateOrAddObject(new DevicePersistenceTimeless(device));
		}
		catch (Exception exception)
		{
			Shared.println(device.getIdentifier(), exception);
		}
	}

	public void addAction(DeviceAction action)
	{
		synchronized (laction)
		{
			laction.add(action);
			if (laction.size() > MAXIMUM_ENTRIES)
				laction.removeFirst();
		}
	}

	public void addTrace(String source, String message, String detail, String user)
	{
		synchronized (ltrace)
		{
			ltrace.add(new String[] { "" + System.currentTimeMillis(), source, message, detail, user });
			if (ltrace.size() > MAXIMUM_ENTRIES)
				ltrace.removeFirst();
		}
	}

	/**
	 * The last traces, newest first, each "time, source, message[: detail][ (user)]" with the
	 * message in the language.
	 */
	public String[] getLastTraces(String language, String application, int maximum)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		List<String> lline = new ArrayList<String>();
		synchronized (ltrace)
		{
			for (int i = ltrace.size() - 1; (i >= 0) && (lline.size() < maximum); i--)
			{
				String[] trace = ltrace.get(i);
				lline.add(format.format(Long.parseLong(trace[0])) + ", " + trace[1] + ", " + Shared.getMessage(language, trace[2]) + ((trace[3] == null) ? "" : ": " + trace[3]) + ((trace[4] == null) ? "" : " (" + trace[4] + ")"));
			}
		}
		return lline.toArray(new String[0]);
	}
}
