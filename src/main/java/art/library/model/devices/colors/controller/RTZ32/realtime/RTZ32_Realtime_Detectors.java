/*
 * Pairs a detector list with its last update time; the list stays null until one is assigned.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RTZ32_Realtime_Detectors
{
	@JsonProperty("Last timestamp update")
	public long lastTimestampUpdate = 0;

	@JsonProperty("Detectors")
	public List<RTZ32_Realtime_Detector> detectors = null;
}
