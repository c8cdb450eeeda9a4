/*
 * Carries a computer mode order in four Jackson-mapped fields; a new instance has synchronism 0,
 * neither semiactuated nor actuated, and zero trolley demands.
 */
package art.library.model.devices.colors.controller.RTZ32.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Computer mode order (ORD_ORDENADOR).
 */
public class RTZ32_Commands_Computer
{
	/** 1 synchronism, 2 asynchronism, 0 others. */
	@JsonProperty("Synchronism")
	public int synchronism = 0;

	@JsonProperty("Semiactuated")
	public boolean semiactuated = false;

	@JsonProperty("Actuated")
	public boolean actuated = false;

	@JsonProperty("Trolley demands")
	public int trolleyDemands = 0;
}
