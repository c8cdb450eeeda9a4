/*
 * Stores one color code per group slot plus the time of the last update.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Color code of each group.
 */
public class RTZ32_Realtime_Groups
{
	/**
	 * The array length is fixed at MAXIMUM_NUMBER_GROUPS whether or not every slot is in use.
	 */
	@JsonProperty("Colors")
	public int[] colors = new int[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];

	@JsonProperty("Last timestamp update")
	public long lastTimestampUpdate = 0;
}
