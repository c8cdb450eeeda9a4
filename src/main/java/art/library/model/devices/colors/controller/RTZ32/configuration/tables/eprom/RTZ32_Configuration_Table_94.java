/*
 * fields passes the minimumRedLampFlashing value of every group through v and stores each result
 * back in that group.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Minimum red lamp flashing. */
public class RTZ32_Configuration_Table_94 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_94(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // This uses v, while the related redLampFlashing goes through b in the table 93 class.
        for (RTZ32_Configuration_Group g : c.groups) g.minimumRedLampFlashing = v(g.minimumRedLampFlashing);
    }
}
