/*
 * A group change impulse holding the inherited timestamp and cycle second, plus the real-cycle
 * second and a snapshot of every group slot's color code.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Realtime_Impulse_Groups extends RTZ32_Realtime_Impulse
{
	@JsonProperty("Cycle real")
	public int cycleReal = 0;

	@JsonProperty("Colors")
	public int[] colors = new int[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];
}
