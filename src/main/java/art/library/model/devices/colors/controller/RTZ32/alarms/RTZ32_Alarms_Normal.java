/*
 * Holds seven alarm values as long fields, each starting at 0 and mapped by Jackson to the
 * property name in its annotation, spaces included.
 */
package art.library.model.devices.colors.controller.RTZ32.alarms;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Has no methods, so it is filled and read only through its public fields.
 */
public class RTZ32_Alarms_Normal
{
	@JsonProperty("Alarm lamp green")
	public long alarm_lamp_green = 0;

	@JsonProperty("Alarm lamp yellow")
	public long alarm_lamp_yellow = 0;

	@JsonProperty("Alarm lamp red")
	public long alarm_lamp_red = 0;

	@JsonProperty("Alarm incompatibilities unprotected")
	public long alarm_incompatibilities_unprotected = 0;

	@JsonProperty("Alarm synchronism")
	public long alarm_synchronism = 0;

	@JsonProperty("Alarm synchronized")
	public long alarm_synchronized = 0;

	@JsonProperty("Alarm correlation")
	public long alarm_correlation = 0;
}
