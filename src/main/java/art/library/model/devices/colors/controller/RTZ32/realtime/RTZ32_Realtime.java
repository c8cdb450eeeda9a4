package art.library.model.devices.colors.controller.RTZ32.realtime;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Realtime state of the controller. Impulses (changes of groups, phases and trolley signals) are
 * kept for the last finished cycle and the running one, at most MAXIMUM_IMPULSES of each kind.
 * The lists are copy-on-write because the control and data readers add to them while the device
 * is being serialized.
 */
public class RTZ32_Realtime
{
	private static final int MAXIMUM_IMPULSES = 512;

	@JsonProperty("Reading")
	public RTZ32_Realtime_Reading reading = null;

	@JsonProperty("Writing")
	public RTZ32_Realtime_Writing writing = null;

	/** Recording bits of the state (0..3); -1 while a recording order is pending. */
	@JsonProperty("Recording")
	public int recording = 0;

	@JsonProperty("Junction realtime")
	public boolean junctionRealtime = false;

	@JsonProperty("Counters")
	public RTZ32_Realtime_Counters counters = new RTZ32_Realtime_Counters();

	@JsonProperty("Groups")
	public RTZ32_Realtime_Groups groups = null;

	@JsonProperty("Phase")
	public RTZ32_Realtime_Phase phase = null;

	@JsonProperty("Detectors")
	public RTZ32_Realtime_Detectors detectors = null;

	@JsonProperty("Sync")
	public RTZ32_Realtime_Sync sync = null;

	@JsonProperty("Trolley")
	public RTZ32_Realtime_Trolley trolley = null;

	@JsonProperty("Trolley demands")
	public RTZ32_Realtime_Trolley_Demands trolleyDemands = new RTZ32_Realtime_Trolley_Demands();

	/** Length in seconds of the last finished cycle. */
	@JsonProperty("Last cycle")
	public int lastCycle = 0;

	@JsonProperty("Impulses groups")
	public CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Groups> impulsesGroups = new CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Groups>();

	@JsonProperty("Impulses phase")
	public CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Phase> impulsesPhase = new CopyOnWriteArrayList<RTZ32_Realtime_Impulse_Phase>();

	public void addImpulse(RTZ32_Realtime_Impulse_Groups impulse)
	{
		add(impulsesGroups, impulse);
	}

	public void addImpulse(RTZ32_Realtime_Impulse_Phase impulse)
	{
		add(impulsesPhase, impulse);
	}

	public void addImpulse(int trolley, RTZ32_Realtime_Impulse_Trolley_Detector impulse)
	{
		impulse.trolley = trolley;
		add(getTrolley().detectors, impulse);
	}

	public void addImpulse(int trolley, RTZ32_Realtime_Impulse_Trolley_Demand impulse)
	{
		impulse.trolley = trolley;
		add(getTrolley().demands, impulse);
	}

	/**
	 * End of cycle (SCYCLE), called before the counters move on: keeps the impulses of the cycle
	 * just finished and drops older ones.
	 */
	public void scycle(int finishedCycle)
	{
		lastCycle = finishedCycle;
		// impulse times are whole seconds
		long start = Math.floorDiv(counters.currentCycleStartTimestamp, 1000L) * 1000L;
		impulsesGroups.removeIf(impulse -> impulse.timestamp < start);
		impulsesPhase.removeIf(impulse -> impulse.timestamp < start);
		if (trolley != null)
		{
			trolley.detectors.removeIf(impulse -> impulse.timestamp < start);
			trolley.demands.removeIf(impulse -> impulse.timestamp < start);
		}
	}

	private RTZ32_Realtime_Trolley getTrolley()
	{
		if (trolley == null)
			trolley = new RTZ32_Realtime_Trolley();
		return trolley;
	}

	private static <T> void add(List<T> list, T impulse)
	{
		list.add(impulse);
		while (list.size() > MAXIMUM_IMPULSES)
			list.remove(0);
	}
}
