/*
 * One class serves four table numbers: the inherited number picks which trolley saturation of each
 * program is handled, and for that saturation the start and end times go through v while both time
 * arrays go to a.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Saturation;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Tables 82 to 85: saturation n-82 of every program. */
public class RTZ32_Configuration_Table_82_85 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_82_85(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // Table 82 maps to index 0 and 85 to index 3; for example table 84 takes
            // saturations[2] of every program.
            RTZ32_Configuration_Program_Trolley_Saturation x = p.trolley.saturations[number - 82];
            x.startTime = v(x.startTime);
            x.endTime = v(x.endTime);
            a(x.timesClosing);
            a(x.timesOpening);
        }
    }
}
