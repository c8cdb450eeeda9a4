/*
 * fields visits every pedestrian entry of every trolley and passes its minimum green time and two
 * safety times through v, storing each result back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley pedestrian times. */
public class RTZ32_Configuration_Table_74 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_74(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // Trolleys are walked in order, and each trolley's pedestrians array must exist.
        for (RTZ32_Configuration.Trolley t : c.trolleys.trolleys) {
            for (RTZ32_Configuration.Pedestrian x : t.pedestrians) {
                x.minimumGreenTime = v(x.minimumGreenTime);
                // safetyTime1 is handled before safetyTime2.
                x.safetyTime1 = v(x.safetyTime1);
                x.safetyTime2 = v(x.safetyTime2);
            }
        }
    }
}
