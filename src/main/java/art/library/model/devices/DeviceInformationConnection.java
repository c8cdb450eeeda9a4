package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where and how the server reaches the device. A null address means the device is not connected.
 * Timeouts are in milliseconds.
 */
public class DeviceInformationConnection
{
	@JsonProperty("Address")
	public String address = null;

	@JsonProperty("Data port")
	public int dataPort = 0;

	@JsonProperty("Control port")
	public int controlPort = 0;

	@JsonProperty("Connection timeout")
	public int connectionTimeout = 5000;

	@JsonProperty("Read timeout")
	public int readTimeout = 5000;
}
