/*
 * fields walks every input and passes its three type and code pairs through v, writing each result
 * back to the field it was read from.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Inputs. */
public class RTZ32_Configuration_Table_31 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_31(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // Within one input, the order is type1, code1, type2, code2, type3, code3, and one input
        // is finished before the next starts.
        for (RTZ32_Configuration.Input x : c.inputs) {
            x.type1 = v(x.type1);
            x.code1 = v(x.code1);
            x.type2 = v(x.type2);
            x.code2 = v(x.code2);
            x.type3 = v(x.type3);
            x.code3 = v(x.code3);
        }
    }
}
