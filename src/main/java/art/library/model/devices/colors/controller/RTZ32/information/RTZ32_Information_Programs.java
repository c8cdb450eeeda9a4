/*
 * Wraps the program copies under the JSON key Programs; the list starts empty rather than null.
 */
package art.library.model.devices.colors.controller.RTZ32.information;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RTZ32_Information_Programs {
    @JsonProperty("Programs") public List<RTZ32_Information_Program> programs = new ArrayList<>();
}
