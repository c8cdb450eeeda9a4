/*
 * fields passes the seven week-day entries of c.weekDays through v, Monday through Sunday, storing
 * each result back in the same field.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Week days. */
public class RTZ32_Configuration_Table_50 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_50(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // c.weekDays must be set, and the days are handled in calendar order from monday to
        // sunday.
        c.weekDays.monday = v(c.weekDays.monday);
        c.weekDays.tuesday = v(c.weekDays.tuesday);
        c.weekDays.wednesday = v(c.weekDays.wednesday);
        c.weekDays.thursday = v(c.weekDays.thursday);
        c.weekDays.friday = v(c.weekDays.friday);
        c.weekDays.saturday = v(c.weekDays.saturday);
        c.weekDays.sunday = v(c.weekDays.sunday);
    }
}
