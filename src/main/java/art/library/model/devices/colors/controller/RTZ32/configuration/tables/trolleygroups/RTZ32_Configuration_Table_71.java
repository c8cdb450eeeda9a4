/*
 * fields visits every group time of every trolley and passes its pregreen time and three minimum
 * pass times through v, storing each result back.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley group times. */
public class RTZ32_Configuration_Table_71 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_71(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // c.trolleys.trolleys is walked in order, and each trolley's groupTimes must exist or the
        // inner loop throws.
        for (RTZ32_Configuration.Trolley t : c.trolleys.trolleys) {
            for (RTZ32_Configuration.GroupTime x : t.groupTimes) {
                x.pregreenTime = v(x.pregreenTime);
                // The three minimum pass times run in the order normal, degraded, degraded
                // contrary.
                x.minimumPassTime = v(x.minimumPassTime);
                x.minimumPassTimeDegraded = v(x.minimumPassTimeDegraded);
                x.minimumPassTimeDegradedContrary = v(x.minimumPassTimeDegradedContrary);
            }
        }
    }
}
