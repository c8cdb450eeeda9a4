/*
 * Wraps a list of stored RTZ32 configurations under one "Configurations" JSON key, empty by
 * default.
 */
package art.library.model.devices.colors.controller.RTZ32.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RTZ32_Persistent_Configurations {
    @JsonProperty("Configurations") public List<RTZ32_Persistent_Configuration> configurations = new ArrayList<>();
}
