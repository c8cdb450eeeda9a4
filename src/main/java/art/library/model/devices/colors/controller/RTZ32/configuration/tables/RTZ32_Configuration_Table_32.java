/*
 * fields walks every output and passes its type and then its code through v, storing each result
 * back in that output.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Outputs. */
public class RTZ32_Configuration_Table_32 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_32(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // If outputs is empty, nothing is touched.
        for (RTZ32_Configuration.Output x : c.outputs) {
            x.type = v(x.type);
            x.code = v(x.code);
        }
    }
}
