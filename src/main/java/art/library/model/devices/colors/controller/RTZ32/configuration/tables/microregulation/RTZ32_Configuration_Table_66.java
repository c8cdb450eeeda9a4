/*
 * fields passes the phase of every microregulation access through v and stores each result back in
 * that access.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Access phases. */
public class RTZ32_Configuration_Table_66 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_66(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The same accesses array is also walked by the table 65 and 68 classes, which touch other
        // fields.
        for (RTZ32_Configuration.Access x : c.microregulation.accesses) x.phase = v(x.phase);
    }
}
