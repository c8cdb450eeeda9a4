/*
 * fields visits every approach time of every trolley and passes its fourteen timing fields through
 * v, storing each result back. These cover the announcement, four positions with an approach and a
 * timeout each, the traffic light timeout and delay, double detection, and cancellation timing.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Trolley approach times. */
public class RTZ32_Configuration_Table_70 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_70(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // The loops are nested, so all approach times of one trolley are finished before the next
        // trolley. c.trolleys and each trolley's approachTimes must exist.
        for (RTZ32_Configuration.Trolley t : c.trolleys.trolleys) {
            for (RTZ32_Configuration.ApproachTime x : t.approachTimes) {
                x.announcementTime = v(x.announcementTime);
                // Each of positions 1 to 4 is handled as an approach time followed by its timeout.
                x.approachTimePosition1 = v(x.approachTimePosition1);
                x.timeoutTimePosition1 = v(x.timeoutTimePosition1);
                x.approachTimePosition2 = v(x.approachTimePosition2);
                x.timeoutTimePosition2 = v(x.timeoutTimePosition2);
                x.approachTimePosition3 = v(x.approachTimePosition3);
                x.timeoutTimePosition3 = v(x.timeoutTimePosition3);
                x.approachTimePosition4 = v(x.approachTimePosition4);
                x.timeoutTimePosition4 = v(x.timeoutTimePosition4);
                x.timeoutTimeTrafficLight = v(x.timeoutTimeTrafficLight);
                x.delayTimeTrafficLight = v(x.delayTimeTrafficLight);
                x.detectionTimeDouble = v(x.detectionTimeDouble);
                x.cancellationTimeout = v(x.cancellationTimeout);
                x.delayTimeDetectionCancellation = v(x.delayTimeDetectionCancellation);
            }
        }
    }
}
