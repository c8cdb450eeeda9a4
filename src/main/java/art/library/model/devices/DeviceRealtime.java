/*
 * Base of a device's live data, holding the time of its last update, 0 until the setter records
 * one.
 */
package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Device realtime")
public class DeviceRealtime
{
	@JsonProperty("Last timestamp update")
	public long lastTimestampUpdate = 0;

	public void setLastTimestampUpdate(long lastTimestampUpdate)
	{
		this.lastTimestampUpdate = lastTimestampUpdate;
	}
}
