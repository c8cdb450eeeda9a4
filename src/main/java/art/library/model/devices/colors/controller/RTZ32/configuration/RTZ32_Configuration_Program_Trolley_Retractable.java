package art.library.model.devices.colors.controller.RTZ32.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Configuration_Program_Trolley_Retractable {
    @JsonProperty("Start time") public int startTime;
    @JsonProperty("End time") public int endTime;
    // Display only: a hidden retractable is cut out of the distribution bars
    @JsonProperty("Visible") public boolean visible = true;

    @JsonIgnore
    public boolean isEmpty() {
        return startTime == 0 && endTime == 0;
    }
}
