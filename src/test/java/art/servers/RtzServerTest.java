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
import art.library.model.devices.etd.EtdStatus;
import art.servers.rtzserver.controller.Controller_RTZ32_Factory_Configuration;
import static art.servers.TestServer.*;

/**
 * The server keeping one controller (TestServer): poll, orders, table transfers, traffic data.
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
		assertEquals(0L, device().alarms.alarm_offline);
		assertEquals(75, device().getDeviceStatus().rtz32.tables.size());
		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.plan = new RTZ32_Commands_Plan();
		online.plan.number = 4;
		online.plan.offset = 25;
		assertTrue(call("sendCommands", online(online)).contains("\"Result code\":1"));
		waitFor(() -> device().getDeviceStatus().rtz32.plan.number == 4 && device().getDeviceStatus().rtz32.plan.offset == 25);
	}

	@Test
	@Order(2)
	void aConfigurationWrittenComesBackFromTheController() throws Exception
	{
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
		online.configurationRead.update = true;
		online.configurationRead.description = "test read";
		call("sendCommands", online(online));
		waitFor(() -> device().getDeviceRealtime().rtz32.reading.status == 2);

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
	void trafficDataGivesTheControllerDetectorCounts() throws Exception
	{
		TestServer.controller.setStatusByte(0, 0x04);
		TestServer.controller.setCounts(7, 0, 3, 12);
		long end = System.currentTimeMillis() + 30000;
		while (!Arrays.stream((EtdStatus[]) Serialization.deserialize(EtdStatus[].class, call("getTrafficData", null).getBytes()))
				.anyMatch(period -> period.llane.size() == 8 && period.llane.get(0).counting == 7 && period.llane.get(2).counting == 3
						&& period.llane.get(3).counting == 12 && period.llane.get(3).number == 4))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(500);
		}
	}

	@Test
	@Order(4)
	void theOfflineAlarmRisesWhenTheControllerStops() throws Exception
	{
		TestServer.controller.stop();
		waitFor(() -> device().alarms.alarm_offline > 0);
	}
}
