/*
 * fields visits every program's trolley times1 entries and passes each entry's type and
 * maximumWaitTime through v, storing the results back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley urgency times of every program. */
public class RTZ32_Configuration_Table_72 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_72(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The data hangs off each program rather than off c.trolleys, so p.trolley and its times1
        // array must be set for every program.
        for (RTZ32_Configuration_Program p : c.programs) {
            for (RTZ32_Configuration_Program.Time1 x : p.trolley.times1) {
                // type is handled before maximumWaitTime in each entry.
                x.type = v(x.type);
                x.maximumWaitTime = v(x.maximumWaitTime);
            }
        }
    }
}
