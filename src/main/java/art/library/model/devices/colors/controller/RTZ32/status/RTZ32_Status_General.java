/*
 * Flags and codes of the general controller state as read. RTZ32_Status_Pendings.update compares
 * control, state, synchronismType, semiactuated, actuated and trolleyDemands against pending
 * orders, so changing how these are filled changes when pendings clear.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * General state (RES_ESTADO).
 */
public class RTZ32_Status_General
{
	/** 1 flashing, 2 colors on, 3 colors off. */
	@JsonProperty("State")
	public int state = 0;

	@JsonProperty("Emergency")
	public boolean emergency = false;

	/** 1 local, 2 computer. */
	@JsonProperty("Control")
	public int control = 0;

	/**
	 * Matched against the pending computer mode's synchronism, together with semiactuated,
	 * actuated and trolleyDemands, and all four must agree.
	 */
	@JsonProperty("Synchronism type")
	public int synchronismType = 0;

	@JsonProperty("Semiactuated")
	public boolean semiactuated = false;

	@JsonProperty("Actuated")
	public boolean actuated = false;

	@JsonProperty("Slave")
	public boolean slave = false;

	@JsonProperty("Master")
	public boolean master = false;

	@JsonProperty("Microregulated")
	public boolean microregulated = false;

	@JsonProperty("TMAX phases")
	public boolean tmaxfases = false;

	@JsonProperty("Saturation")
	public boolean saturation = false;

	@JsonProperty("Trolley algorithm")
	public boolean trolleyAlgorithm = false;

	@JsonProperty("Message failure")
	public boolean messageFailure = false;

	@JsonProperty("Trolley demands")
	public int trolleyDemands = 0;

	/** 0 none, 1 key, 2 computer, 3 timetable, 4 alarm. */
	@JsonProperty("Flashing")
	public int flashing = 0;

	/** 1 synchronized, 2 not synchronized. */
	@JsonProperty("Synchronism state")
	public int synchronismState = 0;
}
