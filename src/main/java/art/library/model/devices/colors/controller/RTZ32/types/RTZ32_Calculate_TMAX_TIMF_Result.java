/*
 * Result holder serialized as Ltmax, Ltimf and General timf; both lists start empty and
 * general_timf starts at 0.
 */
package art.library.model.devices.colors.controller.RTZ32.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RTZ32_Calculate_TMAX_TIMF_Result {
    @JsonProperty("Ltmax") public List<Integer> ltmax = new ArrayList<>();
    @JsonProperty("Ltimf") public List<Integer> ltimf = new ArrayList<>();
    @JsonProperty("General timf") public int general_timf = 0;
}
