/*
 * Alarms of the application device; adds nothing to the inherited offline alarm.
 */
package art.library.model.devices.application;

import art.library.model.devices.DeviceAlarms;

public class ApplicationAlarms extends DeviceAlarms
{
}
