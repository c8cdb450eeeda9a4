package art.servers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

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
import art.library.net.http.HttpRequest;
import art.servers.rtzserver.controller.Controller_RTZ32_Factory_Configuration;
import rtz32.Rtz32Controller;

/**
 * The server as RtzServer.main joins it, keeping one controller: the RTZ32 stand-in on loopback,
 * the local PostgreSQL, the HTTP listener.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RtzServerTest
{
	static final String DEVICE = "rtz32_test";
	static Rtz32Controller controller;
	static String url;

	@BeforeAll
	static void start() throws Exception
	{
		controller = new Rtz32Controller("127.0.0.1", 0, 0, null);
		controller.start();
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		url = "http://127.0.0.1:" + port + "/";
		Files.writeString(new File("art.servers.rtzserver.controllers.json").toPath(), "[{\"Identifier\":\"" + DEVICE
				+ "\",\"Number\":1,\"Name\":\"Test\",\"Type\":\"RTZ\",\"Polling\":2,\"Connection\":{\"Address\":\"127.0.0.1\",\"Data port\":"
				+ controller.dataPort() + ",\"Control port\":" + controller.controlPort() + ",\"Connection timeout\":2000,\"Read timeout\":2000}}]");
		File settings = File.createTempFile("rtzserver", ".json");
		Files.writeString(settings.toPath(), "{\"General\":{\"Language\":\"en\"},\"Application\":{\"Identifier\":\"rtzserver\"},"
				+ "\"Database\":[{\"Connection string\":\"" + System.getProperty("test.database", "jdbc:postgresql://localhost:5432/rtzserver")
				+ "\",\"User\":\"rtz\",\"Password\":\"rtz\"}],\"Listener\":{\"Address\":\"127.0.0.1\",\"Port\":" + port + "}}");
		RtzServer.main(new String[] { "-nogui", "--reload", "-config", settings.getPath() });
		waitFor(() -> device().getDeviceRealtime().rtz32.reading != null && device().getDeviceRealtime().rtz32.reading.status == 2);
	}

	@AfterAll
	static void stop()
	{
		controller.stop();
	}

	static RTZ32_Controller device()
	{
		return (RTZ32_Controller) Shared.model.getDevice(DEVICE);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (!holds(condition))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	static boolean holds(BooleanSupplier condition)
	{
		try
		{
			return condition.getAsBoolean();
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	static String call(String operation, Object body) throws Exception
	{
		return new String(HttpRequest.request(url + operation + "?device=" + DEVICE + "&username=test", "POST", "application/json", null, null,
				body == null ? null : Serialization.serialize(body), 5000, 60000), StandardCharsets.UTF_8);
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
		controller.setStatusByte(0, 0x04);
		controller.setCounts(7, 0, 3, 12);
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
		controller.stop();
		waitFor(() -> device().alarms.alarm_offline > 0);
	}
}
