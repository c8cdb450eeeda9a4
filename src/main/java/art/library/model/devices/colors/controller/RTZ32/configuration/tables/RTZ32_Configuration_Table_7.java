/*
 * fields visits every transition of every group and passes its yellowTimeSimple through v, storing
 * each result back in the transition.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;

/** Yellow times of the group transitions. */
public class RTZ32_Configuration_Table_7 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_7(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Group g : c.groups) {
            // Groups are walked in order, and all of one group's transitions are finished before
            // the next group starts.
            for (RTZ32_Configuration_Group.Transition t : g.transitions) t.yellowTimeSimple = v(t.yellowTimeSimple);
        }
    }
}
