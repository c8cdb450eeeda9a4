/*
 * Goes program by program and, within each, handles first every master correlation of its trolley
 * block and then every slave correlation, sending each numeric field through v and storing the
 * result back into the same object.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Correlation_Master;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Correlation_Slave;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;

/** Master and slave correlations of every program. */
public class RTZ32_Configuration_Table_80 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_80(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        for (RTZ32_Configuration_Program p : c.programs) {
            // Masters carry only time; the slaves below carry time and then timeout, so each slave
            // makes two calls to v in that order.
            for (RTZ32_Configuration_Program_Trolley_Correlation_Master x : p.trolley.correlationsMaster) x.time = v(x.time);
            for (RTZ32_Configuration_Program_Trolley_Correlation_Slave x : p.trolley.correlationsSlave) {
                x.time = v(x.time);
                x.timeout = v(x.timeout);
            }
        }
    }
}
