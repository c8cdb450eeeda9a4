package art.library.model.devices.colors.controller.RTZ32.realtime;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Progress of a table read.
 */
public class RTZ32_Realtime_Reading
{
	/** 1 reading, 2 done, 3 failed. */
	@JsonProperty("Status")
	public int status = 0;

	@JsonProperty("Timestamp")
	public long timestamp = 0;

	/** Percentage. */
	@JsonProperty("Progress")
	public float progress = 0;

	@JsonProperty("Table")
	public int table = 0;

	/** The configuration read, when it was not stored. */
	@JsonProperty("Configuration")
	public RTZ32_Configuration configuration = null;
}
