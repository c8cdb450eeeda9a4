/*
 * A trolley detector impulse naming its channel and detector, kept in
 * RTZ32_Realtime_Trolley.detectors.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Realtime_Impulse_Trolley_Detector extends RTZ32_Realtime_Impulse
{
	/** 1..4 */
	@JsonProperty("Trolley")
	public int trolley = 0;

	/** 0..9 */
	@JsonProperty("Detector")
	public int detector = 0;

	public RTZ32_Realtime_Impulse_Trolley_Detector()
	{
	}

	/**
	 * Leaves trolley at 0; RTZ32_Realtime.addImpulse sets it from its own argument.
	 */
	public RTZ32_Realtime_Impulse_Trolley_Detector(long timestamp, int cycle, int detector)
	{
		this.timestamp = timestamp;
		this.cycle = cycle;
		this.detector = detector;
	}
}
