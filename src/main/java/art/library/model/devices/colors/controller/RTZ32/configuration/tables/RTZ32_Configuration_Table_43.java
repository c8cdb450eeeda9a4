/*
 * fields visits every program and passes the three pedestrian demand fields, demands1 to demands3,
 * through v, writing each result back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Pedestrian demands. */
public class RTZ32_Configuration_Table_43 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_43(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // Each program's pedestianDemands object is read directly, so it must exist for every
        // program. Its three fields are handled in numeric order.
        for (RTZ32_Configuration_Program p : c.programs) {
            p.pedestianDemands.demands1 = v(p.pedestianDemands.demands1);
            p.pedestianDemands.demands2 = v(p.pedestianDemands.demands2);
            p.pedestianDemands.demands3 = v(p.pedestianDemands.demands3);
        }
    }
}
