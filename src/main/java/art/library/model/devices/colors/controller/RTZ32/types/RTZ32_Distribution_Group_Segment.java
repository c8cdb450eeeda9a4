package art.library.model.devices.colors.controller.RTZ32.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** One colour over [startTime, endTime) of the cycle. */
public class RTZ32_Distribution_Group_Segment {
    @JsonProperty("Start time") public int startTime;
    @JsonProperty("End time") public int endTime;
    @JsonProperty("Color") public int color;
    // Position of the colour in the group's colour sequence
    @JsonProperty("Color order") public int colorOrder;
    // Index of the impulse that starts the segment
    @JsonProperty("Impulse order") public int impulseOrder;

    @JsonIgnore
    public int getDuration() {
        return endTime - startTime;
    }
}
