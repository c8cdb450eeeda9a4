package art.library.model.devices.colors.controller.RTZ32.types;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A colour whose impulse coincides with the next one, so it lasts no time; colorOrder labels it. */
public class RTZ32_Distribution_Group_Hidden {
    @JsonProperty("Time") public int time = 0;
    @JsonProperty("Color order") public String colorOrder = null;
}
