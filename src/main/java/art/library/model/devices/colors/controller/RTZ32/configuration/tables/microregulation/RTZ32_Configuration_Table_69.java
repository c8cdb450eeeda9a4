/*
 * fields passes the two abort values and then the recover value of the microregulation through v,
 * storing each result back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Abort and recover. */
public class RTZ32_Configuration_Table_69 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_69(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // c.microregulation is dereferenced three times with no check, so it must be set before
        // this call.
        c.microregulation.abort1 = v(c.microregulation.abort1);
        c.microregulation.abort2 = v(c.microregulation.abort2);
        c.microregulation.recover = v(c.microregulation.recover);
    }
}
