package art.library.model.devices.gost.access.types;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonProperty;

/** One state a detection went through, when and by whom. */
public class AccessEnforcement_Detection_State
{
	@JsonProperty("State") public int state = 0;
	@JsonProperty("Timestamp") public Date timestamp = null;
	@JsonProperty("Username") public String username = null;
}
