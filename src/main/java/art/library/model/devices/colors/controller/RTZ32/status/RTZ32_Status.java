/*
 * Each setter looks up its item by number with a linear scan of the matching list and, when one is
 * found, runs every affected field through timestamp, so repeated reads of a lasting condition
 * leave its first-seen time unchanged. The groups, trolleys and cards lists must therefore be
 * filled with numbered entries before the setters can record anything. isCentralized supplies the
 * default that RTZ32_Status_Pendings.update relies on when no centralized object has been read.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Status read from the controller, plus the forcings and pendings kept by the server. The item
 * setters record, per group, trolley group or card, the time a condition was first seen (0 when
 * not present); numbers of items not held are ignored.
 */
public class RTZ32_Status
{
	/** Cards hold 14 inputs/outputs each. */
	private static final int INOUTS_CARD = 14;

	@JsonProperty("General")
	public RTZ32_Status_General general = null;

	@JsonProperty("Plan")
	public RTZ32_Status_Plan plan = null;

	/** Last read of each table, by table number. */
	@JsonProperty("Tables")
	public Map<Integer, RTZ32_Status_Table> tables = new TreeMap<Integer, RTZ32_Status_Table>();

	/**
	 * Entries are matched by their number field, not by list position, so gaps and any order are
	 * allowed.
	 */
	@JsonProperty("Groups")
	public List<RTZ32_Status_Group> groups = new ArrayList<RTZ32_Status_Group>();

	@JsonProperty("Trolleys")
	public List<RTZ32_Status_GroupTrolley> trolleys = new ArrayList<RTZ32_Status_GroupTrolley>();

	@JsonProperty("Cards")
	public List<RTZ32_Status_Card> cards = new ArrayList<RTZ32_Status_Card>();

	@JsonProperty("Forcings")
	public RTZ32_Status_Forcings forcings = null;

	@JsonProperty("Pendings")
	public RTZ32_Status_Pendings pendings = null;

	@JsonProperty("Centralized")
	public RTZ32_Status_Centralized centralized = null;

	/** Centralized unless set otherwise. */
	@JsonIgnore
	public boolean isCentralized()
	{
		// Without a centralized object the answer is true; RTZ32_Status_Pendings.update compares a
		// pending centralized order against this result.
		return (centralized == null) || centralized.centralized;
	}

	/** Input/output n (1-based) over all cards, 14 per card. */
	public void setInout(int n, boolean value, long timestamp)
	{
		// Worked example: n = 15 gives card (14 / 14) + 1 = 2 and slot 14 % 14 = 0, while n = 14
		// gives card 1, slot 13.
		RTZ32_Status_Card card = getCard((n - 1) / INOUTS_CARD + 1);
		// The n > 0 test is needed because n = 0 still finds card 1, as -1 / 14 truncates to 0,
		// while its slot (-1) % 14 would be -1 and throw.
		if ((card != null) && (n > 0))
			card.inouts[(n - 1) % INOUTS_CARD] = timestamp(card.inouts[(n - 1) % INOUTS_CARD], value, timestamp);
	}

	public void setIncompatibilityGreen(int n, boolean value, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group != null)
			group.incompatibilityGreen = timestamp(group.incompatibilityGreen, value, timestamp);
	}

	public void setIncompatibilityNoRed(int n, boolean value, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group != null)
			group.incompatibilityNoRed = timestamp(group.incompatibilityNoRed, value, timestamp);
	}

	/**
	 * Each colour keeps its own first-seen time, so clearing one colour leaves the other two as
	 * they were.
	 */
	public void setDamageGroup(int n, boolean green, boolean yellow, boolean red, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group == null)
			return;
		group.damageGreen = timestamp(group.damageGreen, green, timestamp);
		group.damageYellow = timestamp(group.damageYellow, yellow, timestamp);
		group.damageRed = timestamp(group.damageRed, red, timestamp);
	}

	public void setFlashingRedLamp(int n, boolean value, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group != null)
			group.flashingRedLamp = timestamp(group.flashingRedLamp, value, timestamp);
	}

	public void setBlownGreen(int n, boolean value, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group != null)
			group.blownGreen = timestamp(group.blownGreen, value, timestamp);
	}

	public void setBlownYellow(int n, boolean value, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group != null)
			group.blownYellow = timestamp(group.blownYellow, value, timestamp);
	}

	public void setBlownRed(int n, boolean value, long timestamp)
	{
		RTZ32_Status_Group group = getGroup(n);
		if (group != null)
			group.blownRed = timestamp(group.blownRed, value, timestamp);
	}

	public void setBlownTrolley(int n, boolean green, boolean yellow, boolean red, long timestamp)
	{
		RTZ32_Status_GroupTrolley trolley = getTrolley(n);
		if (trolley == null)
			return;
		trolley.blownGreen = timestamp(trolley.blownGreen, green, timestamp);
		trolley.blownYellow = timestamp(trolley.blownYellow, yellow, timestamp);
		trolley.blownRed = timestamp(trolley.blownRed, red, timestamp);
	}

	/**
	 * Same rule as setBlownTrolley, applied to the opposite signal's three fields.
	 */
	public void setBlownTrolleyOpposite(int n, boolean green, boolean yellow, boolean red, long timestamp)
	{
		RTZ32_Status_GroupTrolley trolley = getTrolley(n);
		if (trolley == null)
			return;
		trolley.blownOppositeGreen = timestamp(trolley.blownOppositeGreen, green, timestamp);
		trolley.blownOppositeYellow = timestamp(trolley.blownOppositeYellow, yellow, timestamp);
		trolley.blownOppositeRed = timestamp(trolley.blownOppositeRed, red, timestamp);
	}

	/**
	 * Linear scan in which, with duplicate numbers, the first entry wins, and null means the
	 * number is not held.
	 */
	private RTZ32_Status_Group getGroup(int number)
	{
		for (RTZ32_Status_Group group : groups)
			if (group.number == number)
				return group;
		return null;
	}

	private RTZ32_Status_GroupTrolley getTrolley(int number)
	{
		for (RTZ32_Status_GroupTrolley trolley : trolleys)
			if (trolley.number == number)
				return trolley;
		return null;
	}

	private RTZ32_Status_Card getCard(int number)
	{
		for (RTZ32_Status_Card card : cards)
			if (card.number == number)
				return card;
		return null;
	}

	/** Keeps the first time a condition is seen; 0 once it is gone. */
	private static long timestamp(long current, boolean value, long timestamp)
	{
		// A false value always resets to 0, whatever was stored.
		if (!value)
			return 0;
		// Example: current 0 with timestamp 1000 gives 1000, and a later call with timestamp 2000
		// keeps 1000. A stored value of 0 or less counts as absent and is replaced.
		return (current > 0) ? current : timestamp;
	}
}
