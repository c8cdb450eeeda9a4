/*
 * Holds one detector's number with its intensity and occupancy readings, each a Jackson property
 * starting at zero.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Realtime_Detector
{
	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Intensity")
	public int intensity = 0;

	@JsonProperty("Occupancy")
	public double occupancy = 0;
}
