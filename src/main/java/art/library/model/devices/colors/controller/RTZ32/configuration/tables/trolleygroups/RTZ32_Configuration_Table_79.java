/*
 * For every program in turn, hands its seventh and eighth variable phases to the inherited phase
 * method, leaving the other variable phases untouched.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Variable phases 7 and 8 of every program. */
public class RTZ32_Configuration_Table_79 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_79(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // Indexes 6 and 7 are the 0-based slots of phases 7 and 8, so variablePhases must hold
            // at least eight entries.
            for (int i = 6; i < 8; i++) phase(p.variablePhases[i]);
        }
    }
}
