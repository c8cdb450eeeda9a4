package art.library.model.devices.gost.access.types;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A detection as listed: who, when, its state and the plate and record read. */
public class AccessEnforcement_Detection_Summary
{
	@JsonProperty("Device") public String deviceIdentifier = null;
	@JsonProperty("Number") public long number = 0;
	@JsonProperty("State") public int state = 0;
	@JsonProperty("State name") public String stateName = null;
	@JsonProperty("Timestamp") public Date timestamp = null;
	@JsonProperty("Plate") public String plate = null;
	@JsonProperty("Record") public String record = null;
}
