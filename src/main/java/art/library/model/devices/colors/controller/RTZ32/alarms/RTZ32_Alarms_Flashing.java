/*
 * Flashing-mode alarms of an RTZ32 controller, each a long that is 0 by default, under its JSON
 * key: three for the input that requested flashing (key, computer, timetable) and the rest for
 * faults such as incompatibility, outputs, red lamp, table checksum, I2C bus, program, cycle
 * error, unprotected incompatibilities and watchdog.
 */
package art.library.model.devices.colors.controller.RTZ32.alarms;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Alarms that put the controller in flashing mode, and the input that asked for flashing.
 */
public class RTZ32_Alarms_Flashing
{
	@JsonProperty("Alarm inputs key")
	public long alarm_inputs_key = 0;

	@JsonProperty("Alarm inputs computer")
	public long alarm_inputs_computer = 0;

	@JsonProperty("Alarm inputs timetable")
	public long alarm_inputs_timetable = 0;

	@JsonProperty("Alarm incompatibility")
	public long alarm_incompatibility = 0;

	@JsonProperty("Alarm outputs")
	public long alarm_outputs = 0;

	@JsonProperty("Alarm lamp red")
	public long alarm_lamp_red = 0;

	@JsonProperty("Alarm table checksum")
	public long alarm_table_checksum = 0;

	@JsonProperty("Alarm bus I2C")
	public long alarm_bus_I2C = 0;

	@JsonProperty("Alarm program")
	public long alarm_program = 0;

	@JsonProperty("Alarm cycle error")
	public long alarm_cycle_error = 0;

	@JsonProperty("Alarm incompatibilities unprotected")
	public long alarm_incompatibilities_unprotected = 0;

	@JsonProperty("Alarm watchdog")
	public long alarm_watchdog = 0;
}
