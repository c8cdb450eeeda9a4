package art.servers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Read;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Plan;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.etd.EtdStatus;
import art.servers.rtzserver.controller.Controller_RTZ32;
import art.servers.rtzserver.controller.Controller_RTZ32_Factory_Configuration;
import static art.servers.TestServer.*;

/**
 * The server keeping one controller (TestServer): poll, orders, table transfers, traffic data, realtime.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RtzServerTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start("rtz32_test", "Test", 2);
	}

	@AfterAll
	static void stop() throws Exception
	{
		TestServer.stop();
	}

	static String call(String operation, Object body) throws Exception
	{
		// Every operation is sent with the user "test", and the answer is returned as UTF-8 text.
		return new String(TestServer.call(operation, "&username=test", body), StandardCharsets.UTF_8);
	}

	static RTZ32_ControllerCommands online(RTZ32_Commands_Online online)
	{
		RTZ32_ControllerCommands commands = new RTZ32_ControllerCommands();
		commands.online = online;
		return commands;
	}

	@Test
	@Order(1)
	void pollPublishesTheControllerStatusAndAPlanOrderShowsInTheNextPoll() throws Exception
	{
		// After polling, the device is online and its status holds an entry for each of 75 tables.
		assertEquals(0L, device().alarms.alarm_offline);
		assertEquals(75, device().getDeviceStatus().rtz32.tables.size());
		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.plan = new RTZ32_Commands_Plan();
		online.plan.number = 4;
		online.plan.offset = 25;
		// "Result code":1 means the order was accepted; the plan itself appears only when a later
		// poll reads it back.
		assertTrue(call("sendCommands", online(online)).contains("\"Result code\":1"));
		waitFor(() -> device().getDeviceStatus().rtz32.plan.number == 4 && device().getDeviceStatus().rtz32.plan.offset == 25);
	}

	@Test
	@Order(2)
	void aConfigurationWrittenComesBackFromTheController() throws Exception
	{
		// Starting from a clone of the current configuration means only the four changed fields
		// differ from it.
		RTZ32_Configuration written = Serialization.clone(device().getDeviceConfiguration().rtz32);
		written.controllerNumber = 17;
		written.numberGroups = 4;
		written.getGroup(2).type = 20;
		written.getProgram(1).cycle = 90;
		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.configurationWrite = new RTZ32_Commands_Configuration_Write();
		online.configurationWrite.operationTables = true;
		online.configurationWrite.distributionTables = true;
		online.configurationWrite.programs = Arrays.asList(1);
		online.configurationWrite.configuration = written;
		online.configurationWrite.description = "test write";
		call("sendCommands", online(online));
		waitFor(() -> device().getDeviceRealtime().rtz32.writing != null && device().getDeviceRealtime().rtz32.writing.status == 2);

		online = new RTZ32_Commands_Online();
		online.configurationRead = new RTZ32_Commands_Configuration_Read();
		// update true lets this read replace the device configuration with what the controller
		// returns.
		online.configurationRead.update = true;
		online.configurationRead.description = "test read";
		call("sendCommands", online(online));
		waitFor(() -> device().getDeviceRealtime().rtz32.reading.status == 2);

		// Both configurations are serialized to controller tables and compared table by table, so
		// any failure names the table; every table written must come back unchanged.
		Controller_RTZ32_Factory_Configuration expected = new Controller_RTZ32_Factory_Configuration(written);
		expected.serialize();
		Controller_RTZ32_Factory_Configuration read = new Controller_RTZ32_Factory_Configuration(device().getDeviceConfiguration().rtz32);
		read.serialize();
		assertEquals(17, device().getDeviceConfiguration().rtz32.controllerNumber);
		for (Integer table : expected.tables.keySet())
			assertArrayEquals(expected.tables.get(table), read.tables.get(table), "table " + table);
	}

	@Test
	@Order(3)
	void aReadThatFailsOrDoesNotUpdateLeavesTheDeviceConfigurationAsItWas() throws Exception
	{
		int cycle = device().getDeviceConfiguration().rtz32.getProgram(1).cycle;
		RTZ32_Configuration changed = Serialization.clone(device().getDeviceConfiguration().rtz32);
		changed.getProgram(1).cycle = cycle + 15;
		Controller_RTZ32_Factory_Configuration tables = new Controller_RTZ32_Factory_Configuration(changed);
		tables.serialize();
		TestServer.controller.putTable(2, tables.tables.get(2));

		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.configurationRead = new RTZ32_Commands_Configuration_Read();
		// With update false, the read is shown in realtime.reading but must leave the device
		// configuration alone.
		online.configurationRead.update = false;
		long sent = System.currentTimeMillis();
		call("sendCommands", online(online));
		waitFor(() -> device().getDeviceRealtime().rtz32.reading.timestamp >= sent && device().getDeviceRealtime().rtz32.reading.status == 2);
		assertEquals(cycle + 15, device().getDeviceRealtime().rtz32.reading.configuration.getProgram(1).cycle);
		RTZ32_Controller read = device();
		// Waits for a newly published device object, so the check below sees the state after the
		// read.
		waitFor(() -> device() != read);
		assertEquals(cycle, device().getDeviceConfiguration().rtz32.getProgram(1).cycle);

		// once table 2 is read, the stand-in answers nothing while the test holds it, and the read times out
		online.configurationRead.update = true;
		call("sendCommands", online(online));
		long end = System.currentTimeMillis() + 30000;
		// Spins without sleeping until the read reports a table past 2.
		while (device().getDeviceRealtime().rtz32.reading.table <= 2)
			assertTrue(System.currentTimeMillis() < end, "timed out");
		synchronized (TestServer.controller)
		{
			Thread.sleep(2500);
		}
		// Status 3 marks a failed read, after which the device configuration must still hold the
		// original cycle.
		waitFor(() -> device().getDeviceRealtime().rtz32.reading.status == 3);
		RTZ32_Controller failed = device();
		waitFor(() -> device() != failed);
		assertEquals(cycle, device().getDeviceConfiguration().rtz32.getProgram(1).cycle);
	}

	@Test
	@Order(4)
	void trafficDataGivesTheControllerDetectorCounts() throws Exception
	{
		TestServer.controller.setStatusByte(0, 0x04);
		// The four counts map to lanes in order, and lane numbers start at 1: the fourth count,
		// 12, shows as lane index 3 with number 4.
		TestServer.controller.setCounts(7, 0, 3, 12);
		long end = System.currentTimeMillis() + 30000;
		// Polls getTrafficData every 500 ms, for up to 30 s, until some period shows 8 lanes with
		// these counts.
		while (!Arrays.stream((EtdStatus[]) Serialization.deserialize(EtdStatus[].class, call("getTrafficData", null).getBytes()))
				.anyMatch(period -> period.llane.size() == 8 && period.llane.get(0).counting == 7 && period.llane.get(2).counting == 3
						&& period.llane.get(3).counting == 12 && period.llane.get(3).number == 4))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(500);
		}
	}

	static RTZ32_Realtime published() throws Exception
	{
		RTZ32_Controller[] devices = (RTZ32_Controller[]) Serialization.deserialize(RTZ32_Controller[].class, call("getDevices", null).getBytes());
		// device is the server's controller identifier given by TestServer.
		return Arrays.stream(devices).filter(each -> device.equals(each.getIdentifier())).findFirst().get().getDeviceRealtime().rtz32;
	}

	@Test
	@Order(5)
	void junctionRealtimePublishesTheGroupColoursAndTheCycleCounter() throws Exception
	{
		// Clears the status byte set by the previous test before realtime is asked for.
		TestServer.controller.setStatusByte(0, 0x00);
		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.realtime = true;
		assertTrue(call("sendCommands", online(online)).contains("\"Result code\":1"));
		long sent = System.currentTimeMillis();
		// Waits for group colours updated after the order was sent, not ones from an earlier poll.
		waitFor(() -> device().getDeviceRealtime().rtz32.groups != null && device().getDeviceRealtime().rtz32.groups.lastTimestampUpdate >= sent);
		RTZ32_Realtime first = published();
		assertTrue(first.junctionRealtime);
		// the stand-in's four phases each give green (1) or yellow (2) to two groups, red (3) to the other six of the eight
		int[] colours = Arrays.copyOf(first.groups.colors, 8);
		assertEquals(first.groups.colors[0], first.groups.colors[1]);
		assertEquals(6, Arrays.stream(colours).filter(colour -> colour == 3).count());
		assertEquals(2, Arrays.stream(colours).filter(colour -> colour == 1 || colour == 2).count());
		long end = System.currentTimeMillis() + 30000;
		RTZ32_Realtime next;
		while ((next = published()).counters.lastTimestampUpdate <= first.counters.lastTimestampUpdate)
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(200);
		}
		// a second a frame, in the stand-in's 60 s cycle
		int step = Math.floorMod(next.counters.cycle - first.counters.cycle, 60);
		assertTrue(step >= 1 && step <= 5, "cycle " + first.counters.cycle + " then " + next.counters.cycle);
	}

	@Test
	@Order(6)
	void aTimeOrderSetsTheControllersDateAndTime() throws Exception
	{
		TestServer.controller.setTime(0);
		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.timestamp = System.currentTimeMillis();
		assertTrue(call("sendCommands", online(online)).contains("\"Result code\":1"));
		waitFor(() -> Math.abs(TestServer.controller.time() - System.currentTimeMillis()) < 5000);
	}

	@Test
	@Order(7)
	void aBlownOppositeTrolleyLampShowsInTheStatus() throws Exception
	{
		TestServer.controller.setAlarm(10, 0x08);
		// The alarm must show up as a positive blownOppositeGreen on the first trolley in the
		// device status.
		waitFor(() -> device().getDeviceStatus().rtz32.trolleys.get(0).blownOppositeGreen > 0);
	}

	@Test
	@Order(8)
	void theOfflineAlarmRisesWhenTheControllerStops() throws Exception
	{
		TestServer.controller.stop();
		waitFor(() -> device().alarms.alarm_offline > 0);
	}

	@Test
	@Order(9)
	void aControllerWhoseDeviceIsGoneStopsPolling() throws Exception
	{
		// A separate controller thread is built from a clone with the new identifier "gone", 1 s
		// polling and no address, so it stands apart from the device the server keeps.
		RTZ32_Controller gone = Serialization.clone(device());
		gone.information.identifier = "gone";
		gone.information.polling = 1;
		gone.getDeviceInformation().connection.address = null;
		Controller_RTZ32 controller = new Controller_RTZ32(gone);
		controller.start();
		// The thread must end by itself within 10 s.
		controller.join(10000);
		assertFalse(controller.isAlive());
		// After the thread has ended, its traffic data must not grow over the next 2.5 s.
		int samples = controller.getTrafficData(0).size();
		Thread.sleep(2500);
		assertEquals(samples, controller.getTrafficData(0).size());
	}
}
