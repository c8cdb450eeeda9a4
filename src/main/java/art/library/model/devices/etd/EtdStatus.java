package art.library.model.devices.etd;

import art.library.model.devices.etd.status.EtdStatusLane;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Traffic data sample of one period: one entry per lane plus the total.
 */
public class EtdStatus
{
	/** Seconds. */
	@JsonProperty("Period")
	public int period = 0;

	@JsonProperty("Measurement timestamp")
	public long measurementTimestamp = 0;

	/** 1 measured, 7 no data (device offline). */
	@JsonProperty("Status")
	public int status = 0;

	@JsonProperty("Lanes")
	public List<EtdStatusLane> llane = null;

	@JsonProperty("Total")
	public EtdStatusLane total = null;
}
