package art.library.model.devices.colors.controller.RTZ32.types;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/** One configuration read from or written to a device, stored per device and datetime. */
public class RTZ32_Persistent_Configuration {
    @JsonProperty("Device") public String device = null;
    @JsonProperty("Datetime") public Date datetime = null;
    @JsonProperty("Username") public String username = null;
    @JsonProperty("Action") public String action = null;
    // "All" or "None"
    @JsonProperty("Operation") public String operation = null;
    // "All", "None" or the list of distribution tables, e.g. "11,13"
    @JsonProperty("Distribution") public String distribution = null;
    @JsonProperty("Description") public String description = null;
    @JsonProperty("Configuration") public RTZ32_ControllerConfiguration configuration = null;
}
