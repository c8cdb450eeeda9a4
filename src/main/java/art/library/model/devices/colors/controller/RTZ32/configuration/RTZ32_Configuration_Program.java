/*
 * Holds one program's timing data: cycle, offset, per-group impulse lists, eight variable phases
 * and the trolley sub-tables, all mapped to JSON by Jackson. The numbered constructor, used for
 * each of the configuration's 18 slots, also fills the 32 program-group slots with groups 1 to 32.
 * The no-argument constructor leaves those slots null, which is why isEmpty and getGroup skip
 * nulls. isEmpty looks only at the cycle and the impulse lists, and getGroup finds a group by the
 * number it holds rather than by its slot.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Configuration_Program {
    @JsonProperty("Number") public int number = 0;
    @JsonProperty("Description") public String description = null;
    @JsonProperty("Recording timestamp") public long recordingTimestamp = 0;
    @JsonProperty("Cycle") public int cycle = 0;
    @JsonProperty("Offset") public int offset = 0;
    /**
     * Allocated with 32 null slots; only the numbered constructor fills them.
     */
    @JsonProperty("Groups") public RTZ32_Configuration_Program_Group[] groups = new RTZ32_Configuration_Program_Group[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];
    /**
     * Eight phases are built up front, and getVariablePhase reads them by 1-based number.
     */
    @JsonProperty("Variable phases") public RTZ32_Configuration_Program_VariablePhase[] variablePhases = RTZ32_Configuration.build(new RTZ32_Configuration_Program_VariablePhase[8], RTZ32_Configuration_Program_VariablePhase::new);
    @JsonProperty("Type groups table") public int typeGroupsTable;
    @JsonProperty("Structure") public int structure;
    @JsonProperty("Subtable approaching times TW") public int subtableApproachingTimesTW;
    @JsonProperty("Subtable tolerance times TW") public int subtableToleranceTimesTW;
    @JsonProperty("Subtable group transitions") public int subtableGroupTransitions;
    @JsonProperty("Vehicle demands") public VehicleDemands vehicleDemands = new VehicleDemands();
    @JsonProperty("Pedestian demands") public PedestrianDemands pedestianDemands = new PedestrianDemands();
    @JsonProperty("Spare times") public SpareTimes spareTimes = new SpareTimes();
    @JsonProperty("Increments") public Increments increments = new Increments();
    @JsonProperty("Trolley") public Trolley trolley = new Trolley();

    /**
     * Leaves number at 0 and every entry of groups null.
     */
    public RTZ32_Configuration_Program() {
    }

    public RTZ32_Configuration_Program(int number) {
        this.number = number;
        // Slot i holds group i + 1, so groups[3] is group 4, and each starts with an empty impulse
        // list.
        for (int i = 0; i < groups.length; i++) groups[i] = new RTZ32_Configuration_Program_Group(i + 1);
    }

    /** A program without cycle and without impulses. */
    @JsonIgnore
    public boolean isEmpty() {
        // A nonzero cycle alone makes the program non-empty. Otherwise it is empty only when every
        // non-null group has a null or empty impulse list, so cycle 0 with group 4 holding [0, 40]
        // gives false. Variable phases and trolley data are not consulted.
        if (cycle != 0) return false;
        for (RTZ32_Configuration_Program_Group group : groups) {
            if (group != null && !group.isEmpty()) return false;
        }
        return true;
    }

    /** phaseNumber is 1-based; null outside the array. */
    public RTZ32_Configuration_Program_VariablePhase getVariablePhase(int phaseNumber) {
        // Number 1 gives variablePhases[0] and 8 gives variablePhases[7]; 0 and 9 give null.
        return (phaseNumber >= 1 && phaseNumber <= variablePhases.length) ? variablePhases[phaseNumber - 1] : null;
    }

    /** The slot holding the impulses of the given group number, or null. */
    public RTZ32_Configuration_Program_Group getGroup(int groupNumber) {
        // Matches on the group field, not the slot, so it still finds a group if a deserialised
        // array is in another order; the first match wins, and null comes back when nothing
        // matches.
        for (RTZ32_Configuration_Program_Group group : groups) {
            if (group != null && group.group == groupNumber) return group;
        }
        return null;
    }

    public static class VehicleDemands {
        @JsonProperty("Demands1") public int demands1;
        @JsonProperty("Demands2") public int demands2;
    }

    public static class PedestrianDemands {
        @JsonProperty("Demands1") public int demands1;
        @JsonProperty("Demands2") public int demands2;
        @JsonProperty("Demands3") public int demands3;
    }

    public static class SpareTimes {
        @JsonProperty("Phases") public int phases;
    }

    public static class Increments {
        @JsonProperty("Increment1") public int increment1;
        @JsonProperty("Increment2") public int increment2;
        @JsonProperty("Increment3") public int increment3;
        @JsonProperty("Increment4") public int increment4;
        @JsonProperty("Increment5") public int increment5;
        @JsonProperty("Increment6") public int increment6;
    }

    /**
     * Fixed sizes: 3 retractables, 4 each of cancellations, master correlations, slave
     * correlations and saturations, 8 Time1 entries and a single Time2.
     */
    public static class Trolley {
        @JsonProperty("Retractables") public RTZ32_Configuration_Program_Trolley_Retractable[] retractables = RTZ32_Configuration.build(new RTZ32_Configuration_Program_Trolley_Retractable[3], RTZ32_Configuration_Program_Trolley_Retractable::new);
        @JsonProperty("Cancellations") public RTZ32_Configuration_Program_Trolley_Cancellation[] cancellations = RTZ32_Configuration.build(new RTZ32_Configuration_Program_Trolley_Cancellation[4], RTZ32_Configuration_Program_Trolley_Cancellation::new);
        @JsonProperty("Correlations master") public RTZ32_Configuration_Program_Trolley_Correlation_Master[] correlationsMaster = RTZ32_Configuration.build(new RTZ32_Configuration_Program_Trolley_Correlation_Master[4], RTZ32_Configuration_Program_Trolley_Correlation_Master::new);
        @JsonProperty("Correlations slave") public RTZ32_Configuration_Program_Trolley_Correlation_Slave[] correlationsSlave = RTZ32_Configuration.build(new RTZ32_Configuration_Program_Trolley_Correlation_Slave[4], RTZ32_Configuration_Program_Trolley_Correlation_Slave::new);
        @JsonProperty("Saturations") public RTZ32_Configuration_Program_Trolley_Saturation[] saturations = RTZ32_Configuration.build(new RTZ32_Configuration_Program_Trolley_Saturation[4], RTZ32_Configuration_Program_Trolley_Saturation::new);
        @JsonProperty("Times1") public Time1[] times1 = RTZ32_Configuration.build(new Time1[8], Time1::new);
        @JsonProperty("Times2") public Time2 times2 = new Time2();
    }

    public static class Time1 {
        @JsonProperty("Type") public int type;
        @JsonProperty("Maximum wait time") public int maximumWaitTime;
    }

    public static class Time2 {
        @JsonProperty("Synchronization direction") public int synchronizationDirection;
        @JsonProperty("Synchronization maximum adjust time") public int synchronizationMaximumAdjustTime;
        @JsonProperty("Synchronization type") public int synchronizationType;
    }
}
