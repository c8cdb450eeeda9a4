/*
 * Plain Jackson data holder in which device and program together identify the copy, while
 * description, validated flag, username, creation date and configuration travel with it; every
 * field starts as null, 0 or false.
 */
package art.library.model.devices.colors.controller.RTZ32.information;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/** A working copy of one program (0 = the operation tables), stored per device and program. */
public class RTZ32_Information_Program {
    @JsonProperty("Device") public String device = null;
    @JsonProperty("Program") public int program = 0;
    @JsonProperty("Description") public String description = null;
    @JsonProperty("Validated") public boolean validated = false;
    @JsonProperty("Username") public String username = null;
    @JsonProperty("Creation") public Date creation = null;
    @JsonProperty("Configuration") public RTZ32_ControllerConfiguration configuration = null;
}
