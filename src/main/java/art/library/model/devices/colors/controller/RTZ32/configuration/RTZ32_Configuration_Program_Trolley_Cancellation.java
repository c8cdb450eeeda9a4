/*
 * One trolley cancellation entry of a program, with a time and a timeout; isEmpty is true only
 * when both are zero, which marks an unused slot.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Configuration_Program_Trolley_Cancellation {
    @JsonProperty("Time") public int time;
    @JsonProperty("Timeout") public int timeout;

    @JsonIgnore
    public boolean isEmpty() {
        return time == 0 && timeout == 0;
    }
}
