package art.library.model.devices.colors.controller.RTZ32.commands;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Writing of the controller tables: the operation tables and/or the distribution tables of the
 * given programs (null or empty: all).
 */
public class RTZ32_Commands_Configuration_Write
{
	@JsonProperty("Operation tables")
	public boolean operationTables = false;

	@JsonProperty("Distribution tables")
	public boolean distributionTables = false;

	@JsonProperty("Programs")
	public List<Integer> programs = null;

	@JsonProperty("Configuration")
	public RTZ32_Configuration configuration = null;

	@JsonProperty("Description")
	public String description = null;

	@JsonProperty("Historical")
	public boolean isHistorical = false;

	/**
	 * The distribution table of each program (program + 10), comma separated, e.g. "11,13".
	 */
	@JsonIgnore
	public String getProgramsTables()
	{
		StringBuilder tables = new StringBuilder();
		for (Integer program : programs)
		{
			if (tables.length() > 0)
				tables.append(",");
			tables.append(program + 10);
		}
		return tables.toString();
	}
}
