/*
 * One named string parameter, which Jackson reads and writes under the keys "Name" and "Value".
 */
package art.library.interop;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InteropParameter
{
	@JsonProperty("Name")
	public String name = null;

	@JsonProperty("Value")
	public String value = null;

	public InteropParameter()
	{
	}

	public InteropParameter(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
