/*
 * fields visits every program and passes the two vehicle demand fields, demands1 and demands2,
 * through v, writing each result back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Vehicle demands. */
public class RTZ32_Configuration_Table_42 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_42(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // Both fields sit in the program's vehicleDemands object, so that object must exist
            // for every program or the access throws.
            p.vehicleDemands.demands1 = v(p.vehicleDemands.demands1);
            p.vehicleDemands.demands2 = v(p.vehicleDemands.demands2);
        }
    }
}
