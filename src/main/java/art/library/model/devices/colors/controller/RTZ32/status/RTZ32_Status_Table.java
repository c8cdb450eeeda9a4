/*
 * One table number with the time it was last read, stored in RTZ32_Status.tables keyed by number.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Status_Table
{
	@JsonProperty("Number")
	public int number = 0;

	/** Time the table was last read. */
	@JsonProperty("Timestamp")
	public long timestamp = 0;

	public RTZ32_Status_Table()
	{
	}

	public RTZ32_Status_Table(int number, long timestamp)
	{
		this.number = number;
		this.timestamp = timestamp;
	}
}
