package art.library.model.devices.gost.access.types;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A full detection: its summary and the history of its states, oldest first. */
public class AccessEnforcement_Detection extends AccessEnforcement_Detection_Summary
{
	@JsonProperty("States") public List<AccessEnforcement_Detection_State> states = new ArrayList<AccessEnforcement_Detection_State>();

	@JsonIgnore
	public AccessEnforcement_Detection_State getLastState()
	{
		return states.isEmpty() ? null : states.get(states.size() - 1);
	}
}
