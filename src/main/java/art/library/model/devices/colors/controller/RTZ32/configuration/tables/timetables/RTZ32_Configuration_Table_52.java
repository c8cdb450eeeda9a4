/*
 * fields walks every special day and passes its day, month and timetable through v, storing each
 * result back in that entry.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Special days. */
public class RTZ32_Configuration_Table_52 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_52(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // For each entry, the fields are handled in the order day, month, timetable.
        for (RTZ32_Configuration.SpecialDay x : c.specialDays) {
            x.day = v(x.day);
            x.month = v(x.month);
            x.timetable = v(x.timetable);
        }
    }
}
