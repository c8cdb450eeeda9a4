/*
 * fields hands the first six variable phases of every program to phase, one program after another.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Variable phases 1 to 6 of every program. */
public class RTZ32_Configuration_Table_4 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_4(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // Only indexes 0 to 5 are visited. A variablePhases array shorter than six throws, and
            // entries past the sixth are left alone.
            for (int i = 0; i < 6; i++) phase(p.variablePhases[i]);
        }
    }
}
