package art.library.model.devices.colors.controller.RTZ32.status;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Computer;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Plan;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Values ordered to the controller that its status does not show yet; null when none.
 */
public class RTZ32_Status_Pendings
{
	@JsonProperty("Control")
	public Integer control = null;

	@JsonProperty("Computer mode")
	public RTZ32_Commands_Computer computerMode = null;

	@JsonProperty("Centralized")
	public RTZ32_Status_Centralized centralized = null;

	@JsonProperty("Colors mode")
	public Integer colorsMode = null;

	@JsonProperty("Plan")
	public RTZ32_Commands_Plan plan = null;

	public boolean hasPendings()
	{
		return (control != null) || (computerMode != null) || (centralized != null) || (colorsMode != null) || (plan != null);
	}

	/**
	 * Drops each pending value that the given status already shows.
	 */
	public void update(RTZ32_Status status)
	{
		RTZ32_Status_General general = status.general;
		if (general != null)
		{
			if ((control != null) && (general.control == control))
				control = null;
			if ((colorsMode != null) && (general.state == colorsMode))
				colorsMode = null;
			if ((computerMode != null)
				&& (general.synchronismType == computerMode.synchronism)
				&& (general.semiactuated == computerMode.semiactuated)
				&& (general.actuated == computerMode.actuated)
				&& (general.trolleyDemands == computerMode.trolleyDemands))
				computerMode = null;
		}
		if ((plan != null) && (status.plan != null) && (status.plan.number == plan.number) && (status.plan.offset == plan.offset))
			plan = null;
		if ((centralized != null) && (status.isCentralized() == centralized.centralized))
			centralized = null;
	}
}
