/*
 * One trolley saturation window of a program: a start and end time plus three closing and three
 * opening times.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Configuration_Program_Trolley_Saturation {
    @JsonProperty("Start time") public int startTime;
    @JsonProperty("End time") public int endTime;
    @JsonProperty("Times closing") public int[] timesClosing = new int[3];
    @JsonProperty("Times opening") public int[] timesOpening = new int[3];

    /**
     * Only start and end decide emptiness, so an entry with both at zero counts as empty even when
     * its closing or opening times are set.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return startTime == 0 && endTime == 0;
    }
}
