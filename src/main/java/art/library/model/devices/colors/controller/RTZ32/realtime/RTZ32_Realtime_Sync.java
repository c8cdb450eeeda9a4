/*
 * Two independent timestamps, one per synchronism signal, each 0 until a time is stored.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Last synchronism signals received (SYNC, SYNCD).
 */
public class RTZ32_Realtime_Sync
{
	@JsonProperty("Last timestamp sync")
	public long lastTimestampSync = 0;

	@JsonProperty("Last timestamp sync D")
	public long lastTimestampSyncD = 0;
}
