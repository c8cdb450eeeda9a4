package art.servers.rtzserver.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.servers.rtzserver.Shared;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class Report_ConfigurationTest
{
	@Test
	void generateFillsTheTemplateSheets() throws Exception
	{
		Shared.setApplicationName("art.servers.rtzserver");
		RTZ32_Configuration configuration = new RTZ32_Configuration();
		configuration.groups[0].type = 10;
		configuration.groups[1].type = 20;
		configuration.groups[0].incompatibilities[1] = true;
		configuration.programs[0].cycle = 90;
		configuration.programs[0].groups[0].group = 1;
		configuration.programs[0].groups[0].impulses.addAll(Arrays.asList(0, 40, 43));
		configuration.timetables[23].program = 5;
		configuration.timetables[23].operationMode = 1;
		configuration.controllerNumber = 7;
		RTZ32_Report_Information information = new RTZ32_Report_Information();
		information.configuration = configuration;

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
}
