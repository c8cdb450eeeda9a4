/*
 * fields passes the controller number and then the number of groups through v, writing each result
 * back to the configuration.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Controller number and number of groups. */
public class RTZ32_Configuration_Table_95 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_95(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        c.controllerNumber = v(c.controllerNumber);
        // numberGroups is handled after controllerNumber.
        c.numberGroups = v(c.numberGroups);
    }
}
