/*
 * Each of tables 38 to 40 handles two structure transition colours per group. fields passes those
 * two colours through v and stores each back in place.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;

/** Tables 38 to 40: structure transition colours 2(n-38) and 2(n-38)+1 of every group. */
public class RTZ32_Configuration_Table_38_40 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_38_40(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Group g : c.groups) {
            // The indexes run from (number-38)*2 up to but not including (number-37)*2. Table 38
            // gives 0 and 1, table 39 gives 2 and 3, and table 40 gives 4 and 5.
            // structuresTransitions therefore needs at least six entries for table 40.
            for (int i = (number - 38) * 2; i < (number - 37) * 2; i++) g.structuresTransitions[i].color = v(g.structuresTransitions[i].color);
        }
    }
}
