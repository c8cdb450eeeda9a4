package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Common part of the impulses: when it happened and the cycle second it fell on.
 */
public class RTZ32_Realtime_Impulse
{
	@JsonProperty("Timestamp")
	public long timestamp = 0;

	@JsonProperty("Cycle")
	public int cycle = 0;
}
