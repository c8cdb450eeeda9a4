/*
 * Carries a plan order as a plan number and an offset, both 0 until set.
 */
package art.library.model.devices.colors.controller.RTZ32.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Commands_Plan
{
	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Offset")
	public int offset = 0;
}
