package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Trolley demand of each channel (1..4); active is the state after the last change.
 */
public class RTZ32_Realtime_Trolley_Demands
{
	@JsonProperty("Channels")
	public boolean[] channels = new boolean[4];

	@JsonProperty("Active")
	public boolean active = false;

	public void activation(int channel)
	{
		channels[channel - 1] = true;
		active = true;
	}

	public void deactivation(int channel)
	{
		channels[channel - 1] = false;
		active = false;
	}
}
