package art.servers.rtzserver.operations;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Read;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Programs;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Calculate_TMAX_TIMF_Result;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configurations;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Validation_Result;
import art.library.net.http.HttpRequest;
import art.servers.RtzServer;
import art.servers.TestServer;
import static art.servers.TestServer.*;
import art.servers.Shared;

/**
 * The operations of the RTZ listener over HTTP, on the server as RtzServer.main joins it: one
 * controller on the RTZ32 stand-in, the local PostgreSQL, LibreOffice for the PDFs.
 */
class OperationsTest
{
	static final String DEVICE = "ops-test";
	static String url;

	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start(DEVICE, "Ops", 5);
		url = TestServer.url;
	}

	@AfterAll
	static void stop() throws Exception
	{
		TestServer.stop();
	}

	static byte[] call(String operation, String query, Object body) throws Exception
	{
		return TestServer.call(operation, query, body);
	}

	@SuppressWarnings("unchecked")
	static <T> T call(Class<T> type, String operation, String query, Object body) throws Exception
	{
		return (T) Serialization.deserialize(type, call(operation, query, body));
	}

	/** The message of an operation that fails (HttpRequest keeps only the status). */
	static String failure(String operation, String query, Object body) throws Exception
	{
		// Opened by hand because the error body is needed. setDoOutput makes the request a POST,
		// and the body is written before getResponseCode sends it.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + operation + "?language=en&device=" + DEVICE + query).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write((body instanceof byte[]) ? (byte[]) body : Serialization.serialize(body));
		assertEquals(500, connection.getResponseCode());
		return new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Program 1 (cycle 60) of three groups: a vehicle, a pedestrian and a tram group (types 1, 20, 30). */
	static RTZ32_Information_Program program(int number)
	{
		RTZ32_Configuration configuration = new RTZ32_Configuration();
		configuration.controllerNumber = 901;
		configuration.numberGroups = 3;
		int[] types = { 1, 20, 30 };
		for (int i = 0; i < types.length; i++)
		{
			configuration.groups[i].type = types[i];
			configuration.groups[i].redLampFlashing = true;
		}
		// Marks groups 1 and 2 incompatible in both directions, so the table stays symmetric.
		configuration.groups[0].incompatibilities[1] = configuration.groups[1].incompatibilities[0] = true;
		RTZ32_Configuration_Program program = configuration.getProgram(1);
		program.cycle = 60;
		// The phases are 10-20, 35-45 and 50-55 within the 60 s cycle. The first one overlaps the
		// retractable at 12-18, which validateProgramNormal reports as a warning.
		int[][] phases = { { 10, 20 }, { 35, 45 }, { 50, 55 } };
		for (int i = 0; i < phases.length; i++)
		{
			program.variablePhases[i].startTime = phases[i][0];
			program.variablePhases[i].endTime = phases[i][1];
		}
		program.getGroup(1).impulses.addAll(Arrays.asList(0, 25, 28));
		program.getGroup(2).impulses.addAll(Arrays.asList(30, 50, 55));
		program.getGroup(3).impulses.addAll(Arrays.asList(5, 20, 40));
		program.trolley.retractables[0].startTime = 12;
		program.trolley.retractables[0].endTime = 18;
		RTZ32_Information_Program information = new RTZ32_Information_Program();
		information.device = DEVICE;
		information.program = number;
		information.description = "Program one";
		information.creation = new Date();
		information.configuration = new RTZ32_ControllerConfiguration();
		information.configuration.rtz32 = configuration;
		return information;
	}

	static RTZ32_Report_Information report()
	{
		RTZ32_Report_Information report = new RTZ32_Report_Information();
		report.program = program(1);
		// The report carries the same configuration twice: once inside the program and once at top
		// level.
		report.configuration = report.program.configuration.rtz32;
		return report;
	}

	@Test
	void printXlsFillsTheConfigurationSpreadsheet() throws Exception
	{
		try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(call("print", "&format=xls", report()))))
		{
			// Row 3 of Group types holds 30, the tram group's type, and row 1 of Cycle holds the
			// cycle of 60.
			assertEquals(30, workbook.getSheet("Group types").getRow(3).getCell(1).getNumericCellValue());
			assertEquals(60, workbook.getSheet("Cycle").getRow(1).getCell(1).getNumericCellValue());
		}
		// docx is refused, and the message comes back as the body of the 500.
		assertEquals("Not implemented format", failure("print", "&format=docx&type=CCT", report()));
	}

	@Test
	void printPdfGivesTheCctAndTheJuzgadosDocuments() throws Exception
	{
		for (String type : new String[] { "CCT", "Juzgados" })
			assertEquals("%PDF", new String(call("print", "&format=pdf&type=" + type, report()), 0, 4, StandardCharsets.ISO_8859_1), type);
	}

	@Test
	void programsKeepTheBaselineAndCarryGroupTypesAndTransitions() throws Exception
	{
		RTZ32_Information_Program program = program(1);
		// listPrograms then shows program 1 beside a baseline program 0, and the username of the
		// save is stored with the program.
		assertTrue(call(RTZ32_Validation_Result.class, "saveProgram", "&type=none&username=alice", program).errors.isEmpty());
		assertEquals(List.of(0, 1), call(RTZ32_Information_Programs.class, "listPrograms", "", null).programs.stream().map(p -> p.program).sorted().collect(Collectors.toList()));
		assertEquals("alice", call(RTZ32_Information_Program.class, "getProgram", "&program=1", null).username);

		// A normal save marks program 1 as validated and copies the group type change into
		// baseline 0. The later save of program 0 pushes its transition time into program 1.
		program.configuration.rtz32.groups[2].type = 31;
		call("saveProgram", "&type=normal&username=bob", program);
		assertTrue(call(RTZ32_Information_Program.class, "getProgram", "&program=1", null).validated);
		assertEquals(31, call(RTZ32_Information_Program.class, "getProgram", "&program=0", null).configuration.rtz32.groups[2].type);

		RTZ32_Information_Program baseline = program(0);
		baseline.configuration.rtz32.groups[0].transitions[0].yellowTimeSimple = 4;
		call("saveProgram", "&type=none", baseline);
		assertEquals(4, call(RTZ32_Information_Program.class, "getProgram", "&program=1", null).configuration.rtz32.groups[0].transitions[0].yellowTimeSimple);

		// An eprom save leaves both stored programs as they were: program 1 keeps its description
		// and the baseline keeps type 30.
		RTZ32_Information_Program checked = program(1);
		checked.description = "Only checked";
		call("saveProgram", "&type=eprom", checked);
		assertEquals("Program one", call(RTZ32_Information_Program.class, "getProgram", "&program=1", null).description);
		assertEquals(30, call(RTZ32_Information_Program.class, "getProgram", "&program=0", null).configuration.rtz32.groups[2].type);

		// addProgram and deleteProgram answer true, and a missing program comes back as null
		// rather than as an error.
		assertTrue(call(Boolean.class, "addProgram", "", program(2)));
		assertNotNull(call(RTZ32_Information_Program.class, "getProgram", "&program=2", null));
		assertTrue(call(Boolean.class, "deleteProgram", "&program=2", null));
		assertNull(call(RTZ32_Information_Program.class, "getProgram", "&program=2", null));
	}

	@Test
	void configurationHistoryAddsListsGetsAndDeletesWithATrace() throws Exception
	{
		RTZ32_Persistent_Configuration configuration = new RTZ32_Persistent_Configuration();
		configuration.device = DEVICE;
		configuration.description = "ops history";
		configuration.configuration = program(1).configuration;
		// now is taken before the add, so the ±60 s window surely covers the stored datetime. The
		// description filter skips any other rows in the shared history.
		long now = System.currentTimeMillis();
		assertTrue(call(Boolean.class, "addConfiguration", "&username=erin", configuration));
		RTZ32_Persistent_Configuration listed = call(RTZ32_Persistent_Configurations.class, "listConfigurations", "&from=" + (now - 60000) + "&to=" + (now + 60000), null)
				.configurations.stream().filter(c -> "ops history".equals(c.description)).findFirst().get();
		assertEquals("erin", listed.username);
		// The stored datetime in milliseconds is the key that get and delete take.
		String timestamp = "&timestamp=" + listed.datetime.getTime();
		assertEquals(60, call(RTZ32_Persistent_Configuration.class, "getConfiguration", timestamp, null).configuration.rtz32.getProgram(1).cycle);

		assertTrue(call(Boolean.class, "deleteConfiguration", timestamp, null));
		// The trace names the controller by the name Ops that start gave it.
		assertTrue(Arrays.stream(Shared.model.getLastTraces("en", Shared.getApplicationName(), 10)).anyMatch(t -> t.contains("Delete configuration: Controller Ops")));
		assertNull(call(RTZ32_Persistent_Configuration.class, "getConfiguration", timestamp, null));
		// A timestamp that is not a number fails with a 500 rather than returning null.
		assertEquals("Invalid timestamp", failure("getConfiguration", "&timestamp=yesterday", new byte[0]));
	}

	@Test
	void previewKeepsTheDeviceTablesTheWriteWouldNotSend() throws Exception
	{
		// The write changes program 1's retractable and program 2's impulses but sends only
		// distribution tables for program 1. The preview must take program 1's impulses and cycle
		// from the write while keeping the device's retractable and its program 2 impulses.
		RTZ32_Commands_Configuration_Write write = new RTZ32_Commands_Configuration_Write();
		write.configuration = program(1).configuration.rtz32;
		write.configuration.getProgram(1).trolley.retractables[0].startTime = 13;
		write.configuration.getProgram(2).getGroup(1).impulses.addAll(List.of(7, 17, 27));
		write.distributionTables = true;
		write.programs = List.of(1);
		// Read before the call, so the comparison is against the configuration the preview starts
		// from.
		RTZ32_Configuration device = device().getDeviceConfiguration().rtz32;
		RTZ32_Configuration preview = call(RTZ32_Configuration.class, "previewConfiguration", "", write);
		assertEquals(60, preview.getProgram(1).cycle);
		assertEquals(device.getProgram(2).getGroup(1).impulses, preview.getProgram(2).getGroup(1).impulses);
		assertEquals(List.of(0, 25, 28), preview.getProgram(1).getGroup(1).impulses);
		assertEquals(device.getProgram(1).trolley.retractables[0].startTime, preview.getProgram(1).trolley.retractables[0].startTime);
		assertEquals(30, preview.groups[2].type);
	}

	@Test
	void validationChecksTheProgramAndComparesItWithTheTablesReadFromTheController() throws Exception
	{
		RTZ32_Information_Program program = program(1);
		// The sample program gives no errors, only the warning for phase 10-20 overlapping the
		// retractable at 12-18.
		RTZ32_Validation_Result normal = call(RTZ32_Validation_Result.class, "validateProgramNormal", "", program);
		assertTrue(normal.errors.isEmpty());
		assertTrue(normal.warnings.stream().anyMatch(w -> w.startsWith("Variable phase overlaps retractable phase")));
		program.description = "";
		assertEquals(List.of("Description field cannot be empty"), call(RTZ32_Validation_Result.class, "validateProgramNormal", "", program).errors);

		RTZ32_Commands_Online online = new RTZ32_Commands_Online();
		online.configurationWrite = new RTZ32_Commands_Configuration_Write();
		online.configurationWrite.operationTables = online.configurationWrite.distributionTables = true;
		online.configurationWrite.programs = List.of(1);
		online.configurationWrite.configuration = program(1).configuration.rtz32;
		RTZ32_ControllerCommands commands = new RTZ32_ControllerCommands();
		commands.online = online;
		assertEquals(1, call(DeviceAction[].class, "sendCommands", "&username=ops", commands)[0].resultCode);
		waitFor(() -> device().getDeviceRealtime().rtz32.writing.status == 2);
		// Taken after the write has finished, so the wait below passes only for a read that
		// completes later.
		long sent = System.currentTimeMillis();
		online.configurationWrite = null;
		online.configurationRead = new RTZ32_Commands_Configuration_Read();
		online.configurationRead.update = true;
		call("sendCommands", "&username=ops", commands);
		waitFor(() -> device().getDeviceRealtime().rtz32.reading.timestamp >= sent && device().getDeviceRealtime().rtz32.reading.status == 2);

		// The program is the one just written, so there is no difference; next only the controller
		// number differs, and it is reported under table 95.
		assertEquals(List.of(), call(RTZ32_Validation_Result.class, "validateProgramEPROM", "", program(1)).warnings);
		program = program(1);
		program.configuration.rtz32.controllerNumber = 5;
		assertEquals(List.of("Table 95:\r\nController number does not match\r\n"), call(RTZ32_Validation_Result.class, "validateProgramEPROM", "", program).warnings);
	}

	@Test
	void calculateTimesGivesTheTramWaitOfEachPhase() throws Exception
	{
		RTZ32_Calculate_TMAX_TIMF_Result result = call(RTZ32_Calculate_TMAX_TIMF_Result.class, "calculateTimes", "", program(1));
		// The three phases of the sample give tram waits of 0, 5 and 15 both as ltmax and as
		// ltimf, and general_timf comes out at 15.
		assertEquals(List.of(0, 5, 15), result.ltmax);
		assertEquals(List.of(0, 5, 15), result.ltimf);
		assertEquals(15, result.general_timf);
		// phases 55-20, 20-30, 30-45 and 45-55 take the types 1, 0, 2, 0: every pair that looks up a retractable, past a null slot
		RTZ32_Information_Program nullSlot = program(1);
		RTZ32_Configuration_Program phases = nullSlot.configuration.rtz32.getProgram(1);
		// Moves variable phases 1 to 3 (0-based) to 25-30, 35-45 and 50-55 and clears retractable
		// slot 1. With phase 0 still at 10-20, four waits come back.
		int[][] starts = { { 25, 30 }, { 35, 45 }, { 50, 55 } };
		for (int i = 0; i < starts.length; i++)
		{
			phases.variablePhases[i + 1].startTime = starts[i][0];
			phases.variablePhases[i + 1].endTime = starts[i][1];
		}
		phases.trolley.retractables[1] = null;
		result = call(RTZ32_Calculate_TMAX_TIMF_Result.class, "calculateTimes", "", nullSlot);
		assertEquals(List.of(15, 0, 5, 15), result.ltmax);
		RTZ32_Information_Program noTram = program(1);
		// With no group of type 30 left there is no tram to time, and the operation fails.
		noTram.configuration.rtz32.groups[2].type = 1;
		assertNotNull(failure("calculateTimes", "", noTram));
	}

	@Test
	void mapsAreStoredPerController() throws Exception
	{
		// A minimal SVG document. getMap must return the same bytes, and a name with parent path
		// segments is refused with Invalid map.
		byte[] svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes(StandardCharsets.UTF_8);
		assertTrue(call(Boolean.class, "addMap", "&name=junction", svg));
		assertArrayEquals(new String[] { "junction" }, call(String[].class, "listMaps", "", null));
		assertArrayEquals(svg, call("getMap", "&name=junction", null));
		assertEquals("Invalid map", failure("addMap", "&name=../../escape", svg));
		assertTrue(call(Boolean.class, "deleteMap", "&name=junction", null));
		assertEquals("Map does not exists", failure("getMap", "&name=junction", new byte[0]));
	}

	@Test
	void aWrongCodeWithoutLicencePrintsTheRequestCodeAndExits() throws Exception
	{
		// Runs the server in a separate JVM with the same classpath and headless AWT, from a
		// temporary folder that holds only a minimal settings file, because the process is
		// expected to exit.
		File folder = Files.createTempDirectory("licence").toFile();
		Files.writeString(new File(folder, "settings.json").toPath(), "{\"General\":{\"Language\":\"en\"},\"Application\":{\"Identifier\":\"rtzserver\"}}");
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), RtzServer.class.getName(), "-nogui", "-config", "settings.json", "-code", "wrong")
				.directory(folder).redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// (?s) lets .* cross line ends. The output must hold the prompt followed by a request code
		// of at least 20 non-space characters.
		assertTrue(output.matches("(?s)Copy below code and send to provider to activate product\\s+\\S{20,}.*"), output);
	}
}
