/*
 * Collects validation messages in two JSON lists; only errors, not warnings, decide what hasErrors
 * reports.
 */
package art.library.model.devices.colors.controller.RTZ32.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RTZ32_Validation_Result {
    @JsonProperty("Errors") public List<String> errors = new ArrayList<>();
    @JsonProperty("Warnings") public List<String> warnings = new ArrayList<>();

    /**
     * A null errors list counts the same as an empty one, so this never throws.
     */
    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }
}
