/*
 * fields passes the four startup fields through v in a fixed order: the plan, then the flashing,
 * yellow and red times. Each result is written back to c.startup.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Startup sequence. */
public class RTZ32_Configuration_Table_5 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_5(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // c.startup is dereferenced directly, so it must be set before this call.
        c.startup.plan = v(c.startup.plan);
        c.startup.timeFlashing = v(c.startup.timeFlashing);
        c.startup.timeYellow = v(c.startup.timeYellow);
        c.startup.timeRed = v(c.startup.timeRed);
    }
}
