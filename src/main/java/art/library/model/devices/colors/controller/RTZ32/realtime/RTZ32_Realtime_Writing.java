package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Progress of a table write.
 */
public class RTZ32_Realtime_Writing
{
	/** 1 writing, 2 done, 3 failed. */
	@JsonProperty("Status")
	public int status = 0;

	@JsonProperty("Timestamp")
	public long timestamp = 0;

	/** Percentage. */
	@JsonProperty("Progress")
	public float progress = 0;

	@JsonProperty("Table")
	public int table = 0;

	/** Reply of the controller to the last table sent. */
	@JsonProperty("Table written correct")
	public boolean tableWrittenCorrect = false;
}
