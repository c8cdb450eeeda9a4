/*
 * fields passes the fixed program, its day, the fixed table and its day through v in that order,
 * writing each result back to c.fixedProgram.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Fixed program and table. */
public class RTZ32_Configuration_Table_51 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_51(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The field fixedProgram sits inside an object also named fixedProgram. Both names refer
        // to c.fixedProgram's own member.
        c.fixedProgram.fixedProgram = v(c.fixedProgram.fixedProgram);
        c.fixedProgram.fixedProgramDay = v(c.fixedProgram.fixedProgramDay);
        c.fixedProgram.fixedTable = v(c.fixedProgram.fixedTable);
        c.fixedProgram.fixedTableDay = v(c.fixedProgram.fixedTableDay);
    }
}
