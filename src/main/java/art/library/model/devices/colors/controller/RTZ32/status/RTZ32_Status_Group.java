/*
 * One group's conditions, filled by the RTZ32_Status setters, which find the entry through its
 * number.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Per-group conditions, each the time it was first seen, 0 when not present.
 */
public class RTZ32_Status_Group
{
	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Incompatibility green")
	public long incompatibilityGreen = 0;

	@JsonProperty("Incompatibility no red")
	public long incompatibilityNoRed = 0;

	@JsonProperty("Damage green")
	public long damageGreen = 0;

	@JsonProperty("Damage yellow")
	public long damageYellow = 0;

	@JsonProperty("Damage red")
	public long damageRed = 0;

	@JsonProperty("Flashing red lamp")
	public long flashingRedLamp = 0;

	@JsonProperty("Blown green")
	public long blownGreen = 0;

	@JsonProperty("Blown yellow")
	public long blownYellow = 0;

	@JsonProperty("Blown red")
	public long blownRed = 0;

	/**
	 * No-argument constructor for Jackson, which needs one since another constructor is declared.
	 */
	public RTZ32_Status_Group()
	{
	}

	/**
	 * The number set here is the key the setters search for, and every condition starts at 0.
	 */
	public RTZ32_Status_Group(int number)
	{
		this.number = number;
	}
}
