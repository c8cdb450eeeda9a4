/*
 * Identity and addressing of one device: number, name, type, location, polling interval, how to
 * reach it, and the server's internal and external address, port and service name, each under its
 * JSON key.
 */
package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Device information")
public class DeviceInformation
{
	@JsonProperty("Identifier")
	public String identifier = null;

	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Name")
	public String name = null;

	@JsonProperty("Type")
	public String type = null;

	@JsonProperty("Location")
	public String location = null;

	/** Seconds between status polls. */
	@JsonProperty("Polling")
	public int polling = 60;

	@JsonProperty("Connection")
	public DeviceInformationConnection connection = null;

	@JsonProperty("Server address")
	public String serverAddress = null;

	@JsonProperty("Server port")
	public int serverPort = 0;

	@JsonProperty("Server address external")
	public String serverAddressExternal = null;

	@JsonProperty("Server port external")
	public int serverPortExternal = 0;

	@JsonProperty("Server service name")
	public String serverServiceName = null;

	/**
	 * Device.getIdentifier and toString reach the identifier through this getter; Jackson ignores
	 * it, since only public fields are visible to the mapper.
	 */
	public String getIdentifier()
	{
		return identifier;
	}
}
