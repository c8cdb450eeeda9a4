package art.library.model.devices.gost.access.types;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** One page of a detection list and the number of detections in the whole list. */
public class AccessEnforcement_Detections
{
	@JsonProperty("Total") public long total = 0;
	@JsonProperty("Detections") public List<AccessEnforcement_Detection_Summary> detections = new ArrayList<AccessEnforcement_Detection_Summary>();
}
