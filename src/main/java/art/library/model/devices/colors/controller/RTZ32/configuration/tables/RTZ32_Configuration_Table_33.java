/*
 * fields hands the transitions array of every emergency transition to a, in array order.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Emergency transitions. */
public class RTZ32_Configuration_Table_33 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_33(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // Any result of a is discarded, so each transitions field keeps the same array reference.
        for (RTZ32_Configuration.EmergencyTransition x : c.emergencyTransitions) a(x.transitions);
    }
}
