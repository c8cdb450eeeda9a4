/*
 * Turns each byte read from a controller's control socket into realtime updates on the talker's
 * device. ACK and NACK are only logged, SYNC and SYNCD stamp the sync record, and SCYCLE closes
 * the running cycle. Other bytes from 0x41 to 0x7E may switch a channel's trolley demand on or off
 * and record a detector or demand impulse. After SYNC, SYNCD, SCYCLE and default-branch bytes the
 * listener's realtimeUpdate is called, unless the default branch fails first. read handles one
 * byte per call and is driven by the talker's control loop, which turns its exceptions into
 * reconnects or alarms.
 */
package art.servers.rtzserver.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Counters;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Trolley_Demand;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Trolley_Detector;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Sync;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Trolley_Demands;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.servers.Shared;

import java.io.DataInputStream;
import java.net.Socket;

public class RTZ32_Talker_Reader_Control
{
	
	private RTZ32_Talker talker = null;
	/**
	 * Wraps the control socket's input stream; each connect builds a new reader, so one instance
	 * serves one connection.
	 */
	private DataInputStream disControl = null;
	private String name = null;

	/**
	 * Throws if the socket's stream cannot be obtained, and connect's catch then drops the pair.
	 */
	public RTZ32_Talker_Reader_Control(RTZ32_Talker talker, Socket socketControl) throws Exception
	{
		this.talker = talker;
		this.disControl = new DataInputStream(socketControl.getInputStream());
		this.name = this.talker.name + " (Reader control)";
	}
	
	
	/**
	 * Blocks for one byte; because of the socket timeout set in connect, a silent link throws
	 * SocketTimeoutException, which the control loop ignores before calling again.
	 */
	public void read() throws Exception
	{
		int data = this.disControl.read();
		// End of stream: the controller closed the connection.
		if (data < 0) throw new java.net.SocketException("Connection closed");
		// One timestamp per byte, shared by every record this byte updates.
		long currentMillis = System.currentTimeMillis();
		// Status and realtime come from the talker's device, whose realtime object is shared with
		// the talker's caller.
		RTZ32_Status status = this.talker.rtz32.getDeviceStatus().rtz32;
		RTZ32_Realtime realtime = this.talker.rtz32.getDeviceRealtime().rtz32;

		switch ( data )
		{
			// Confirmation (positive / negative)
			case RTZ32_Talker.ACK :
				Shared.println(this.name, "< ACK");
				break;
			case RTZ32_Talker.NACK :
				Shared.println(this.name, "< NACK");
				break;
			
			// Sync
			case RTZ32_Talker.SYNC :
				// The sync record is created on first use; SYNC and SYNCD stamp separate fields of
				// the same record.
				if(realtime.sync == null)
					realtime.sync = new RTZ32_Realtime_Sync();
				realtime.sync.lastTimestampSync = currentMillis;
				Shared.println(this.name, "< SYNC");
				this.talker.listener.realtimeUpdate();
				break;
			
			case RTZ32_Talker.SYNCD :
				if(realtime.sync == null)
					realtime.sync = new RTZ32_Realtime_Sync();
				realtime.sync.lastTimestampSyncD = currentMillis;
				Shared.println(this.name, "< SYNCD");
				this.talker.listener.realtimeUpdate();
				break;

				// End of cycle
			case RTZ32_Talker.SCYCLE :
				try
				{
					// If counters is still null this line throws and the catch only logs, so no
					// cycle field changes; counters is created only in the default branch.
					realtime.counters.lastTimestampUpdate = currentMillis;
					// Both cycle counters restart at zero for the new cycle.
					realtime.counters.cycle = 0;
					realtime.counters.cycleReal = 0;

					RTZ32_Configuration configuration = this.talker.rtz32.getDeviceConfiguration().rtz32;

					// Without a valid configuration the length of the finished cycle is unknown,
					// so realtime.scycle is skipped.
					if(configuration != null && configuration.isValid())
					{
						// Looks up the program of the plan now running; its cycle value is passed
						// to realtime.scycle as the length of the cycle that just ended.
						int nCycleFinished = configuration.getProgram(status.plan.number).cycle;
						realtime.scycle(nCycleFinished);
						Shared.println(this.name, "< SCYCLE, finished cycle = " + nCycleFinished);
					}
					else
						Shared.println(this.name, "< SCYCLE");
					// Shifts the cycle start times: the start of the cycle that just ended becomes
					// the previous one, and now becomes the start of the next.
					realtime.counters.previousCycleStartTimestamp = realtime.counters.currentCycleStartTimestamp;
					realtime.counters.currentCycleStartTimestamp = currentMillis;
				}
				catch (Exception e)
				{
					Shared.println(this.name, "< SCYCLE");
				}
				// Called even when the SCYCLE handling above failed.
				this.talker.listener.realtimeUpdate();
				break;

			default :
				// Logs the byte as two upper-case hex digits, so 0x4B appears as "< CTRL 4B".
				Shared.println(this.name, "< CTRL " + String.format("%02X", data));
				try
				{
					// Created on first use so the calls below have objects to work on.
					if (realtime.counters == null)
						realtime.counters = new RTZ32_Realtime_Counters();
					if (realtime.trolleyDemands == null)
						realtime.trolleyDemands = new RTZ32_Realtime_Trolley_Demands();
					
					// Trolley demand activation / deactivation per channel
					if (data >= 0x4B && data <= 0x4D)
						realtime.trolleyDemands.activation(1);
					if (data >= 0x5B && data <= 0x5D)
						realtime.trolleyDemands.activation(2);
					if (data >= 0x6B && data <= 0x6D)
						realtime.trolleyDemands.activation(3);
					if (data >= 0x7B && data <= 0x7D)
						realtime.trolleyDemands.activation(4);
					
					// The fourth demand code of each channel, 0x4E, 0x5E, 0x6E or 0x7E, switches
					// that channel's demand off, while low digits B to D switch it on.
					if (data == 0x4E)
						realtime.trolleyDemands.deactivation(1);
					if (data == 0x5E)
						realtime.trolleyDemands.deactivation(2);
					if (data == 0x6E)
						realtime.trolleyDemands.deactivation(3);
					if (data == 0x7E)
						realtime.trolleyDemands.deactivation(4);
					
					// Impulses carry the real-cycle counter as read now, after any reset done by
					// an earlier SCYCLE.
					int impulseCycle = realtime.counters.getCurrentCycleReal();
					// Read after the activation and deactivation calls above, so a demand impulse
					// records active as this same byte left it; for example, 0x4B first activates
					// channel 1 and then builds its impulse with that flag.
					boolean trolleyDemand = realtime.trolleyDemands.active;
					
					// Per channel (1-4): detector impulses 0-9, then demand impulses 0-3
					switch(data)
					{
						// High hex digit 4 to 7 picks channel 1 to 4; low digit 1 to A gives
						// detector 0 to 9, and B to E gives demand 0 to 3. For example, 0x63 is
						// channel 3, detector 2. Bytes outside this layout, such as 0x4F or 0x20,
						// add no impulse.
						case 0x41:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 0));
							break;
						case 0x42:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 1));
							break;
						case 0x43:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 2));
							break;
						case 0x44:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 3));
							break;
						case 0x45:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 4));
							break;
						case 0x46:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 5));
							break;
						case 0x47:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 6));
							break;
						case 0x48:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 7));
							break;
						case 0x49:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 8));
							break;
						case 0x4A:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 9));
							break;
						case 0x4B:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 0, trolleyDemand));
							break;
						case 0x4C:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 1, trolleyDemand));
							break;
						case 0x4D:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 2, trolleyDemand));
							break;
						case 0x4E:
							realtime.addImpulse(1,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 3, trolleyDemand));
							break;
							
						// Channel 2, same layout as channel 1.
						case 0x51:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 0));
							break;
						case 0x52:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 1));
							break;
						case 0x53:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 2));
							break;
						case 0x54:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 3));
							break;
						case 0x55:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 4));
							break;
						case 0x56:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 5));
							break;
						case 0x57:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 6));
							break;
						case 0x58:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 7));
							break;
						case 0x59:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 8));
							break;
						case 0x5A:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 9));
							break;
						case 0x5B:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 0, trolleyDemand));
							break;
						case 0x5C:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 1, trolleyDemand));
							break;
						case 0x5D:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 2, trolleyDemand));
							break;
						case 0x5E:
							realtime.addImpulse(2,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 3, trolleyDemand));
							break;

						// Channel 3, same layout as channel 1.
						case 0x61:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 0));
							break;
						case 0x62:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 1));
							break;
						case 0x63:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 2));
							break;
						case 0x64:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 3));
							break;
						case 0x65:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 4));
							break;
						case 0x66:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 5));
							break;
						case 0x67:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 6));
							break;
						case 0x68:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 7));
							break;
						case 0x69:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 8));
							break;
						case 0x6A:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 9));
							break;
						case 0x6B:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 0, trolleyDemand));
							break;
						case 0x6C:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 1, trolleyDemand));
							break;
						case 0x6D:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 2, trolleyDemand));
							break;
						case 0x6E:
							realtime.addImpulse(3,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 3, trolleyDemand));
							break;

						// Channel 4, same layout as channel 1.
						case 0x71:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 0));
							break;
						case 0x72:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 1));
							break;
						case 0x73:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 2));
							break;
						case 0x74:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 3));
							break;
						case 0x75:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 4));
							break;
						case 0x76:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 5));
							break;
						case 0x77:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 6));
							break;
						case 0x78:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 7));
							break;
						case 0x79:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 8));
							break;
						case 0x7A:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Detector(currentMillis, impulseCycle, 9));
							break;
						case 0x7B:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 0, trolleyDemand));
							break;
						case 0x7C:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 1, trolleyDemand));
							break;
						case 0x7D:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 2, trolleyDemand));
							break;
						case 0x7E:
							realtime.addImpulse(4,new RTZ32_Realtime_Impulse_Trolley_Demand(currentMillis, impulseCycle, 3, trolleyDemand));
							break;
					}
					// Also called for bytes that matched no case, so listeners see an update for
					// every default-branch byte that gets this far.
					this.talker.listener.realtimeUpdate();
				}
				catch(Exception exception)
				{
					// Failures here are only logged, so they never reach the control loop's
					// handler, which would raise alarm_controller_offline.
					Shared.printstack(this.name, exception);
				}
				break;
		}
	}
}
