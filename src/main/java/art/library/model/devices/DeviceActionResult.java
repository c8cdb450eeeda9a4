/*
 * Outcome of a device action: a numeric code plus an optional text, which the exception
 * constructor fills from the exception.
 */
package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceActionResult
{
	/** 1 ok, 2 error. */
	@JsonProperty("Code")
	public byte code = 0;

	@JsonProperty("Description")
	public String description = null;

	public DeviceActionResult()
	{
	}

	public DeviceActionResult(byte code)
	{
		this.code = code;
	}

	public DeviceActionResult(byte code, String description)
	{
		this(code);
		this.description = description;
	}

	public DeviceActionResult(byte code, Exception exception)
	{
		// Falls back to toString when the message is null.
		this(code, exception.getMessage() != null ? exception.getMessage() : exception.toString());
	}
}
