/*
 * fields visits every program and processes its trolley retractables and then its trolley
 * cancellations. Each retractable's start and end times and each cancellation's time and timeout
 * go through v and are stored back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Cancellation;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Retractable;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Retractable phases and cancellation points of every program. */
public class RTZ32_Configuration_Table_73 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_73(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // For each program, every retractable is processed before any cancellation of the same
            // program.
            for (RTZ32_Configuration_Program_Trolley_Retractable x : p.trolley.retractables) {
                x.startTime = v(x.startTime);
                x.endTime = v(x.endTime);
            }
            // The second loop starts only after all retractables of this program are done. An
            // empty array here skips straight to the next program.
            for (RTZ32_Configuration_Program_Trolley_Cancellation x : p.trolley.cancellations) {
                x.time = v(x.time);
                x.timeout = v(x.timeout);
            }
        }
    }
}
