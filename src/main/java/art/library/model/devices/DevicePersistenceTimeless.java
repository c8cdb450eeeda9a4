package art.library.model.devices;

import art.library.interop.serialization.Serialization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored current state of one device: its class name (column "type") and its JSON, so the device
 * comes back as its own class.
 */
public class DevicePersistenceTimeless
{
	@JsonProperty("Identifier")
	public String identifier = null;

	@JsonProperty("Type")
	public String type = null;

	@JsonProperty("Device")
	public String device = null;

	public DevicePersistenceTimeless()
	{
	}

	public DevicePersistenceTimeless(Device device) throws Exception
	{
		this.identifier = device.getIdentifier();
		this.type = device.getClass().getName();
		this.device = new String(Serialization.serialize(device), StandardCharsets.UTF_8);
	}

	@JsonIgnore
	public Device getDevice() throws Exception
	{
		return (Device) Serialization.deserialize(Class.forName(type), device.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Rebuilds the devices of the given DevicePersistenceTimeless rows; rows that cannot be read are
	 * skipped.
	 */
	public static List<Device> getDevices(List<Object> rows)
	{
		List<Device> ldevice = new ArrayList<Device>();
		for (Object row : rows)
		{
			try
			{
				ldevice.add(((DevicePersistenceTimeless) row).getDevice());
			}
			catch (Exception exception)
			{
			}
		}
		return ldevice;
	}
}
