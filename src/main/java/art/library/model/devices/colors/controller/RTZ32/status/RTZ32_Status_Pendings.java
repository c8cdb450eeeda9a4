package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Values ordered to the controller that its status does not show yet; null when none.
 */
public class RTZ32_Status_Pendings extends RTZ32_Status_Values
{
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
