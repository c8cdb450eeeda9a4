package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Inputs/outputs of one card, each the time its fault was first seen, 0 when fine.
 */
public class RTZ32_Status_Card
{
	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Inouts")
	public long[] inouts = new long[14];

	public RTZ32_Status_Card()
	{
	}

	public RTZ32_Status_Card(int number)
	{
		this.number = number;
	}
}
