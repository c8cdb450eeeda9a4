/*
 * Current phase of the controller, with its number, flags and type plus the time they were last
 * updated; RTZ32_Realtime_Impulse_Phase records the same fields for each change.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Realtime_Phase
{
	@JsonProperty("Phase number")
	public int phaseNumber = 0;

	@JsonProperty("Variable")
	public boolean variable = false;

	@JsonProperty("Wait algorithm")
	public boolean waitAlgorithm = false;

	@JsonProperty("Cancellation")
	public boolean cancellation = false;

	@JsonProperty("Correlation")
	public boolean correlation = false;

	@JsonProperty("Phase type")
	public int phaseType = 0;

	@JsonProperty("Retractable")
	public boolean retractable = false;

	@JsonProperty("Last timestamp update")
	public long lastTimestampUpdate = 0;
}
