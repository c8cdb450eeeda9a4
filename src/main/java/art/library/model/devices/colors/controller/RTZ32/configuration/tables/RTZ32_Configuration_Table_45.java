/*
 * fields visits every program and passes its six increment fields, increment1 to increment6,
 * through v, writing each result back into the program's increments object.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

/** Increments. */
public class RTZ32_Configuration_Table_45 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_45(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The increments for one program are all processed, in numeric order, before the next
        // program. The increments object must exist for every program or the access throws.
        for (RTZ32_Configuration_Program p : c.programs) {
            p.increments.increment1 = v(p.increments.increment1);
            p.increments.increment2 = v(p.increments.increment2);
            p.increments.increment3 = v(p.increments.increment3);
            p.increments.increment4 = v(p.increments.increment4);
            p.increments.increment5 = v(p.increments.increment5);
            p.increments.increment6 = v(p.increments.increment6);
        }
    }
}
