/*
 * fields walks c.trolleys.times and passes each entry's tolerance time and inhibition time through
 * v, storing the results back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley tolerance and inhibition times. */
public class RTZ32_Configuration_Table_75 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_75(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // This array belongs to c.trolleys itself, not to an individual trolley, so it is walked
        // once per call.
        for (RTZ32_Configuration.Time x : c.trolleys.times) {
            x.toleranceTime = v(x.toleranceTime);
            x.inhibitionTime = v(x.inhibitionTime);
        }
    }
}
