/*
 * Logged record of one command to a device: when, which device identifier, who, the command itself
 * and its outcome, each under its JSON key.
 */
package art.library.model.devices;

import art.library.interop.InteropParameters;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One command sent to a device and its result. resultCode always mirrors the last result set
 * (1 ok, 2 error).
 */
public class DeviceAction
{
	@JsonProperty("Timestamp")
	public long timestamp = 0;

	@JsonProperty("Device")
	public String device = null;

	@JsonProperty("Username")
	public String username = null;

	@JsonProperty("Command")
	public Object command = null;

	@JsonProperty("Result code")
	public byte resultCode = 0;

	@JsonProperty("Result")
	public DeviceActionResult result = null;

	public DeviceAction()
	{
	}

	public DeviceAction(Device device, InteropParameters parameters, Object command)
	{
		this.timestamp = System.currentTimeMillis();
		this.device = device.getIdentifier();
		this.command = command;
		try
		{
			// Any failure here, such as null parameters, leaves username null; a missing parameter
			// does too.
			this.username = (String) parameters.getParameterValue("username");
		}
		catch (Exception exception)
		{
		}
	}

	public void setResult(DeviceActionResult result)
	{
		this.result = result;
		// result must be non-null, since its code is read.
		this.resultCode = result.code;
	}
}
