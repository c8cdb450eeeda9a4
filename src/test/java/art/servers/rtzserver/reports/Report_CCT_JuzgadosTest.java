/*
 * Runs the CCT report end to end: it builds a controller named "Junction 12" and program 1,
 * described "Morning peak", with a 60-second cycle, then asks Report_CCT_Juzgados for PDF bytes.
 * It checks the PDF header, and through the external pdftotext tool it checks that the name and
 * description appear in the extracted text. It writes the static Shared.configuration, so it
 * shares that state with any other test in the same JVM.
 */
package art.servers.rtzserver.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerInformation;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.servers.rtzserver.Shared;
import art.servers.rtzserver.configuration.Configuration;
import art.servers.rtzserver.configuration.ConfigurationDetail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs LibreOffice (Debian libreoffice-calc-nogui) and pdftotext (poppler-utils). */
class Report_CCT_JuzgadosTest
{
	/**
	 * JUnit creates this folder before the test and deletes it afterwards; it holds only the PDF
	 * that pdftotext reads.
	 */
	@TempDir
	File folder;

	@Test
	void generateCCTGivesAPdfWithTheControllerAndProgram() throws Exception
	{
		Shared.setApplicationName("art.servers.rtzserver");
		Configuration serverConfiguration = new Configuration();
		serverConfiguration.detail = new ConfigurationDetail();
		serverConfiguration.detail.binaryPath = "/usr/lib/libreoffice/program/";
		// Shared.configuration is a static field, so this setting stays for later tests in the
		// same JVM; the path is the Debian location of the LibreOffice program folder that the
		// class note asks for.
		Shared.configuration = serverConfiguration;

		RTZ32_ControllerInformation deviceInformation = new RTZ32_ControllerInformation();
		deviceInformation.name = "Junction 12";
		deviceInformation.location = "Harbour avenue";
		RTZ32_Information_Program program = new RTZ32_Information_Program();
		program.program = 1;
		program.description = "Morning peak";
		// The creation time is the current moment, so it changes between runs; no assertion
		// depends on it.
		program.creation = new Date();
		program.configuration = new RTZ32_ControllerConfiguration();
		program.configuration.rtz32 = new RTZ32_Configuration();
		// These writes go straight into the arrays of a new RTZ32_Configuration, so the test
		// relies on its constructor having filled them with objects.
		program.configuration.rtz32.groups[0].type = 10;
		program.configuration.rtz32.programs[0].cycle = 60;
		program.configuration.rtz32.programs[0].groups[0].impulses.addAll(Arrays.asList(0, 40, 43));
		RTZ32_Report_Information information = new RTZ32_Report_Information();
		// The report information and the program refer to the same RTZ32_Configuration object, not
		// to a copy.
		information.configuration = program.configuration.rtz32;
		information.program = program;

		byte[] pdf = new Report_CCT_Juzgados("en").generateCCT("pdf", information, new RTZ32_Controller(deviceInformation));

		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
		File file = new File(folder, "cct.pdf");
		Files.write(file.toPath(), pdf);
		// The final argument "-" makes pdftotext write the text to standard output instead of to a
		// file.
		Process process = new ProcessBuilder("pdftotext", file.getPath(), "-").start();
		// Standard output is read to its end before waitFor, so the child process cannot stall on
		// a full pipe while the test waits.
		String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		// The extracted text is the failure message, so a failing run shows what the PDF held; the
		// location is not checked.
		assertTrue(text.contains("Junction 12"), text);
		assertTrue(text.contains("Morning peak"), text);
	}
}
