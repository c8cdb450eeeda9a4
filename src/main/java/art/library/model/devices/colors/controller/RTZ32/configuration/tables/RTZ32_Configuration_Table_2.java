/*
 * fields passes the cycle of every program through v and writes each result back into that
 * program, in array order.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Program cycles. */
public class RTZ32_Configuration_Table_2 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_2(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // When programs is empty, the loop body never runs and the configuration is left as it
        // was.
        for (RTZ32_Configuration_Program p : c.programs) p.cycle = v(p.cycle);
    }
}
