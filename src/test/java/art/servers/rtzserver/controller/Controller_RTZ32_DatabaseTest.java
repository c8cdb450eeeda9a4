/*
 * Exercises the static program and configuration stores of Controller_RTZ32_Database against the
 * test database. One shared ControllerDatabase is opened before all tests and stopped after them.
 * Programs are keyed by device and program number, so adding number 3 twice keeps one row with the
 * latest description. Configurations are keyed by device and timestamp.
 */
package art.servers.rtzserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.servers.Shared;
import art.servers.TestDatabase;

class Controller_RTZ32_DatabaseTest
{
	/**
	 * nanoTime keeps the device unique per run, and the quote checks that the identifier reaches
	 * SQL as a value rather than as text.
	 */
	private static final String DEVICE = "test-" + System.nanoTime() + "-o'brien";

	@BeforeAll
	static void open()
	{
		Shared.controllerDatabase = TestDatabase.open();
	}

	@AfterAll
	static void close()
	{
		Shared.controllerDatabase.exit = true;
		Shared.controllerDatabase.interrupt();
		Shared.controllerDatabase = null;
	}

	@Test
	void programs() throws Exception
	{
		RTZ32_Information_Program program = new RTZ32_Information_Program();
		program.device = DEVICE;
		program.program = 3;
		program.description = "first";
		Controller_RTZ32_Database.addProgram(program);
		program.description = "second";
		Controller_RTZ32_Database.addProgram(program);

		assertEquals(1, Controller_RTZ32_Database.listPrograms(DEVICE).programs.size());
		assertEquals("second", Controller_RTZ32_Database.getProgram(DEVICE, "3").description);
		assertNull(Controller_RTZ32_Database.getProgram(DEVICE, "4"));

		Controller_RTZ32_Database.deleteProgram(DEVICE, "3");
		assertNull(Controller_RTZ32_Database.getProgram(DEVICE, "3"));
	}

	@Test
	void configurations() throws Exception
	{
		RTZ32_Persistent_Configuration configuration = new RTZ32_Persistent_Configuration();
		configuration.device = DEVICE;
		configuration.description = "read";
		Controller_RTZ32_Database.addConfiguration(configuration);
		// addConfiguration sets datetime itself. A ±1000 ms window around it lists the row, while
		// a window starting 1000 ms after lists nothing, and a get at datetime + 1 returns null,
		// so lookups need the exact millisecond.
		long datetime = configuration.datetime.getTime();

		assertEquals(1, Controller_RTZ32_Database.listConfigurations(DEVICE, datetime - 1000, datetime + 1000).configurations.size());
		assertTrue(Controller_RTZ32_Database.listConfigurations(DEVICE, datetime + 1000, datetime + 2000).configurations.isEmpty());
		RTZ32_Persistent_Configuration found = Controller_RTZ32_Database.getConfiguration(DEVICE, datetime);
		assertNotNull(found);
		assertEquals("read", found.description);
		assertNull(Controller_RTZ32_Database.getConfiguration(DEVICE, datetime + 1));

		Controller_RTZ32_Database.deleteConfiguration(DEVICE, datetime);
		assertTrue(Controller_RTZ32_Database.listConfigurations(DEVICE).configurations.isEmpty());
	}
}
