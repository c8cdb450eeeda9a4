/*
 * Unlike the per-program tables beside it, works on the configuration-wide trolley saturations,
 * handing four arrays of each saturation to a, in the order detectors, presence times, closing
 * groups, opening groups.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley saturations. */
public class RTZ32_Configuration_Table_81 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_81(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration.Saturation x : c.trolleys.saturations) {
            a(x.detectors);
            a(x.presenceTimes);
            a(x.groupsClosing);
            a(x.groupsOpening);
        }
    }
}
