package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Blown lamps of a trolley (TW) group and of its opposite signal, each the time first seen.
 */
public class RTZ32_Status_GroupTrolley
{
	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Blown green")
	public long blownGreen = 0;

	@JsonProperty("Blown yellow")
	public long blownYellow = 0;

	@JsonProperty("Blown red")
	public long blownRed = 0;

	@JsonProperty("Blown opposite green")
	public long blownOppositeGreen = 0;

	@JsonProperty("Blown opposite yellow")
	public long blownOppositeYellow = 0;

	@JsonProperty("Blown opposite red")
	public long blownOppositeRed = 0;

	public RTZ32_Status_GroupTrolley()
	{
	}

	public RTZ32_Status_GroupTrolley(int number)
	{
		this.number = number;
	}
}
