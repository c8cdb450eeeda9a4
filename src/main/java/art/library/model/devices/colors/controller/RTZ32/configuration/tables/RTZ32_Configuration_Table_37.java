/*
 * fields passes the group and type of every entry in groupsType3 through v, writing each result
 * back into that entry.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Groups of type 3. */
public class RTZ32_Configuration_Table_37 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_37(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The loop body matches the table 36 class but walks groupsType3 instead.
        for (RTZ32_Configuration.GroupType x : c.groupsType3) {
            x.group = v(x.group);
            x.type = v(x.type);
        }
    }
}
