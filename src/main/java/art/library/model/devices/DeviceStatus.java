/*
 * Empty base of every device's status part, extended by concrete devices.
 */
package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Device status")
public class DeviceStatus
{
}
