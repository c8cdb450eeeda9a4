package art.library.model.devices.colors.controller.RTZ32.types;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/** What a report request carries: the configuration, the program and the texts of its language. */
public class RTZ32_Report_Information {
    @JsonProperty("Configuration") public RTZ32_Configuration configuration = null;
    @JsonProperty("Program") public RTZ32_Information_Program program = null;
    // English key to text, as art.client.configuration.Configuration.lmessage
    @JsonProperty("Messages") public Map<String, String> messages = null;
}
