/*
 * Fills a spreadsheet template with the values of an RTZ32 controller configuration and returns
 * the saved workbook as bytes. The constructor finds the template for one language and loads it
 * into the inherited workbook field. generate then walks the template's sheets in a fixed order
 * with a single sheet counter, writing one block of configuration values into each sheet. Every
 * block sits in its own try block, so a failure leaves that sheet partly filled and the next block
 * still lands on its own sheet. At the end, formulas are evaluated and the workbook is written out
 * through saveAndClose in the requested format.
 */
package art.servers.rtzserver.reports;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.rtzserver.Shared;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Turns an RTZ32_Report_Information into a filled copy of the configuration template, using the
 * workbook, language and saveAndClose inherited from XLS.
 */
public class Report_Configuration extends XLS {

	/**
	 * Loads the template before any report is generated. Throws ServerException when no template
	 * file exists for the language, and passes on any exception from opening or parsing the file.
	 */
	public Report_Configuration(String language)
		throws Exception{
		
		// The language is kept on the instance as well as being used to choose the template file
		// name.
		this.language = language;
		
		// The path is relative to the working directory and puts the language between the base
		// name and the extension. For language "en" it ends in template_configuration.en.xls.
		String filename = "data/" + Shared.getApplicationName() + "/templates/template_configuration." + language + ".xls";
		File file = new File(filename);
		// A template on disk takes precedence. Only when it is absent is the same relative path
		// looked up through Resources.
		if (!file.exists()) file = Resources.getResourceFile(filename);
		// Neither location had the file, so no workbook can be built.
		if (!file.exists()) throw new ServerException("Template not found");
		
		// The whole template is parsed into memory here. generate later edits this single
		// in-memory workbook rather than the file.
		workbook = new HSSFWorkbook(new FileInputStream(file));
		
	}

	/**
	 * Writes the configuration into the loaded workbook sheet by sheet and returns the bytes
	 * produced by saveAndClose(format). Sheet order is the contract with the template: sheetNumber
	 * goes up by one per block, in source order, whether or not the block succeeds. Inserting,
	 * removing or reordering a block shifts every later block onto a different sheet. Data rows
	 * start at row 1, so row 0 keeps the template's own contents. Cells are fetched with
	 * getRow(...).getCell(...), and in most blocks nothing is created, so a missing row or cell
	 * throws. That exception ends the block silently.
	 */
	public byte[] generate(String format, RTZ32_Report_Information reportInformation)
		throws ServerException {
		
		//
		// create report
		//
			

		try {

			// groups type
			int sheetNumber = 0;
			// Because the increment happens while the argument is evaluated, sheetNumber advances
			// even when getSheetAt throws for a missing sheet. The remaining blocks then keep
			// their positions.
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
					// One row per group, in group order: group 0 goes to row 1 and group 5 to row
					// 6. The type goes in column 1.
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.groups[i].type);
				}
			}
			catch(Exception e) {}
			
			// programs cycle
			try {
				// Cycle and offset each get their own sheet, with one row per program in program
				// order.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].cycle);
				}
			}
			catch(Exception e) {}

			// programs offset
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].offset);
				}
			}
			catch(Exception e) {}

			// programs variable phases
			try {
				// Six variable phases per program are written as start/end pairs across columns 1
				// to 12. Phase j uses columns 2j+1 and 2j+2, so phase 3 fills columns 7 and 8.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					for (int j=0; j<6; j++){
						if (reportInformation.configuration.programs[i].variablePhases[j]!=null){
							// A phase entry can be null. That case gets explicit zeros in the else
							// branch, so the template's placeholder values never show for an unset
							// phase.
							sheet.getRow(i+1).getCell(j * 2 + 1).setCellValue(reportInformation.configuration.programs[i].variablePhases[j].startTime);
							sheet.getRow(i+1).getCell(j * 2 + 2).setCellValue(reportInformation.configuration.programs[i].variablePhases[j].endTime);
						}
						else {
							sheet.getRow(i+1).getCell(j * 2 + 1).setCellValue(0);
							sheet.getRow(i+1).getCell(j * 2 + 2).setCellValue(0);
						}
					}
				}
			}
			catch(Exception e) {}

			// initialization
			try {
				// This block writes to a single column: the startup plan and its three times go in
				// rows 1 to 4 of column 1.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				sheet.getRow(1).getCell(1).setCellValue(reportInformation.configuration.startup.plan);
				sheet.getRow(2).getCell(1).setCellValue(reportInformation.configuration.startup.timeFlashing);
				sheet.getRow(3).getCell(1).setCellValue(reportInformation.configuration.startup.timeYellow);
				sheet.getRow(4).getCell(1).setCellValue(reportInformation.configuration.startup.timeRed);
			}
			catch(Exception e) {}

			// operation mode
			try {
				// The operation mode is packed into one number in row 1. Bits 0–1 hold the
				// synchronism type, 0x04 the table flag, 0x08 a non-zero synchronism mode, and
				// 0x20 the master flag. The semiactuated mode starts at bit 6. Bit 0x10 is never
				// set here.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				int value = 0;
				// Masking keeps only the low two bits, so a type of 6 contributes 2.
				value += (reportInformation.configuration.operationMode.synchronismType & 0x03);				// 0x03
				if (reportInformation.configuration.operationMode.synchronismTable78) value += 4;				// 0x04
				if (reportInformation.configuration.operationMode.synchronismMode != 0) value += 8;				// 0x08
				if (reportInformation.configuration.operationMode.masterSynchronizable) value += 32;			// 0x20
				// Worked example: type 2, table flag true, mode 1, master false and semiactuated
				// mode 1 give 2 + 4 + 8 + 0 + 64 = 78.
				value += (reportInformation.configuration.operationMode.semiactuatedMode << 6);
				// The remaining operation-mode values go in rows 2 to 5 of the same column,
				// unpacked.
				sheet.getRow(1).getCell(1).setCellValue(value);
				sheet.getRow(2).getCell(1).setCellValue(reportInformation.configuration.operationMode.cycleExtensionSynchronismType1);
				sheet.getRow(3).getCell(1).setCellValue(reportInformation.configuration.operationMode.cycleReductionSynchronismType1);
				sheet.getRow(4).getCell(1).setCellValue(reportInformation.configuration.operationMode.inhibitionExtendsSynchronismType2);
				sheet.getRow(5).getCell(1).setCellValue(reportInformation.configuration.operationMode.inhibitionExtendsSynchronismType3);
			}
			catch(Exception e) {}
			
			// yellow times
			try {
				// Here the outer loop is over four transition slots and the inner loop over
				// groups. Transition i writes columns 2i+1 and 2i+2 of each group's row, so slot 2
				// fills columns 5 and 6.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<4; i++){
					for (int j=0; j<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; j++){
						// A missing transition writes zeros into both of its columns, the same way
						// null variable phases are handled.
						if (reportInformation.configuration.groups[j].transitions[i]!=null){
							sheet.getRow(j+1).getCell(i * 2 + 1).setCellValue(reportInformation.configuration.groups[j].transitions[i].yellowTimeSimple);
							sheet.getRow(j+1).getCell(i * 2 + 2).setCellValue(reportInformation.configuration.groups[j].transitions[i].yellowTimeSimple);
						}
						else {
							sheet.getRow(j+1).getCell(i * 2 + 1).setCellValue(0);
							sheet.getRow(j+1).getCell(i * 2 + 2).setCellValue(0);
						}
					}
				}
			}
			catch(Exception e) {}

			// impulses
			for (int p=11; p<=28; p++){
				// The loop runs 18 times and uses one sheet per program. p-11 selects programs 0
				// to 17. Each program has its own try block, so a failure on one program's sheet
				// does not move the following programs onto the wrong sheet.
				try {
					HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
					// p only picks the program index and is not used to look up a sheet by
					// position. The sheet is still whichever one sheetNumber points at.
					RTZ32_Configuration_Program program = reportInformation.configuration.programs[p-11];
					for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
						try {
							int cell = 1;
							// Impulses fill cells from column 1 to the right through the separate
							// counter cell. Skipped impulses leave no gap, so the written values
							// stay packed together.
							for (int j=0; j<program.groups[i].impulses.size(); j++){
								try {
									// The group record is looked up from the program's group
									// reference, and this is repeated for every impulse. A null
									// result is treated as a group that is not of type 30.
									RTZ32_Configuration_Group group = reportInformation.configuration.getGroup(program.groups[i].group);
									// Groups of type 30 get a filtered impulse list. All other
									// groups get every impulse in order.
									boolean es30 = group!=null && group.getType()==30;
									// For a type-30 group, only even-indexed impulses are written.
									// With four impulses [a,b,c,d], a goes to column 1, c to
									// column 2, and b and d are skipped.
									if (es30 && j%2==0){
										sheet.getRow(i+1).getCell(cell++).setCellValue(program.groups[i].impulses.get(j));
									}
									else if (es30 && program.groups[i].impulses.size()==3){
										sheet.getRow(i+1).getCell(cell++).setCellValue(program.groups[i].impulses.get(j));
									}
									else if (!es30){
										sheet.getRow(i+1).getCell(cell++).setCellValue(program.groups[i].impulses.get(j));
									}
								}
								catch(Exception e) { art.servers.rtzserver.Shared.printstack("Report", e); }
							}
						}
						catch(Exception e) { art.servers.rtzserver.Shared.printstack("Report", e); }
						// This padding runs even if writing the impulses failed. Each level logs
						// through Shared.printstack instead of discarding the error, and the inner
						// try lets one bad cell leave the others filled.
						try {
							// The dash padding starts from the impulse count, not from the cell
							// counter. With two impulses, columns 3 to 6 get "-". With six or more
							// impulses, nothing is padded.
							for (int j=program.groups[i].impulses.size(); j<6; j++){
								try {
									sheet.getRow(i+1).getCell(j+1).setCellValue("-");
								}
								catch(Exception e) { art.servers.rtzserver.Shared.printstack("Report", e); }
							}
						}
						catch(Exception e) { art.servers.rtzserver.Shared.printstack("Report", e); }
					}
				}
				catch(Exception e) {}
			}

			// inputs
			try {
				// Fifty input rows follow, each holding three type/code pairs in columns 1 to 6 in
				// the order type1, code1, type2, code2, type3, code3.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<50; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.inputs[i].type1);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.inputs[i].code1);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.inputs[i].type2);
					sheet.getRow(i+1).getCell(4).setCellValue(reportInformation.configuration.inputs[i].code2);
					sheet.getRow(i+1).getCell(5).setCellValue(reportInformation.configuration.inputs[i].type3);
					sheet.getRow(i+1).getCell(6).setCellValue(reportInformation.configuration.inputs[i].code3);
				}
			}
			catch(Exception e) {}
			
			// outputs
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<16; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.outputs[i].type);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.outputs[i].code);
				}
			}
			catch(Exception e) {}
			
			// transitions emergency
			try {
				// Nine emergency entries, one per row, each writing its first three transition
				// values into columns 1 to 3.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<9; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.emergencyTransitions[i].transitions[0]);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.emergencyTransitions[i].transitions[1]);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.emergencyTransitions[i].transitions[2]);
				}
			}
			catch(Exception e) {}
			
			// transitions structures
			try {
				// All six structure-transition durations share row 1 and go across columns 1 to 6.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<6; i++){
					// Entry i goes to column i+1, so entry 0 is in column 1 and entry 5 in column
					// 6.
					sheet.getRow(1).getCell(i+1).setCellValue(reportInformation.configuration.structuresTransitions[i].duration);
				}
			}
			catch(Exception e) {}
			
			// programs other
			try {
				// Five per-program table and structure fields go in columns 1 to 5.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].typeGroupsTable);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.programs[i].structure);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.programs[i].subtableApproachingTimesTW);
					sheet.getRow(i+1).getCell(4).setCellValue(reportInformation.configuration.programs[i].subtableToleranceTimesTW);
					sheet.getRow(i+1).getCell(5).setCellValue(reportInformation.configuration.programs[i].subtableGroupTransitions);
					// Columns 6 to 8 are zeroed rather than left with the template's contents,
					// because the configuration has no value written for them here.
					sheet.getRow(i+1).getCell(6).setCellValue(0);
					sheet.getRow(i+1).getCell(7).setCellValue(0);
					sheet.getRow(i+1).getCell(8).setCellValue(0);
				}
			}
			catch(Exception e) {}
			
			// groups type 2
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<16; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.groupsType2[i].group);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.groupsType2[i].type);
				}
			}
			catch(Exception e) {}

			// groups type 3
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<16; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.groupsType3[i].group);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.groupsType3[i].type);
				}
			}
			catch(Exception e) {}

			// structures etc
			try {
				// Six structure-transition colours per group go in columns 1 to 6. The index order
				// is 0, 1, 3, 2, 4, 5, so column 3 holds entry 3 and column 4 holds entry 2.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int j=0; j<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; j++){
					sheet.getRow(j+1).getCell(1).setCellValue(reportInformation.configuration.groups[j].structuresTransitions[0].color);
					sheet.getRow(j+1).getCell(2).setCellValue(reportInformation.configuration.groups[j].structuresTransitions[1].color);
					sheet.getRow(j+1).getCell(3).setCellValue(reportInformation.configuration.groups[j].structuresTransitions[3].color);
					sheet.getRow(j+1).getCell(4).setCellValue(reportInformation.configuration.groups[j].structuresTransitions[2].color);
					sheet.getRow(j+1).getCell(5).setCellValue(reportInformation.configuration.groups[j].structuresTransitions[4].color);
					sheet.getRow(j+1).getCell(6).setCellValue(reportInformation.configuration.groups[j].structuresTransitions[5].color);
				}
			}
			catch(Exception e) {}

			// sheet left unfilled
			try {
				// No values are written to this sheet. The call is here only so that sheetNumber
				// steps past it and the following blocks stay aligned.
				workbook.getSheetAt(sheetNumber++);
			}
			catch(Exception e) {}

			// vehicle demands
			try {
				// Vehicle and pedestrian demands each get a sheet with one row per program.
				// Vehicles use two columns and pedestrians three.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].vehicleDemands.demands1);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.programs[i].vehicleDemands.demands2);
				}
			}
			catch(Exception e) {}

			// pedestian demands
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].pedestianDemands.demands1);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.programs[i].pedestianDemands.demands2);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.programs[i].pedestianDemands.demands3);
				}
			}
			catch(Exception e) {}

			// spare times
			try {
				// One row per program holds the spare-time phases. A further row below the last
				// program holds a single configuration-wide value.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].spareTimes.phases);
				}
				// The row index is MAXIMUM_NUMBER_PROGRAMS + 1, so this value goes directly below
				// the last program row.
				sheet.getRow(RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS + 1).getCell(1).setCellValue(reportInformation.configuration.sparesTimesActuated);
			}
			catch(Exception e) {}

			// increments
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].increments.increment1);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.programs[i].increments.increment2);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.programs[i].increments.increment3);
					sheet.getRow(i+1).getCell(4).setCellValue(reportInformation.configuration.programs[i].increments.increment4);
					sheet.getRow(i+1).getCell(5).setCellValue(reportInformation.configuration.programs[i].increments.increment5);
					sheet.getRow(i+1).getCell(6).setCellValue(reportInformation.configuration.programs[i].increments.increment6);
				}
			}
			catch(Exception e) {}

			// fictitious
			try {
				// One row per group holds the group's fictitious value in column 1.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.groups[i].fictitious);
				}
			}
			catch(Exception e) {}

			// days
			try {
				// The seven weekday values share row 1, with Monday in column 1 through Sunday in
				// column 7.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				sheet.getRow(1).getCell(1).setCellValue(reportInformation.configuration.weekDays.monday);
				sheet.getRow(1).getCell(2).setCellValue(reportInformation.configuration.weekDays.tuesday);
				sheet.getRow(1).getCell(3).setCellValue(reportInformation.configuration.weekDays.wednesday);
				sheet.getRow(1).getCell(4).setCellValue(reportInformation.configuration.weekDays.thursday);
				sheet.getRow(1).getCell(5).setCellValue(reportInformation.configuration.weekDays.friday);
				sheet.getRow(1).getCell(6).setCellValue(reportInformation.configuration.weekDays.saturday);
				sheet.getRow(1).getCell(7).setCellValue(reportInformation.configuration.weekDays.sunday);
			}
			catch(Exception e) {}
			
			// fixed program
			try {
				// The four fixed program and table values share row 1 and go in columns 1 to 4.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				sheet.getRow(1).getCell(1).setCellValue(reportInformation.configuration.fixedProgram.fixedProgram);
				sheet.getRow(1).getCell(2).setCellValue(reportInformation.configuration.fixedProgram.fixedProgramDay);
				sheet.getRow(1).getCell(3).setCellValue(reportInformation.configuration.fixedProgram.fixedTable);
				sheet.getRow(1).getCell(4).setCellValue(reportInformation.configuration.fixedProgram.fixedTableDay);
			}
			catch(Exception e) {}

			// special days
			try {
				// Thirty special days follow, each with day, month and timetable in columns 1 to
				// 3.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<30; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.specialDays[i].day);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.specialDays[i].month);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.specialDays[i].timetable);
				}
			}
			catch(Exception e) {}

			// timetables
			for (int p=53; p<=60; p++){
				// The loop runs eight times and uses one sheet per block of ten timetable entries,
				// which covers entries 0 to 79. As with the impulse sheets, p only selects the
				// block and does not choose the sheet.
				try {
					HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
					for (int i=0; i<10; i++){
						// The flat index is the block number times ten plus the row: p = 55 and i
						// = 3 give (55-53) * 10 + 3 = 23.
						int index = (p-53) * 10 + i;
						sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.timetables[index].hour);
						sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.timetables[index].minute);
						// Four fields are packed into one number. The time selection starts at bit
						// 7, the synchronism type at bit 5, the operation mode at bit 4, and the
						// program is added unshifted.
						int value = 0;
						value += (reportInformation.configuration.timetables[index].timeSelection << 7);
						value += (reportInformation.configuration.timetables[index].synchronismType << 5);
						value += (reportInformation.configuration.timetables[index].operationMode << 4);
						value += (reportInformation.configuration.timetables[index].program);
						// Worked example: time selection 1, synchronism type 2, operation mode 1
						// and program 5 give 128 + 64 + 16 + 5 = 213. Because the fields are
						// added, the result equals a bitwise OR only while each field fits below
						// the next field's starting bit.
						sheet.getRow(i+1).getCell(3).setCellValue(value);
						// Columns 5 to 8 are zeroed for every entry, and column 4 is left as the
						// template has it.
						sheet.getRow(i+1).getCell(5).setCellValue(0);
						sheet.getRow(i+1).getCell(6).setCellValue(0);
						sheet.getRow(i+1).getCell(7).setCellValue(0);
						sheet.getRow(i+1).getCell(8).setCellValue(0);
					}
				}
				catch(Exception e) {}
			}
			
			// timetables way
			try {
				// This block writes no configuration values: all 16 rows get zeros in columns 1
				// and 2.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<16; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(0);
					sheet.getRow(i+1).getCell(2).setCellValue(0);
				}
			}
			catch(Exception e) {}

			// microregulacion accesos
			try {
				// The next four sheets cover microregulation. Per-access levels A to C go in
				// columns 1 to 3 for eight accesses, then a sheet of per-access phases, a single
				// row of F1–F3 levels, priorities and congestion values, a sheet of per-access
				// delays, and a single row of abort and recover values.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<8; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.microregulation.accesses[i].levelA);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.microregulation.accesses[i].levelB);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.microregulation.accesses[i].levelC);
				}
			}
			catch(Exception e) {}

			// microregulacion fase
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<8; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.microregulation.accesses[i].phase);
				}
			}
			catch(Exception e) {}

			// microregulacion regulacion
			try {
				// Nine values share row 1, grouped in threes: levels F1–F3 in columns 1 to 3,
				// priorities in columns 4 to 6, and congestion in columns 7 to 9.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				sheet.getRow(1).getCell(1).setCellValue(reportInformation.configuration.microregulation.levelF1);
				sheet.getRow(1).getCell(2).setCellValue(reportInformation.configuration.microregulation.levelF2);
				sheet.getRow(1).getCell(3).setCellValue(reportInformation.configuration.microregulation.levelF3);
				sheet.getRow(1).getCell(4).setCellValue(reportInformation.configuration.microregulation.priorityF1);
				sheet.getRow(1).getCell(5).setCellValue(reportInformation.configuration.microregulation.priorityF2);
				sheet.getRow(1).getCell(6).setCellValue(reportInformation.configuration.microregulation.priorityF3);
				sheet.getRow(1).getCell(7).setCellValue(reportInformation.configuration.microregulation.congestionF1);
				sheet.getRow(1).getCell(8).setCellValue(reportInformation.configuration.microregulation.congestionF2);
				sheet.getRow(1).getCell(9).setCellValue(reportInformation.configuration.microregulation.congestionF3);
			}
			catch(Exception e) {}

			// microregulacion retardo
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<8; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.microregulation.accesses[i].delay);
				}
			}
			catch(Exception e) {}

			// microregulacion otros
			try {
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				sheet.getRow(1).getCell(1).setCellValue(reportInformation.configuration.microregulation.abort1);
				sheet.getRow(1).getCell(2).setCellValue(reportInformation.configuration.microregulation.abort2);
				sheet.getRow(1).getCell(3).setCellValue(reportInformation.configuration.microregulation.recover);
			}
			catch(Exception e) {}

			// trolleys times
			try {
				// Sixteen rows cover four approach slots for each of four trolleys. The outer loop
				// is the approach slot, so rows are grouped by slot: row = i * 4 + j + 1.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				int row = 1;
				for (int i=0; i<4; i++){
					for (int j=0; j<4; j++){
						// Worked example: approach slot 1 of trolley 2 goes to row 1 * 4 + 2 + 1 =
						// 7. Its fourteen times go in columns 1 to 14.
						sheet.getRow(row).getCell(1).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].announcementTime);
						sheet.getRow(row).getCell(2).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].approachTimePosition1);
						sheet.getRow(row).getCell(3).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].timeoutTimePosition1);
						sheet.getRow(row).getCell(4).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].approachTimePosition2);
						sheet.getRow(row).getCell(5).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].timeoutTimePosition2);
						sheet.getRow(row).getCell(6).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].approachTimePosition3);
						sheet.getRow(row).getCell(7).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].timeoutTimePosition3);
						sheet.getRow(row).getCell(8).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].approachTimePosition4);
						sheet.getRow(row).getCell(9).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].timeoutTimePosition4);
						sheet.getRow(row).getCell(10).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].timeoutTimeTrafficLight);
						sheet.getRow(row).getCell(11).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].delayTimeTrafficLight);
						sheet.getRow(row).getCell(12).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].detectionTimeDouble);
						sheet.getRow(row).getCell(13).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].cancellationTimeout);
						sheet.getRow(row).getCell(14).setCellValue(reportInformation.configuration.trolleys.trolleys[j].approachTimes[i].delayTimeDetectionCancellation);
						row++;
					}
				}
			}
			catch(Exception e) {}

			// trolleys groups times
			try {
				// The row layout is the same as the approach-time sheet: grouped by slot i, then
				// trolley j, with four group times per row.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				int row = 1;
				for (int i=0; i<4; i++){
					for (int j=0; j<4; j++){
						sheet.getRow(row).getCell(1).setCellValue(reportInformation.configuration.trolleys.trolleys[j].groupTimes[i].pregreenTime);
						sheet.getRow(row).getCell(2).setCellValue(reportInformation.configuration.trolleys.trolleys[j].groupTimes[i].minimumPassTime);
						sheet.getRow(row).getCell(3).setCellValue(reportInformation.configuration.trolleys.trolleys[j].groupTimes[i].minimumPassTimeDegraded);
						sheet.getRow(row).getCell(4).setCellValue(reportInformation.configuration.trolleys.trolleys[j].groupTimes[i].minimumPassTimeDegradedContrary);
						row++;
					}
				}
			}
			catch(Exception e) {}

			// trolleys urgency
			try {
				// Eight urgency entries per program are written as type/wait pairs. Entry j uses
				// columns 2j+1 and 2j+2, so entry 7 fills columns 15 and 16.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					RTZ32_Configuration_Program program = reportInformation.configuration.programs[i];
					for (int j=0; j<8; j++){
						sheet.getRow(i+1).getCell(j*2+1).setCellValue(program.trolley.times1[j].type);
						sheet.getRow(i+1).getCell(j*2+2).setCellValue(program.trolley.times1[j].maximumWaitTime);
					}
				}
			}
			catch(Exception e) {}

			// trolleys programs
			try {
				// The running column counter places three retractable start/end pairs in columns 1
				// to 6 and then four cancellation time/timeout pairs in columns 7 to 14.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					RTZ32_Configuration_Program program = reportInformation.configuration.programs[i];
					int column = 1;
					// Retractables are written first, so the cancellations pick up the counter
					// where this loop leaves it, at column 7.
					for (int j=0; j<3; j++){
						sheet.getRow(i+1).getCell(column++).setCellValue(program.trolley.retractables[j].startTime);
						sheet.getRow(i+1).getCell(column++).setCellValue(program.trolley.retractables[j].endTime);
					}
					for (int j=0; j<4; j++){
						sheet.getRow(i+1).getCell(column++).setCellValue(program.trolley.cancellations[j].time);
						sheet.getRow(i+1).getCell(column++).setCellValue(program.trolley.cancellations[j].timeout);
					}
				}
			}
			catch(Exception e) {}

			// trolleys pedestrians
			try {
				// Six pedestrian rows follow. The minimum green time in column 1 comes from
				// trolley 0 only, while the safety times come from all four trolleys.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<6; i++){
					// Only trolley 0's minimum green time is written. The other trolleys' minimum
					// green times do not appear on this sheet.
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.trolleys.trolleys[0].pedestrians[i].minimumGreenTime);
					for (int j=0; j<4; j++){
						// Trolley j's two safety times go in columns 2j+2 and 2j+3, so trolley 3
						// fills columns 8 and 9.
						sheet.getRow(i+1).getCell(j*2+2).setCellValue(reportInformation.configuration.trolleys.trolleys[j].pedestrians[i].safetyTime1);
						sheet.getRow(i+1).getCell(j*2+3).setCellValue(reportInformation.configuration.trolleys.trolleys[j].pedestrians[i].safetyTime2);
					}
				}
			}
			catch(Exception e) {}

			// tiempos transbordadores
			try {
				// Four trolley time entries, each with tolerance in column 1 and inhibition in
				// column 2.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<4; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.trolleys.times[i].toleranceTime);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.trolleys.times[i].inhibitionTime);
				}
			}
			catch(Exception e) {}

			// sincronizacion de transbordadores
			try {
				// One row per program holds three synchronization values from the program's
				// trolley settings.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					RTZ32_Configuration_Program program = reportInformation.configuration.programs[i];
					sheet.getRow(i+1).getCell(1).setCellValue(program.trolley.times2.synchronizationDirection);
					sheet.getRow(i+1).getCell(2).setCellValue(program.trolley.times2.synchronizationMaximumAdjustTime);
					sheet.getRow(i+1).getCell(3).setCellValue(program.trolley.times2.synchronizationType);
				}
			}
			catch(Exception e) {}

			// extra variable phases
			try {
				// This sheet holds the variable phases at positions 6 and 7, which the earlier
				// six-phase sheet does not cover. They are written as start/end pairs in columns 1
				// to 4.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					for (int j=0; j<2; j++){
						sheet.getRow(i+1).getCell(j*2+1).setCellValue(reportInformation.configuration.programs[i].variablePhases[j+6].startTime);
						sheet.getRow(i+1).getCell(j*2+2).setCellValue(reportInformation.configuration.programs[i].variablePhases[j+6].endTime);
					}
				}
			}
			catch(Exception e) {}

			// transbordadores correlaciones
			try {
				// Per program, the four master correlation times go in columns 1 to 4 and the four
				// slave timeouts in columns 5 to 8. Unlike most blocks, a failure here is logged
				// rather than dropped.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
					RTZ32_Configuration_Program program = reportInformation.configuration.programs[i];
					for (int j=0; j<4; j++){
						sheet.getRow(i+1).getCell(j+1).setCellValue(program.trolley.correlationsMaster[j].time);
					}
					for (int j=0; j<4; j++){
						// j+5 starts the slave values right after the four master columns, so
						// slave 0 lands in column 5.
						sheet.getRow(i+1).getCell(j+5).setCellValue(program.trolley.correlationsSlave[j].timeout);
					}
				}
			}
			catch(Exception e) {
				art.servers.rtzserver.Shared.printstack("Report", e);
			}

			// transbordadores parametros
			try {
				// Four saturation entries, one per row. Columns 1 to 4 hold the detectors, 5 to 8
				// the presence times, 9 to 11 the closing groups and 12 to 14 the opening groups.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<4; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.trolleys.saturations[i].detectors[0]);
					sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.trolleys.saturations[i].detectors[1]);
					sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.trolleys.saturations[i].detectors[2]);
					sheet.getRow(i+1).getCell(4).setCellValue(reportInformation.configuration.trolleys.saturations[i].detectors[3]);
					sheet.getRow(i+1).getCell(5).setCellValue(reportInformation.configuration.trolleys.saturations[i].presenceTimes[0]);
					sheet.getRow(i+1).getCell(6).setCellValue(reportInformation.configuration.trolleys.saturations[i].presenceTimes[1]);
					sheet.getRow(i+1).getCell(7).setCellValue(reportInformation.configuration.trolleys.saturations[i].presenceTimes[2]);
					sheet.getRow(i+1).getCell(8).setCellValue(reportInformation.configuration.trolleys.saturations[i].presenceTimes[3]);
					sheet.getRow(i+1).getCell(9).setCellValue(reportInformation.configuration.trolleys.saturations[i].groupsClosing[0]);
					sheet.getRow(i+1).getCell(10).setCellValue(reportInformation.configuration.trolleys.saturations[i].groupsClosing[1]);
					sheet.getRow(i+1).getCell(11).setCellValue(reportInformation.configuration.trolleys.saturations[i].groupsClosing[2]);
					sheet.getRow(i+1).getCell(12).setCellValue(reportInformation.configuration.trolleys.saturations[i].groupsOpening[0]);
					sheet.getRow(i+1).getCell(13).setCellValue(reportInformation.configuration.trolleys.saturations[i].groupsOpening[1]);
					sheet.getRow(i+1).getCell(14).setCellValue(reportInformation.configuration.trolleys.saturations[i].groupsOpening[2]);
				}
			}
			catch(Exception e) {}

			// trolleys adaptacion
			for (int p=82; p<=85; p++){
				// The loop runs four times with one sheet each. p-82 picks saturation slot 0 to 3
				// within each program's trolley settings.
				try {
					HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
					for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++){
						// Each row is one program. Start and end times take columns 1 and 2, the
						// three closing times columns 3 to 5, and the three opening times columns
						// 6 to 8.
						sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].startTime);
						sheet.getRow(i+1).getCell(2).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].endTime);
						sheet.getRow(i+1).getCell(3).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].timesClosing[0]);
						sheet.getRow(i+1).getCell(4).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].timesClosing[1]);
						sheet.getRow(i+1).getCell(5).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].timesClosing[2]);
						sheet.getRow(i+1).getCell(6).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].timesOpening[0]);
						sheet.getRow(i+1).getCell(7).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].timesOpening[1]);
						sheet.getRow(i+1).getCell(8).setCellValue(reportInformation.configuration.programs[i].trolley.saturations[p-82].timesOpening[2]);
					}
				}
				catch(Exception e) {}
			}
			
			// sheets left unfilled
			try {
				// These four calls write nothing. Each one only advances sheetNumber by one, so
				// the conflict blocks that follow land four sheets further on.
				workbook.getSheetAt(sheetNumber++);
			}
			catch(Exception e) {}

			try {
				workbook.getSheetAt(sheetNumber++);
			}
			catch(Exception e) {}

			try {
				workbook.getSheetAt(sheetNumber++);
			}
			catch(Exception e) {}

			try {
				workbook.getSheetAt(sheetNumber++);
			}
			catch(Exception e) {}
			
			// conflicts
			try {
				// A group-by-group matrix with group i in row i+1 and group j in column j+1. Cells
				// for compatible pairs are left exactly as the template has them.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
					for (int j=0; j<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; j++){
						// The diagonal is marked "X" through getCell without creating the cell, so
						// the template must already contain the diagonal cells.
						if (i==j){
							sheet.getRow(i+1).getCell(j+1).setCellValue("X");
						}
						else if (reportInformation.configuration.groups[i].incompatibilities[j]){
							// Incompatible cells are created when the template lacks them, so
							// marking a pair does not depend on the template having that cell. The
							// row itself must still exist.
							if (sheet.getRow(i + 1).getCell(j + 1)==null) sheet.getRow(i + 1).createCell(j + 1);
							sheet.getRow(i+1).getCell(j+1).setCellValue(1.0);
						}
					}
				}
			}
			catch(Exception e) {
				art.servers.rtzserver.Shared.printstack("Report", e);
			}
			
			// conflicts red
			try {
				// A single row of per-group flags: column i+1 gets 1.0 when the group's no-red
				// incompatibility flag is set. The cell is created if missing, and cleared flags
				// leave the cell untouched.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
					if (reportInformation.configuration.groups[i].incompatibilityNoRed){
						if (sheet.getRow(1).getCell(i + 1)==null) sheet.getRow(1).createCell(i + 1);
						sheet.getRow(1).getCell(i + 1).setCellValue(1.0);
					}
				}
			}
			catch(Exception e) {
				art.servers.rtzserver.Shared.printstack("Report", e);
			}

			// groups flashing
			try {
				// Same single-row layout as the sheet above, here marking groups whose red lamp
				// flashing flag is set.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
					if (reportInformation.configuration.groups[i].redLampFlashing){
						if (sheet.getRow(1).getCell(i + 1)==null) sheet.getRow(1).createCell(i + 1);
						sheet.getRow(1).getCell(i + 1).setCellValue(1.0);
					}
				}
			}
			catch(Exception e) {
				art.servers.rtzserver.Shared.printstack("Report", e);
			}

			// red flashing
			try {
				// One row per group holds the group's minimum red lamp flashing value in column 1.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				for (int i=0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++){
					sheet.getRow(i+1).getCell(1).setCellValue(reportInformation.configuration.groups[i].minimumRedLampFlashing);
				}
			}
			catch(Exception e) {
				art.servers.rtzserver.Shared.printstack("Report", e);
			}

			// product number
			try {
				// The last sheet holds the controller number and the group count in row 1.
				HSSFSheet sheet = workbook.getSheetAt(sheetNumber++);
				sheet.getRow(1).getCell(1).setCellValue(reportInformation.configuration.controllerNumber);
				sheet.getRow(1).getCell(2).setCellValue(reportInformation.configuration.numberGroups);
			}
			catch(Exception e) {
				art.servers.rtzserver.Shared.printstack("Report", e);
			}
			
			// The flag asks spreadsheet applications to recalculate when the file is opened. The
			// evaluation below also stores up-to-date results now, so template formulas that
			// depend on the filled cells already carry current values in the saved bytes.
			workbook.setForceFormulaRecalculation(true);
			// This runs after every block has written its values; evaluating earlier would store
			// results based on the template's placeholder values. An error here is not caught
			// locally, so it goes to the outer handler.
			HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);

			// The format string is passed through unchanged. Output conversion is left entirely to
			// saveAndClose.
			return saveAndClose(format);

		}

		catch (Exception e) {
			// Only errors that escape the per-sheet blocks reach this handler, such as errors from
			// formula evaluation or saveAndClose. They are logged and then rethrown as
			// ServerException, so the caller never gets a partial byte array.
			art.servers.rtzserver.Shared.printstack("Report", e);
			throw new ServerException(e);
		}
		
	}
	
}
