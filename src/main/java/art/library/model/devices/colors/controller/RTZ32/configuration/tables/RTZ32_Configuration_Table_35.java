/*
 * fields visits every program and passes five of its settings through v: the type-groups table,
 * the structure and three subtable selectors. Each result is written back into that program.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Structure and subtables of every program. */
public class RTZ32_Configuration_Table_35 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_35(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // One program's five fields are all processed before the loop moves on to the next
        // program, and the fields follow the listed order.
        for (RTZ32_Configuration_Program p : c.programs) {
            p.typeGroupsTable = v(p.typeGroupsTable);
            p.structure = v(p.structure);
            p.subtableApproachingTimesTW = v(p.subtableApproachingTimesTW);
            p.subtableToleranceTimesTW = v(p.subtableToleranceTimesTW);
            p.subtableGroupTransitions = v(p.subtableGroupTransitions);
        }
    }
}
