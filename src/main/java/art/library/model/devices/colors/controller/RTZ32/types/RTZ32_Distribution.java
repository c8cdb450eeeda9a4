package art.library.model.devices.colors.controller.RTZ32.types;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Group;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colours of every valid group of one program over one cycle, index-aligned with
 * configuration.groups. A group's impulses are the times at which it changes colour, in the order
 * of its colour sequence: green, yellow, red for vehicles; green, flashing green (4), red for
 * pedestrians (type 20); green, red pairs for trolleys (types 30 and 40) unless they have exactly
 * three impulses. Each colour lasts until the next impulse and the last one wraps round to the
 * first. A colour whose impulse coincides with the next one lasts no time and is listed as hidden.
 * A pedestrian group of type 20 gets one bar per trolley (the j-th group of type 30): its own
 * colours, turned red from safetyTime1 before to safetyTime2 after every green of that trolley.
 */
public class RTZ32_Distribution {
    private static final int[] VEHICLE = {1, 2, 3}, PEDESTRIAN = {1, 4, 3}, TROLLEY = {1, 3};

    @JsonProperty("Groups") public List<RTZ32_Distribution_Group> groups = new ArrayList<>();

    public RTZ32_Distribution() {
    }

    public RTZ32_Distribution(RTZ32_Configuration configuration, int programNumber) {
        RTZ32_Configuration_Program program = configuration.getProgram(programNumber);
        if (program == null) return;
        int cycle = program.cycle;
        List<RTZ32_Configuration_Group> trolleys = configuration.getGroupType(30);
        int pedestrian = 0;
        for (int i = 0; i < configuration.getNumberValidGroups(); i++) {
            RTZ32_Configuration_Group group = configuration.groups[i];
            RTZ32_Distribution_Group result = new RTZ32_Distribution_Group();
            result.groupNumber = group.number;
            RTZ32_Configuration_Program_Group impulses = program.getGroup(group.number);
            int[] owners = owners(impulses, cycle);
            int[] sequence = sequence(group.type, impulses);
            result.segments = segments(owners, sequence, false);
            hiddens(impulses, cycle, sequence, result.hiddens);
            if (group.type == 20) {
                for (int j = 0; j < configuration.trolleys.trolleys.length; j++) {
                    ArrayList<RTZ32_Distribution_Group_Segment> bar = new ArrayList<>();
                    if (j < trolleys.size() && result.segments.size() > 0 && pedestrian < configuration.trolleys.trolleys[j].pedestrians.length) {
                        RTZ32_Configuration_Program_Group trolley = program.getGroup(trolleys.get(j).number);
                        int[] trolleyOwners = owners(trolley, cycle);
                        int[] trolleySequence = sequence(30, trolley);
                        int[] colors = new int[cycle];
                        for (int s = 0; s < cycle; s++) colors[s] = owners[s] < 0 ? -1 : sequence[owners[s] % sequence.length];
                        boolean green = false;
                        RTZ32_Configuration.Pedestrian times = configuration.trolleys.trolleys[j].pedestrians[pedestrian];
                        for (int s = 0; s < cycle; s++) {
                            if (trolleyOwners[s] < 0 || trolleySequence[trolleyOwners[s] % trolleySequence.length] != 1) continue;
                            green = true;
                            for (int t = s - times.safetyTime1; t <= s + times.safetyTime2; t++) colors[Math.floorMod(t, cycle)] = 3;
                        }
                        if (green) bar.addAll(segments(colors, null, true));
                    }
                    result.listBars.add(bar);
                }
                pedestrian++;
            }
            groups.add(result);
        }
    }

    public RTZ32_Distribution_Group getGroup(int groupNumber) {
        for (RTZ32_Distribution_Group group : groups) {
            if (group.groupNumber == groupNumber) return group;
        }
        return null;
    }

    private static int[] sequence(int type, RTZ32_Configuration_Program_Group group) {
        if (type == 20) return PEDESTRIAN;
        if ((type == 30 || type == 40) && (group == null || group.impulses == null || group.impulses.size() != 3)) return TROLLEY;
        return VEHICLE;
    }

    /** For each second of the cycle, the index of the impulse whose colour shows, or -1. */
    private static int[] owners(RTZ32_Configuration_Program_Group group, int cycle) {
        int[] owners = new int[Math.max(cycle, 0)];
        Arrays.fill(owners, -1);
        if (group == null || group.isEmpty() || cycle <= 0) return owners;
        List<Integer> impulses = group.impulses;
        int n = impulses.size();
        for (int k = 0; k < n; k++) {
            int start = Math.floorMod(impulses.get(k), cycle);
            int length = (n == 1) ? cycle : Math.floorMod(impulses.get((k + 1) % n) - start, cycle);
            for (int s = 0; s < length; s++) owners[(start + s) % cycle] = k;
        }
        return owners;
    }

    /** Runs of equal values; with a sequence the values are impulse indexes, otherwise colours. */
    private static List<RTZ32_Distribution_Group_Segment> segments(int[] values, int[] sequence, boolean numbered) {
        List<RTZ32_Distribution_Group_Segment> result = new ArrayList<>();
        for (int s = 0; s < values.length; ) {
            int e = s;
            while (e < values.length && values[e] == values[s]) e++;
            if (values[s] >= 0) {
                RTZ32_Distribution_Group_Segment segment = new RTZ32_Distribution_Group_Segment();
                segment.startTime = s;
                segment.endTime = e;
                if (numbered) {
                    segment.color = values[s];
                    segment.colorOrder = segment.impulseOrder = result.size();
                } else {
                    segment.color = sequence[values[s] % sequence.length];
                    segment.colorOrder = values[s] % sequence.length;
                    segment.impulseOrder = values[s];
                }
                result.add(segment);
            }
            s = e;
        }
        return result;
    }

    private static void hiddens(RTZ32_Configuration_Program_Group group, int cycle, int[] sequence, List<RTZ32_Distribution_Group_Hidden> hiddens) {
        if (group == null || group.isEmpty() || cycle <= 0 || group.impulses.size() < 2) return;
        List<Integer> impulses = group.impulses;
        for (int k = 0; k < impulses.size(); k++) {
            if (Math.floorMod(impulses.get(k) - impulses.get((k + 1) % impulses.size()), cycle) != 0) continue;
            RTZ32_Distribution_Group_Hidden hidden = new RTZ32_Distribution_Group_Hidden();
            hidden.time = Math.floorMod(impulses.get(k), cycle);
            hidden.colorOrder = String.valueOf(k % sequence.length + 1);
            hiddens.add(hidden);
        }
    }
}
