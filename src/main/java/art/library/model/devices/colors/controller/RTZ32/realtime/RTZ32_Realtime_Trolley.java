/*
 * RTZ32_Realtime.addImpulse appends to these lists and drops the oldest entries past 512, and
 * RTZ32_Realtime.scycle removes impulses stamped before the current cycle start.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Trolley (tram) impulses of the four trolley channels.
 */
public class RTZ32_Realtime_Trolley
{
	@JsonProperty("Detectors")
	public CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Trolley_Detector> detectors = new CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Trolley_Detector>();

	@JsonProperty("Demands")
	public CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Trolley_Demand> demands = new CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Trolley_Demand>();
}
