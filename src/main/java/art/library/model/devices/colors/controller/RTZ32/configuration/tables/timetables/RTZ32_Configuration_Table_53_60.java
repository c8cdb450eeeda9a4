/*
 * Each of tables 53 to 60 covers ten consecutive timetable entries. fields passes each entry's
 * hour, minute, time selection, synchronism type, operation mode and program through v, storing
 * each result back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Tables 53 to 60: timetable entries 10(n-53) to 10(n-53)+9. */
public class RTZ32_Configuration_Table_53_60 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_53_60(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (int i = 0; i < 10; i++) {
            // The index is (number-53)*10 plus i. Table 53 covers entries 0 to 9, table 54 covers
            // 10 to 19, and table 60 covers 70 to 79, so timetables needs at least 80 entries for
            // table 60.
            RTZ32_Configuration.Timetable x = c.timetables[(number - 53) * 10 + i];
            x.hour = v(x.hour);
            x.minute = v(x.minute);
            x.timeSelection = v(x.timeSelection);
            x.synchronismType = v(x.synchronismType);
            x.operationMode = v(x.operationMode);
            x.program = v(x.program);
        }
    }
}
