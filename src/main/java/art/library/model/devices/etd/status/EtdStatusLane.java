/*
 * Holds one lane's counts, occupancy, lengths and speeds for an EtdStatus period; EtdStatus also
 * uses it for the total across lanes, with every field mapped straight to a JSON key.
 */
package art.library.model.devices.etd.status;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EtdStatusLane
{
	@JsonProperty("Number")
	public int number = 0;

	@JsonProperty("Status")
	public int status = 0;

	@JsonProperty("Correct measurements")
	public int correctMeasurements = 0;

	@JsonProperty("Total measurements")
	public int totalMeasurements = 0;

	@JsonProperty("Counting")
	public int counting = 0;

	@JsonProperty("Occupancy")
	public float occupancy = 0;

	@JsonProperty("Lengths")
	public int[] lengths = null;

	@JsonProperty("Speeds")
	public int[] speeds = null;
}
