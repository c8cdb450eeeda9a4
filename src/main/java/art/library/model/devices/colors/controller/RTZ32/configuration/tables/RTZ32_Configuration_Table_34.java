/*
 * fields passes the duration of every structure transition through v and writes each result back
 * into that transition.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Durations of the structure transitions. */
public class RTZ32_Configuration_Table_34 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_34(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // Only duration is handled here. The per-group transition colours go through the table 38
        // to 40 class.
        for (RTZ32_Configuration.StructureTransition x : c.structuresTransitions) x.duration = v(x.duration);
    }
}
