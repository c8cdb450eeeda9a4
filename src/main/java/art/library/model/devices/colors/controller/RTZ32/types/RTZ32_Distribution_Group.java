package art.library.model.devices.colors.controller.RTZ32.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RTZ32_Distribution_Group {
    @JsonProperty("Group number") public int groupNumber = 0;
    // The group's colours over one cycle, in time order from 0
    @JsonProperty("Segments") public List<RTZ32_Distribution_Group_Segment> segments = new ArrayList<>();
    // Type 20 groups only: one bar per trolley, empty when that trolley has no green
    @JsonProperty("List bars") public List<ArrayList<RTZ32_Distribution_Group_Segment>> listBars = new ArrayList<>();
    @JsonProperty("Hiddens") public List<RTZ32_Distribution_Group_Hidden> hiddens = new ArrayList<>();
}
