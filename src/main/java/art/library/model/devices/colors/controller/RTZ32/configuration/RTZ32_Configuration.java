/*
 * Models the full controller configuration as one Jackson-mapped object graph whose sub-tables all
 * have fixed sizes. Field initialisers allocate every array, and build fills the arrays of small
 * holder objects. The constructor body then numbers the group and program slots, and each program
 * in turn numbers its own group slots. Code that uses the configuration reaches groups and
 * programs by number through getGroup and getProgram. getGroupType and getNumberValidGroups derive
 * their answers from the type stored in each group, so changing a group's type changes what they
 * return.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The controller's tables in object form. Groups and programs are numbered from 1 and stored at
 * number - 1. A new configuration holds the whole graph, so tables can be decoded into it one at a
 * time.
 */
public class RTZ32_Configuration {
    /**
     * Read by isValid; nothing in this class sets it, so it stays false until a caller assigns it.
     */
    @JsonProperty("Valid") public boolean valid = false;
    @JsonProperty("Description") public String description = null;
    @JsonProperty("Recording timestamp") public long recordingTimestamp = 0;
    @JsonProperty("Firmware version") public int firmwareVersion = 0;
    @JsonProperty("Controller number") public int controllerNumber = 0;
    /**
     * Not derived from the groups array: getNumberValidGroups computes its own count from the
     * types, and nothing here ties the two values together.
     */
    @JsonProperty("Number groups") public int numberGroups = 0;
    /**
     * Allocated with 32 null slots; the constructor body, which runs after these initialisers,
     * puts a numbered group in each.
     */
    @JsonProperty("Groups") public RTZ32_Configuration_Group[] groups = new RTZ32_Configuration_Group[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];
    /**
     * Allocated with 18 null slots, filled by the constructor with programs 1 to 18.
     */
    @JsonProperty("Programs") public RTZ32_Configuration_Program[] programs = new RTZ32_Configuration_Program[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
    @JsonProperty("Startup") public Startup startup = new Startup();
    @JsonProperty("Operation mode") public OperationMode operationMode = new OperationMode();
    /**
     * build fills all 50 slots with Input objects whose six ints start at 0.
     */
    @JsonProperty("Inputs") public Input[] inputs = build(new Input[50], Input::new);
    @JsonProperty("Outputs") public Output[] outputs = build(new Output[16], Output::new);
    @JsonProperty("Emergency transitions") public EmergencyTransition[] emergencyTransitions = build(new EmergencyTransition[9], EmergencyTransition::new);
    @JsonProperty("Structures transitions") public StructureTransition[] structuresTransitions = build(new StructureTransition[6], StructureTransition::new);
    /**
     * Two separate 16-slot arrays, each filled with its own GroupType instances, so editing one
     * never touches the other.
     */
    @JsonProperty("Groups type2") public GroupType[] groupsType2 = build(new GroupType[16], GroupType::new);
    @JsonProperty("Groups type3") public GroupType[] groupsType3 = build(new GroupType[16], GroupType::new);
    @JsonProperty("Spares times actuated") public int sparesTimesActuated = 0;
    @JsonProperty("Week days") public WeekDays weekDays = new WeekDays();
    @JsonProperty("Fixed program") public FixedProgram fixedProgram = new FixedProgram();
    /**
     * 30 special days and, below, 80 timetable entries, all pre-built with zeroed fields.
     */
    @JsonProperty("Special days") public SpecialDay[] specialDays = build(new SpecialDay[30], SpecialDay::new);
    @JsonProperty("Timetables") public Timetable[] timetables = build(new Timetable[80], Timetable::new);
    @JsonProperty("Microregulation") public Microregulation microregulation = new Microregulation();
    @JsonProperty("Trolleys") public Trolleys trolleys = new Trolleys();

    /**
     * For example, groups[0] gets number 1 and groups[31] number 32, and programs[17] is built as
     * program 18, which fills its own 32 program-group slots in turn.
     */
    public RTZ32_Configuration() {
        for (int i = 0; i < groups.length; i++) groups[i] = new RTZ32_Configuration_Group(i + 1);
        for (int i = 0; i < programs.length; i++) programs[i] = new RTZ32_Configuration_Program(i + 1);
    }

    /**
     * Calls the supplier once per slot, so each element is a separate instance, and returns the
     * same array so the call fits in a field initialiser; it is package-private, so the group and
     * program classes here can reuse it.
     */
    static <T> T[] build(T[] array, Supplier<T> supplier) {
        for (int i = 0; i < array.length; i++) array[i] = supplier.get();
        return array;
    }

    public boolean isValid() {
        return valid;
    }

    /** Null outside 1..MAXIMUM_NUMBER_PROGRAMS (program 0 stands for the operation tables). */
    public RTZ32_Configuration_Program getProgram(int number) {
        // With 18 slots, number 1 gives programs[0] and 18 gives programs[17], while 0 and 19 give
        // null; callers must check for null.
        return (number >= 1 && number <= programs.length) ? programs[number - 1] : null;
    }

    /**
     * Same mapping over the 32 group slots: 1 gives groups[0], 32 gives groups[31], and 0 or 33
     * gives null.
     */
    public RTZ32_Configuration_Group getGroup(int number) {
        return (number >= 1 && number <= groups.length) ? groups[number - 1] : null;
    }

    /** The groups of the given type, in group order. */
    public List<RTZ32_Configuration_Group> getGroupType(int type) {
        // Builds a fresh list on each call, empty when no group has that type; null slots, which a
        // deserialised array could carry, are skipped.
        List<RTZ32_Configuration_Group> result = new ArrayList<>();
        for (RTZ32_Configuration_Group group : groups) {
            if (group != null && group.type == type) result.add(group);
        }
        return result;
    }

    /**
     * Groups 1..n are the valid ones, n being the highest group number with a type other than 0,
     * so the slots that count always come first.
     */
    @JsonIgnore
    public int getNumberValidGroups() {
        // Scans downward and stops at the first slot with a nonzero type. If groups 1, 2 and 5
        // have types and groups 3 and 4 have type 0, the result is 5, gaps included; when every
        // type is 0 it returns 0.
        for (int i = groups.length - 1; i >= 0; i--) {
            if (groups[i] != null && groups[i].type != 0) return i + 1;
        }
        return 0;
    }

    /**
     * Like the other nested holders below, its fields are primitives that start at 0 or false, and
     * it has no logic of its own.
     */
    public static class Startup {
        @JsonProperty("Plan") public int plan;
        @JsonProperty("Time flashing") public int timeFlashing;
        @JsonProperty("Time yellow") public int timeYellow;
        @JsonProperty("Time red") public int timeRed;
    }

    public static class OperationMode {
        @JsonProperty("Synchronism type") public int synchronismType;
        @JsonProperty("Synchronism table78") public boolean synchronismTable78;
        @JsonProperty("Synchronism mode") public int synchronismMode;
        @JsonProperty("Master synchronizable") public boolean masterSynchronizable;
        @JsonProperty("Semiactuated mode") public int semiactuatedMode;
        @JsonProperty("Cycle extension synchronism type1") public int cycleExtensionSynchronismType1;
        @JsonProperty("Cycle reduction synchronism type1") public int cycleReductionSynchronismType1;
        @JsonProperty("Inhibition extends synchronism type2") public int inhibitionExtendsSynchronismType2;
        @JsonProperty("Inhibition extends synchronism type3") public int inhibitionExtendsSynchronismType3;
    }

    /**
     * The configuration keeps 50 of these, each holding three type and code pairs.
     */
    public static class Input {
        @JsonProperty("Type1") public int type1;
        @JsonProperty("Code1") public int code1;
        @JsonProperty("Type2") public int type2;
        @JsonProperty("Code2") public int code2;
        @JsonProperty("Type3") public int type3;
        @JsonProperty("Code3") public int code3;
    }

    public static class Output {
        @JsonProperty("Type") public int type;
        @JsonProperty("Code") public int code;
    }

    public static class EmergencyTransition {
        /**
         * Each of the nine emergency transitions starts with exactly three zeroed ints.
         */
        @JsonProperty("Transitions") public int[] transitions = new int[3];
    }

    public static class StructureTransition {
        @JsonProperty("Duration") public int duration;
    }

    public static class GroupType {
        @JsonProperty("Group") public int group;
        @JsonProperty("Type") public int type;
    }

    public static class WeekDays {
        @JsonProperty("Monday") public int monday;
        @JsonProperty("Tuesday") public int tuesday;
        @JsonProperty("Wednesday") public int wednesday;
        @JsonProperty("Thursday") public int thursday;
        @JsonProperty("Friday") public int friday;
        @JsonProperty("Saturday") public int saturday;
        @JsonProperty("Sunday") public int sunday;
    }

    public static class FixedProgram {
        @JsonProperty("Fixed program") public int fixedProgram;
        @JsonProperty("Fixed program day") public int fixedProgramDay;
        @JsonProperty("Fixed table") public int fixedTable;
        @JsonProperty("Fixed table day") public int fixedTableDay;
    }

    /**
     * Day, month and timetable are plain ints with no range check here.
     */
    public static class SpecialDay {
        @JsonProperty("Day") public int day;
        @JsonProperty("Month") public int month;
        @JsonProperty("Timetable") public int timetable;
    }

    public static class Timetable {
        @JsonProperty("Hour") public int hour;
        @JsonProperty("Minute") public int minute;
        @JsonProperty("Time selection") public int timeSelection;
        @JsonProperty("Synchronism type") public int synchronismType;
        @JsonProperty("Operation mode") public int operationMode;
        @JsonProperty("Program") public int program;
    }

    /**
     * Besides the level, priority and congestion ints, holds eight Access entries built up front.
     */
    public static class Microregulation {
        @JsonProperty("Accesses") public Access[] accesses = build(new Access[8], Access::new);
        @JsonProperty("Level F1") public int levelF1;
        @JsonProperty("Level F2") public int levelF2;
        @JsonProperty("Level F3") public int levelF3;
        @JsonProperty("Priority F1") public int priorityF1;
        @JsonProperty("Priority F2") public int priorityF2;
        @JsonProperty("Priority F3") public int priorityF3;
        @JsonProperty("Congestion F1") public int congestionF1;
        @JsonProperty("Congestion F2") public int congestionF2;
        @JsonProperty("Congestion F3") public int congestionF3;
        @JsonProperty("Abort1") public int abort1;
        @JsonProperty("Abort2") public int abort2;
        @JsonProperty("Recover") public int recover;
    }

    public static class Access {
        @JsonProperty("Level A") public int levelA;
        @JsonProperty("Level B") public int levelB;
        @JsonProperty("Level C") public int levelC;
        @JsonProperty("Phase") public int phase;
        @JsonProperty("Delay") public int delay;
    }

    /**
     * Three parallel four-slot arrays, each built with its own instances.
     */
    public static class Trolleys {
        @JsonProperty("Trolleys") public Trolley[] trolleys = build(new Trolley[4], Trolley::new);
        @JsonProperty("Times") public Time[] times = build(new Time[4], Time::new);
        @JsonProperty("Saturations") public Saturation[] saturations = build(new Saturation[4], Saturation::new);
    }

    /**
     * Nested in each of the four Trolleys entries, so a new configuration carries 4 × 4 approach
     * times, 4 × 4 group times and 4 × 6 pedestrians.
     */
    public static class Trolley {
        @JsonProperty("Approach times") public ApproachTime[] approachTimes = build(new ApproachTime[4], ApproachTime::new);
        @JsonProperty("Group times") public GroupTime[] groupTimes = build(new GroupTime[4], GroupTime::new);
        @JsonProperty("Pedestrians") public Pedestrian[] pedestrians = build(new Pedestrian[6], Pedestrian::new);
    }

    public static class ApproachTime {
        @JsonProperty("Announcement time") public int announcementTime;
        @JsonProperty("Approach time position1") public int approachTimePosition1;
        @JsonProperty("Timeout time position1") public int timeoutTimePosition1;
        @JsonProperty("Approach time position2") public int approachTimePosition2;
        @JsonProperty("Timeout time position2") public int timeoutTimePosition2;
        @JsonProperty("Approach time position3") public int approachTimePosition3;
        @JsonProperty("Timeout time position3") public int timeoutTimePosition3;
        @JsonProperty("Approach time position4") public int approachTimePosition4;
        @JsonProperty("Timeout time position4") public int timeoutTimePosition4;
        @JsonProperty("Timeout time traffic light") public int timeoutTimeTrafficLight;
        @JsonProperty("Delay time traffic light") public int delayTimeTrafficLight;
        @JsonProperty("Detection time double") public int detectionTimeDouble;
        @JsonProperty("Cancellation timeout") public int cancellationTimeout;
        @JsonProperty("Delay time detection cancellation") public int delayTimeDetectionCancellation;
    }

    public static class GroupTime {
        @JsonProperty("Pregreen time") public int pregreenTime;
        @JsonProperty("Minimum pass time") public int minimumPassTime;
        @JsonProperty("Minimum pass time degraded") public int minimumPassTimeDegraded;
        @JsonProperty("Minimum pass time degraded contrary") public int minimumPassTimeDegradedContrary;
    }

    public static class Pedestrian {
        @JsonProperty("Minimum green time") public int minimumGreenTime;
        @JsonProperty("Safety time1") public int safetyTime1;
        @JsonProperty("Safety time2") public int safetyTime2;
    }

    public static class Time {
        @JsonProperty("Tolerance time") public int toleranceTime;
        @JsonProperty("Inhibition time") public int inhibitionTime;
    }

    /**
     * Its four arrays start as 4, 4, 3 and 3 zeroed ints.
     */
    public static class Saturation {
        @JsonProperty("Detectors") public int[] detectors = new int[4];
        @JsonProperty("Presence times") public int[] presenceTimes = new int[4];
        @JsonProperty("Groups closing") public int[] groupsClosing = new int[3];
        @JsonProperty("Groups opening") public int[] groupsOpening = new int[3];
    }
}
