package art.library.model.devices.colors.controller.RTZ32.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading of the controller tables. With update the read configuration is stored and published,
 * otherwise it is only left in realtime.reading.
 */
public class RTZ32_Commands_Configuration_Read
{
	@JsonProperty("Description")
	public String description = null;

	@JsonProperty("Update")
	public Boolean update = null;

	/** Description of each program, by program index. */
	@JsonProperty("Programs descriptions")
	public List<String> programsDescriptions = new ArrayList<String>();
}
