/*
 * fields handles the nine operation mode settings in one pass. Settings read as flags go through
 * b, the rest go through v, and each result is stored back in place.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/** Operation mode. */
public class RTZ32_Configuration_Table_6 extends RTZ32_Configuration_Table {
    public RTZ32_Configuration_Table_6(int number) {
        super(number);
    }

    @Override
    protected void fields(RTZ32_Configuration c) {
        // m is only an alias for c.operationMode, so writes through m land in the configuration
        // itself.
        RTZ32_Configuration.OperationMode m = c.operationMode;
        m.synchronismType = v(m.synchronismType);
        // synchronismTable78 and masterSynchronizable are the only fields here routed through b
        // instead of v. Keep that pairing if fields are added or moved.
        m.synchronismTable78 = b(m.synchronismTable78);
        m.synchronismMode = v(m.synchronismMode);
        m.masterSynchronizable = b(m.masterSynchronizable);
        m.semiactuatedMode = v(m.semiactuatedMode);
        m.cycleExtensionSynchronismType1 = v(m.cycleExtensionSynchronismType1);
        m.cycleReductionSynchronismType1 = v(m.cycleReductionSynchronismType1);
        m.inhibitionExtendsSynchronismType2 = v(m.inhibitionExtendsSynchronismType2);
        m.inhibitionExtendsSynchronismType3 = v(m.inhibitionExtendsSynchronismType3);
    }
}
