/*
 * fields passes each program's spare phases through v, then passes the configuration-level
 * sparesTimesActuated through v once.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Spare times. */
public class RTZ32_Configuration_Table_44 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_44(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) p.spareTimes.phases = v(p.spareTimes.phases);
        // This line runs once, after all programs are done, whatever the number of programs,
        // including none.
        c.sparesTimesActuated = v(c.sparesTimesActuated);
    }
}
