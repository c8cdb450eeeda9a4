/*
 * Walks every program of the configuration in list order and, for each, sends the three
 * synchronization fields of its trolley times2 block through v, writing back what v returns.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley synchronization of every program. */
public class RTZ32_Configuration_Table_78 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_78(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // x aliases the program's own times2 object, so the assignments below update the
            // configuration in place rather than a copy.
            RTZ32_Configuration_Program.Time2 x = p.trolley.times2;
            x.synchronizationDirection = v(x.synchronizationDirection);
            x.synchronizationMaximumAdjustTime = v(x.synchronizationMaximumAdjustTime);
            x.synchronizationType = v(x.synchronizationType);
        }
    }
}
