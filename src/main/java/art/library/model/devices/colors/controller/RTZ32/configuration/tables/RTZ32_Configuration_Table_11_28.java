/*
 * Tables 11 to 28 each cover one program. fields walks that program's groups and passes each
 * group's number through v and its impulses through list, storing each result back in the group.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Group;

/** Tables 11 to 28: the impulses of program number - 10. */
public class RTZ32_Configuration_Table_11_28 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_11_28(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The program index is number minus 11, so table 11 reads c.programs[0] and table 28 reads
        // c.programs[17]. Any number that falls outside programs throws.
        for (RTZ32_Configuration_Program_Group g : c.programs[number - 11].groups) {
            g.group = v(g.group);
            g.impulses = list(g.impulses);
        }
    }
}
