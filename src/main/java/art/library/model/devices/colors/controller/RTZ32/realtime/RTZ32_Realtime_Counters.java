package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Realtime_Counters
{
	@JsonProperty("Last timestamp update")
	public long lastTimestampUpdate = 0;

	/** Second of the programmed cycle. */
	@JsonProperty("Cycle")
	public int cycle = 0;

	/** Second of the real cycle. */
	@JsonProperty("Cycle real")
	public int cycleReal = 0;

	@JsonProperty("Previous cycle start timestamp")
	public long previousCycleStartTimestamp = 0;

	@JsonProperty("Current cycle start timestamp")
	public long currentCycleStartTimestamp = 0;

	/**
	 * Second of the real cycle now: the last value read plus the seconds since it was read.
	 */
	@JsonIgnore
	public int getCurrentCycleReal()
	{
		if (lastTimestampUpdate <= 0)
			return cycleReal;
		return cycleReal + (int) ((System.currentTimeMillis() - lastTimestampUpdate) / 1000);
	}
}
