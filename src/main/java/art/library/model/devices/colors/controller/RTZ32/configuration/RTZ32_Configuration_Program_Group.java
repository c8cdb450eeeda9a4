package art.library.model.devices.colors.controller.RTZ32.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RTZ32_Configuration_Program_Group {
    // The group number; 0 or less marks an unused slot
    @JsonProperty("Group") public int group = 0;
    // The times at which the group changes colour, in the order of its colour sequence (at most 6)
    @JsonProperty("Impulses") public List<Integer> impulses = new ArrayList<>();

    public RTZ32_Configuration_Program_Group() {
    }

    public RTZ32_Configuration_Program_Group(int group) {
        this.group = group;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return impulses == null || impulses.isEmpty();
    }
}
