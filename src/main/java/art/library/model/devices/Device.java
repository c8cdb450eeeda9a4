package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of every device. The type parameters bind the parts of a concrete device, so its getters
 * give the concrete types and a Jackson round trip of the subclass rebuilds them.
 */
public class Device<I extends DeviceInformation, S extends DeviceStatus, A extends DeviceAlarms, R extends DeviceRealtime, C extends DeviceConfiguration>
{
	@JsonProperty("Information")
	public I information = null;

	@JsonProperty("Status")
	public S status = null;

	@JsonProperty("Alarms")
	public A alarms = null;

	@JsonProperty("Realtime")
	public R realtime = null;

	@JsonProperty("Configuration")
	public C configuration = null;

	public Device()
	{
	}

	public Device(I information)
	{
		this.information = information;
	}

	@JsonIgnore
	public String getIdentifier()
	{
		return information.getIdentifier();
	}

	@JsonIgnore
	public String getClassName()
	{
		return getClass().getName();
	}

	@JsonIgnore
	public I getDeviceInformation()
	{
		return information;
	}

	@JsonIgnore
	public S getDeviceStatus()
	{
		return status;
	}

	@JsonIgnore
	public A getDeviceAlarms()
	{
		return alarms;
	}

	@JsonIgnore
	public R getDeviceRealtime()
	{
		return realtime;
	}

	@JsonIgnore
	public C getDeviceConfiguration()
	{
		return configuration;
	}

	/**
	 * Raising keeps the time of the first activation; lowering resets it to 0. Unknown names and
	 * missing alarms are ignored.
	 */
	public void setAlarm(String name, boolean active)
	{
		try
		{
			long current = alarms.getClass().getField(name).getLong(alarms);
			setAlarm(name, active ? (current > 0 ? current : System.currentTimeMillis()) : 0);
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Sets the alarm field of that name (a timestamp, 0 = inactive). Never throws.
	 */
	public void setAlarm(String name, long timestamp)
	{
		try
		{
			alarms.getClass().getField(name).setLong(alarms, timestamp);
		}
		catch (Exception exception)
		{
		}
	}

	@Override
	public String toString()
	{
		if ((information != null) && (information.name != null))
			return information.name;
		return getIdentifier();
	}
}
