/*
 * fields handles the microregulation values for F1 to F3 in three blocks, levels then priorities
 * then congestions. Each value goes through v and is stored back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Levels, priorities and congestions. */
public class RTZ32_Configuration_Table_67 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_67(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // m aliases c.microregulation, so the writes below change the configuration directly.
        RTZ32_Configuration.Microregulation m = c.microregulation;
        m.levelF1 = v(m.levelF1);
        m.levelF2 = v(m.levelF2);
        m.levelF3 = v(m.levelF3);
        // All three levels are handled before any priority, and all priorities before any
        // congestion. The order is not F1, F2, F3 per item.
        m.priorityF1 = v(m.priorityF1);
        m.priorityF2 = v(m.priorityF2);
        m.priorityF3 = v(m.priorityF3);
        m.congestionF1 = v(m.congestionF1);
        m.congestionF2 = v(m.congestionF2);
        m.congestionF3 = v(m.congestionF3);
    }
}
