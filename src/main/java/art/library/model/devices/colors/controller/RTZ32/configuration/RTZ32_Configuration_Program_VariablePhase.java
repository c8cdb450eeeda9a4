package art.library.model.devices.colors.controller.RTZ32.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A phase covers [startTime, endTime). An all-zero phase is an unused slot. */
public class RTZ32_Configuration_Program_VariablePhase {
    @JsonProperty("Start time") public int startTime;
    @JsonProperty("End time") public int endTime;

    @JsonIgnore
    public boolean isEmpty() {
        return startTime == 0 && endTime == 0;
    }
}
