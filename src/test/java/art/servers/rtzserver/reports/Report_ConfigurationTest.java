/*
 * Tests Report_Configuration and XLS. One test fills an RTZ32_Configuration, generates an .xls and
 * reads back single cells of the named sheets with Apache POI. Another checks only that an
 * all-default configuration comes out as a PDF. The last writes a small workbook itself and checks
 * the CSV quoting of XLS.save. POI row and cell indexes are zero-based, so getRow(1).getCell(1) is
 * the second row and second column.
 */
package art.servers.rtzserver.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.servers.rtzserver.Shared;
import art.servers.rtzserver.configuration.Configuration;
import art.servers.rtzserver.configuration.ConfigurationDetail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Report_ConfigurationTest
{
	@Test
	void generateFillsTheTemplateSheets() throws Exception
	{
		Shared.setApplicationName("art.servers.rtzserver");
		// Only the fields that the assertions read are set; everything else keeps the defaults of
		// a new RTZ32_Configuration.
		RTZ32_Configuration configuration = new RTZ32_Configuration();
		configuration.groups[0].type = 10;
		configuration.groups[1].type = 20;
		// Marks group 1 as incompatible with group 2; the Conflicts sheet is then expected to show
		// 1 at row 1, cell 2, and "X" at row 1, cell 1.
		configuration.groups[0].incompatibilities[1] = true;
		configuration.programs[0].cycle = 90;
		configuration.programs[0].groups[0].group = 1;
		// By the asserts, group 1's impulses fill cells 1 to 3 of row 1 in the program 1 sheet, so
		// 40 sits in cell 2, and cell 4, with no fourth impulse, must read "-".
		configuration.programs[0].groups[0].impulses.addAll(Arrays.asList(0, 40, 43));
		// Worked example for the Timetables 3 check: at ten entries a sheet, index 23 = 2 × 10 + 3
		// is the fourth entry of the third sheet, row 4; mode 1 shifted to bit 4 gives 16, and
		// adding program 5 gives 21.
		configuration.timetables[23].program = 5;
		configuration.timetables[23].operationMode = 1;
		configuration.controllerNumber = 7;
		RTZ32_Report_Information information = new RTZ32_Report_Information();
		information.configuration = configuration;

		// HSSFWorkbook reads only the binary .xls format, so this also checks that "xls" yields
		// that format and not .xlsx.
		byte[] data = new Report_Configuration("en").generate("xls", information);

		try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(data)))
		{
			assertEquals(10, workbook.getSheet("Group types").getRow(1).getCell(1).getNumericCellValue());
			assertEquals(90, workbook.getSheet("Cycle").getRow(1).getCell(1).getNumericCellValue());
			HSSFSheet impulses = workbook.getSheet("Impulses program 1");
			assertEquals(40, impulses.getRow(1).getCell(2).getNumericCellValue());
			assertEquals("-", impulses.getRow(1).getCell(4).getStringCellValue());
			// timetables[23] is the 4th entry of the 3rd timetable sheet: operation mode bit 4 + program
			assertEquals(21, workbook.getSheet("Timetables 3").getRow(4).getCell(3).getNumericCellValue());
			HSSFSheet conflicts = workbook.getSheet("Conflicts");
			assertEquals("X", conflicts.getRow(1).getCell(1).getStringCellValue());
			assertEquals(1.0, conflicts.getRow(1).getCell(2).getNumericCellValue());
			assertEquals(7, workbook.getSheet("Product number").getRow(1).getCell(1).getNumericCellValue());
		}
	}

	/** Needs LibreOffice (Debian libreoffice-calc-nogui). */
	@Test
	void generatePdfGivesAPdf() throws Exception
	{
		Shared.setApplicationName("art.servers.rtzserver");
		Configuration serverConfiguration = new Configuration();
		serverConfiguration.detail = new ConfigurationDetail();
		serverConfiguration.detail.binaryPath = "/usr/lib/libreoffice/program/";
		// Like the CCT test, this writes the static Shared.configuration with the LibreOffice
		// program folder that the note above asks for.
		Shared.configuration = serverConfiguration;
		RTZ32_Report_Information information = new RTZ32_Report_Information();
		// A configuration with nothing filled in is enough here, since only the first four bytes
		// of the result are checked.
		information.configuration = new RTZ32_Configuration();

		byte[] pdf = new Report_Configuration("en").generate("pdf", information);

		// ISO-8859-1 maps each byte to one char, so the four header bytes compare as they are; a
		// result shorter than four bytes throws here.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
	}

	@Test
	void csvQuotesTextHoldingTheSeparatorQuotesOrLineBreaks(@TempDir File folder) throws Exception
	{
		File file = new File(folder, "notes.xls");
		// The stream and workbook are closed at the end of this block, before XLS opens the file,
		// so the file is complete when it is read.
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file))
		{
			// The text holds the separator ";", double quotes and a line break, the three cases
			// that force quoting.
			workbook.createSheet("Notes").createRow(0).createCell(0).setCellValue("Stop; \"go\"\nnow");
			workbook.getSheet("Notes").getRow(0).createCell(1).setCellValue("plain");
			workbook.write(out);
		}

		String csv = new String(new XLS(file).save("csv"), StandardCharsets.UTF_8);

		// Worked example: Stop; "go", a line break and now become one quoted field with each quote
		// doubled and the line break kept inside, followed by ";" and the unquoted plain; the row
		// ends with System.lineSeparator(), so the expected text follows the platform.
		assertEquals("\"Stop; \"\"go\"\"\nnow\";plain" + System.lineSeparator(), csv);
	}
}
