/*
 * A trolley demand change with its channel, demand code and active flag, kept in
 * RTZ32_Realtime_Trolley.demands.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Realtime_Impulse_Trolley_Demand extends RTZ32_Realtime_Impulse
{
	/** 1..4 */
	@JsonProperty("Trolley")
	public int trolley = 0;

	/** 0..2 activations, 3 deactivation. */
	@JsonProperty("Demand")
	public int demand = 0;

	@JsonProperty("Active")
	public boolean active = false;

	public RTZ32_Realtime_Impulse_Trolley_Demand()
	{
	}

	/**
	 * trolley is left at 0 here; RTZ32_Realtime.addImpulse fills it in before adding the impulse.
	 */
	public RTZ32_Realtime_Impulse_Trolley_Demand(long timestamp, int cycle, int demand, boolean active)
	{
		this.timestamp = timestamp;
		this.cycle = cycle;
		this.demand = demand;
		this.active = active;
	}
}
