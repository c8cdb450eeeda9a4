/*
 * Alarm set of an RTZ32 controller: two nested groups, flashing and normal, plus single alarms for
 * the table checksum, incompatibilities, damaged groups, the input/output card and lamps of each
 * colour. Every field is public, because the mapper reads and writes only public fields.
 */
package art.library.model.devices.colors.controller.RTZ32.alarms;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Alarms read with PET_ALARMAS and PET_ESTADO; each is the time it was raised, 0 when inactive.
 */
public class RTZ32_Alarms
{
	/**
	 * Both nested groups start null, so a reader must check them before reaching their alarms.
	 */
	@JsonProperty("Flashing")
	public RTZ32_Alarms_Flashing flashing = null;

	@JsonProperty("Normal")
	public RTZ32_Alarms_Normal normal = null;

	@JsonProperty("Alarm checksum table")
	public long alarm_checksum_table = 0;

	@JsonProperty("Alarm incompatibility green")
	public long alarm_icompatibility_green = 0;

	@JsonProperty("Alarm incompatibility not red")
	public long alarm_icompatibility_not_red = 0;

	@JsonProperty("Alarm damage group")
	public long alarm_damage_group = 0;

	@JsonProperty("Alarm inout card")
	public long alarm_inout_card = 0;

	@JsonProperty("Alarm flashing red lamp")
	public long alarm_flashing_red_lamp = 0;

	@JsonProperty("Alarm blown green lamp")
	public long alarm_blown_green_lamp = 0;

	@JsonProperty("Alarm blown yellow lamp")
	public long alarm_blown_yellow_lamp = 0;

	@JsonProperty("Alarm blown red lamp")
	public long alarm_blown_red_lamp = 0;

	@JsonProperty("Alarm blown TW lamp")
	public long alarm_blown_TW_lamp = 0;
}
