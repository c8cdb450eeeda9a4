/*
 * Checks one controller program configuration and returns an RTZ32_Validation_Result whose errors
 * and warnings lists hold localized, human-readable messages built through Shared.getMessage.
 * validate looks at the program named in the program information. It checks impulses against
 * variable phases, phase and correlation counts (by controller mode), missing timeouts, limits per
 * group type, minimum green times from a computed distribution, and positions against the cycle
 * length. eprom compares that configuration with the one held by the controller, then checks
 * red-lamp flags and overlapping colors between incompatible groups, reporting its findings under
 * table headers. Both entry points are static and keep no state, and they hand interval and
 * counting work to the private helpers below. All helpers except getGreensTimes catch their own
 * exceptions and return false or a partial count instead of failing the validation.
 */
package art.servers.rtzserver.utils;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Cancellation;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Correlation_Master;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Correlation_Slave;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Retractable;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Saturation;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_VariablePhase;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution_Group;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution_Group_Segment;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Validation_Result;
import art.servers.Shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields; each call builds and returns its own result object.
 */
public class VALIDATION {

    /**
     * Runs every check in a fixed order and appends to one result, so message order follows the
     * sections below, and nothing stops at the first problem. An empty description, too many
     * groups of types 20, 30 or 40, and phase, point or saturation values outside the cycle go to
     * errors. Everything else goes to warnings, including impulses outside the cycle. Exceptions
     * thrown while reading the configuration are not caught here and reach the caller.
     */
    public static RTZ32_Validation_Result validate(RTZ32_Controller controller, RTZ32_Information_Program program_information, String language) throws Exception {
        // Variables
        RTZ32_Validation_Result result = new RTZ32_Validation_Result();
        // Initialize
        RTZ32_Configuration configuration = program_information.configuration.rtz32;
        // The program is looked up by the number in program_information, and the distribution
        // built further down uses the same number, so both views describe the same program.
        RTZ32_Configuration_Program program = configuration.getProgram(program_information.program);
        // Check Description
        if (program_information.description == null || program_information.description.length() == 0) {
            // Add
            result.errors.add(Shared.getMessage(language, "Description field cannot be empty"));
        }
        // GROUPS - Impulses Inside Variable Phases
        for (RTZ32_Configuration_Program_Group group : program.groups) {
            // Check
            if (group == null || group.isEmpty() || group.group <= 0) continue;
            // Check Group Type
            int type = configuration.getGroup(group.group).getType();
            // Only groups of type 30 or 40 are left out of the impulse-inside-variable-phase
            // check; every other type, including 20, is checked.
            if (type == 30 || type == 40) continue;
            // One warning is produced per matching impulse and phase pair, so an impulse lying
            // inside two overlapping phases yields two warnings. A phase covers the half-open
            // range [startTime, endTime): with a phase [10, 20], impulses 10 and 19 warn while 20
            // does not, and 20 is exactly the end-time case that check_end_phase looks for.
            for (Integer impulse : group.impulses) {
                for (RTZ32_Configuration_Program_VariablePhase variable : program.variablePhases) {
                    // Check
                    if (variable == null || impulse < variable.startTime || impulse >= variable.endTime) continue;
                    // Impulse Inside Variable Phase
                    if (variable.isEmpty()) continue;
                    // Message
                    String message = "";
                    // Lines are joined with "\r\n", and "&#8594;" is the HTML entity for a right
                    // arrow, so these messages show the arrow only where they are displayed as
                    // HTML.
                    message += Shared.getMessage(language, "Impulse detected inside variable phase") + "\r\n";
                    message += Shared.getMessage(language, "Group number") + " " + group.group + "\r\n";
                    message += Shared.getMessage(language, "Variable phase") + " [ " + variable.startTime + " &#8594; " + variable.endTime + " ]\r\n";
                    message += Shared.getMessage(language, "Impulse time") + " " + impulse;
                    // Add Warning
                    result.warnings.add(message);
                }
            }
        }
        // VARIABLE PHASES - Changes at End Phase
        for (RTZ32_Configuration_Program_VariablePhase variable : program.variablePhases) {
            // Check
            if (variable == null || variable.isEmpty() || check_end_phase(program, variable)) continue;
            // Message
            String message = Shared.getMessage(language, "No group changes at the end of the variable phase") + " [ " + variable.startTime + " &#8594; " + variable.endTime + " ]";
            // Add Warning
            result.warnings.add(message);
        }
        // VARIABLE PHASES - Check Maximum & Minimum Range
        int totalVariablePhases = getNumberVariablePhases(program);
        // Check Range - Minimum
        if (totalVariablePhases < 2) {
            // Message
            String message = Shared.getMessage(language, "The number or variable phases is less than 2");
            // Add Warning
            result.warnings.add(message);
        }
        // Check Range - Maximum
        if (totalVariablePhases > 8) {
            // Message
            String message = Shared.getMessage(language, "The number or variable phases is greater than 8");
            // Add Warning
            result.warnings.add(message);
        }
        // VARIABLE PHASE - Overlap with Retractable
        for (RTZ32_Configuration_Program_Trolley_Retractable retractable : program.trolley.retractables) {
            // Every retractable is tested against every variable phase, so one retractable can
            // produce several warnings. Ranges that only touch do not warn: variable [10, 20]
            // against retractable [15, 30] warns because 20 > 15 and 10 < 30, while variable [20,
            // 30] against retractable [10, 20] does not, since neither 20 < 20 nor 30 > 10 with 20
            // < 20 holds.
            for (RTZ32_Configuration_Program_VariablePhase variable : program.variablePhases) {
                // Check
                if (retractable == null || variable == null) continue;
                // Empty
                if (retractable.isEmpty() || variable.isEmpty()) continue;
                // Variable Phase overlap with Retractable
                if (variable.startTime >= retractable.startTime && variable.startTime < retractable.endTime
                        || variable.endTime > retractable.startTime && variable.startTime < retractable.endTime) {
                    // Message
                    String message = "";
                    message += Shared.getMessage(language, "Variable phase overlaps retractable phase") + "\r\n";
                    message += Shared.getMessage(language, "Variable phase") + " [ " + variable.startTime + " &#8594; " + variable.endTime + " ]\r\n";
                    message += Shared.getMessage(language, "Retractable phase") + " [ " + retractable.startTime + " &#8594; " + retractable.endTime + " ]";
                    // Add Warning
                    result.warnings.add(message);
                }
            }
        }
        // CORRELATIONS MASTER - Check Maximum & Minimum Range
        if (controller.getDeviceInformation().mode == 3) {
            // Check Range - Minimum
            if (getNumberCorrelationsMaster(program) < 1) {
                // Message
                String message = Shared.getMessage(language, "The number of masters correlations is less than 1");
                // Add Warning
                result.warnings.add(message);
            }
            // Check Range - Maximum
            if (getNumberCorrelationsMaster(program) > 4) {
                // Message
                String message = Shared.getMessage(language, "The number of masters correlations is greater than 4");
                // Add Warning
                result.warnings.add(message);
            }
        }
        // CORRELATIONS SLAVE - Check Maximum & Minimum Range
        if (controller.getDeviceInformation().mode == 4) {
            // Check Range - Minimum
            if (getNumberCorrelationsSlave(program) < 1) {
                // Message
                String message = Shared.getMessage(language, "The number of slaves correlations is less than 1");
                // Add Warning
                result.warnings.add(message);
            }
            // Check Range - Maximum
            if (getNumberCorrelationsSlave(program) > 4) {
                // Message
                String message = Shared.getMessage(language, "The number of slaves correlations is greater than 4");
                // Add Warning
                result.warnings.add(message);
            }
        }
        // CORRELATIONS MASTER & SLAVE - Check Maximum & Minimum Range
        if (controller.getDeviceInformation().mode == 5) {
            // Variables
            int masters = getNumberCorrelationsMaster(program);
            // Modes 5 and 6 each require between 1 and 4 non-empty masters and between 1 and 4
            // non-empty slaves, and every limit is tested on its own, so 0 masters with 5 slaves
            // gives two warnings. Modes 3 and 4 above check only the master or only the slave
            // count, and any other mode skips correlation counts entirely.
            int slaves = getNumberCorrelationsSlave(program);
            // Check Range - Minimum
            if (masters < 1) {
                result.warnings.add(Shared.getMessage(language, "A minimum of 1 correlation master is required"));
            }
            if (slaves < 1) {
                result.warnings.add(Shared.getMessage(language, "A minimum of 1 correlation slave is required"));
            }
            // Check Range - Maximum
            if (masters > 4) {
                result.warnings.add(Shared.getMessage(language, "A maximum of 4 correlation master are allowed"));
            }
            if (slaves > 4) {
                result.warnings.add(Shared.getMessage(language, "A minimum of 4 correlation slave are allowed"));
            }
        }
        // CORRELATIONS MASTER & SLAVE - Check Maximum & Minimum Range
        if (controller.getDeviceInformation().mode == 6) {
            // Variables
            int masters = getNumberCorrelationsMaster(program);
            // Same checks as the mode 5 block; a change to the limits has to be made in both
            // blocks to keep the modes consistent.
            int slaves = getNumberCorrelationsSlave(program);
            // Check Range - Minimum
            if (masters < 1) {
                result.warnings.add(Shared.getMessage(language, "A minimum of 1 correlation master is required"));
            }
            if (slaves < 1) {
                result.warnings.add(Shared.getMessage(language, "A minimum of 1 correlation slave is required"));
            }
            // Check Range - Maximum
            if (masters > 4) {
                result.warnings.add(Shared.getMessage(language, "A maximum of 4 correlation master are allowed"));
            }
            if (slaves > 4) {
                result.warnings.add(Shared.getMessage(language, "A minimum of 4 correlation slave are allowed"));
            }
        }
        // TIME OUTS
        for (RTZ32_Configuration_Program_Trolley_Correlation_Slave correlation : program.trolley.correlationsSlave) {
            // Check
            if (correlation == null || correlation.isEmpty() || correlation.timeout != 0) continue;
            // Message
            String message = "";
            // Only non-empty slave correlations whose timeout is exactly 0 reach here, so the
            // printed timeout is always 0 and the time identifies which correlation lacks one.
            message += Shared.getMessage(language, "Timeout for slave correlation not set") + " [ " + correlation.time + ", " + correlation.timeout + " ]";
            // Add Warning
            result.warnings.add(message);
        }
        // Cancellation points get the same zero-timeout check as slave correlations, one warning
        // per point.
        for (RTZ32_Configuration_Program_Trolley_Cancellation cancellation : program.trolley.cancellations) {
            // Check
            if (cancellation == null || cancellation.isEmpty() || cancellation.timeout != 0) continue;
            // Message
            String message = "";
            message += Shared.getMessage(language, "Timeout for cancelation point not set") + " [ " + cancellation.time + ", " + cancellation.timeout + " ]";
            // Add Warning
            result.warnings.add(message);
        }
        // SLAVE CORRELATION TIME NOT MATCHING END PHASE
        for (RTZ32_Configuration_Program_Trolley_Correlation_Slave correlation : program.trolley.correlationsSlave) {
            // Check
            if (correlation == null || correlation.isEmpty()) continue;
            // Check
            if (existsVariablePhaseWithEndTime(program, correlation.time)) continue;
            // Message
            String message = Shared.getMessage(language, "Slave correlation time does not match with the end of any phase") + " [ " + correlation.time + " ]";
            // Add Warning
            result.warnings.add(message);
        }
        // PEDESTRIANS - Check Maximum Range
        if (configuration.getGroupType(20).size() > 6) {
            // Message
            String message = Shared.getMessage(language, "The maximum number of pedestrians groups (trolley) is 6");
            // Add Error
            result.errors.add(message);
        }
        // TROLLEYS (type 30) - Check Maximum Range
        if (configuration.getGroupType(30).size() > 4) {
            // Message
            String message = Shared.getMessage(language, "The maximum number of trolley groups is 4");
            // Add Error
            result.errors.add(message);
        }
        // TROLLEYS (type 40) - Check Maximum Range
        if (configuration.getGroupType(40).size() > 4) {
            // Message
            String message = Shared.getMessage(language, "The maximum number of trolley groups is 4");
            // Add Error
            result.errors.add(message);
        }
        // PEDESTRIANS - Minimum Green Time
        // Distribution Class
        RTZ32_Distribution distribution = new RTZ32_Distribution(program_information.configuration.rtz32, program_information.program);
        // Minimum Green Time
        int pedestrianPosition = 0;
        // Walks the distribution's groups in order, with pedestrianPosition as the index of the
        // current type-20 group among those seen so far. It advances only after a type-20 group's
        // bars are checked, so the first type-20 group uses index 0, the second index 1, and so
        // on. Each non-empty bar index j selects configuration.trolleys.trolleys[j]. The
        // configuration must therefore hold an entry for every such bar, and each entry a
        // pedestrian entry for every type-20 group; otherwise array indexing throws out of
        // validate.
        for (int i = 0; i < distribution.groups.size(); i++) {
            // Variables
            RTZ32_Distribution_Group group = distribution.groups.get(i);
            // Check Pedestrians
            if (program_information.configuration.rtz32.getGroup(group.groupNumber).getType() != 20) continue;
            // Array of All Greens
            for (int j = 0; j < group.listBars.size(); j++) {
                // Variables
                ArrayList<RTZ32_Distribution_Group_Segment> segments = group.listBars.get(j);
                // Check Segments
                if (segments.size() <= 0) continue;
                // Variables
                int minimumGreenTime = configuration.trolleys.trolleys[j].pedestrians[pedestrianPosition].minimumGreenTime;
                // Check All Greens Times
                for (Integer time : getGreensTimes(segments)) {
                    // Check Minimum Time Green
                    if (time < minimumGreenTime) {
                        // Message
                        String message = "";
                        // Each green slot shorter than that trolley's minimum gives its own
                        // warning: with a minimum of 7, slots [7, 10] from getGreensTimes report
                        // nothing, while [5, 10] reports the 5. Pedestrian and trolley orders are
                        // printed one-based from the zero-based indices.
                        message += Shared.getMessage(language, "Pedestrian group (trolley) with green times less than minimim green time configured") + "\r\n";
                        message += Shared.getMessage(language, "Group number") + " " + group.groupNumber + "\r\n";
                        message += Shared.getMessage(language, "Pedestrian order") + " " + (pedestrianPosition + 1) + "\r\n";
                        message += Shared.getMessage(language, "Trolley order") + " " + (j + 1) + "\r\n";
                        message += Shared.getMessage(language, "Minimum green time") + " " + minimumGreenTime + "\r\n";
                        message += Shared.getMessage(language, "Green time") + " " + time;
                        // Add Warning
                        result.warnings.add(message);
                    }
                }
            }
            // Add Pedestrian Position
            pedestrianPosition++;
        }

        // VARIABLE PHASES - Out of Bounds
        for (RTZ32_Configuration_Program_VariablePhase variable : program.variablePhases) {
            // Check
            if (variable == null || variable.isEmpty()) continue;
            // Check
            if (variable.startTime >= program.cycle || variable.endTime > program.cycle || variable.startTime < 0 || variable.endTime < 1) {
                // Message
                String message = Shared.getMessage(language, "Variable phase out of bounds") + " [" + variable.startTime + " &#8594; " + variable.endTime + " ]";
                // Add Error
                result.errors.add(message);
            }
        }
        // RETRACTABLE PHASES - Out of Bounds
        for (RTZ32_Configuration_Program_Trolley_Retractable retractable : program.trolley.retractables) {
            // Check
            if (retractable == null || retractable.isEmpty()) continue;
            // Check
            if (retractable.startTime >= program.cycle || retractable.endTime > program.cycle || retractable.startTime < 0 || retractable.endTime < 1) {
                // Message
                String message = Shared.getMessage(language, "Retractable phase out of bounds") + " : [ " + retractable.startTime + " &#8594; " + retractable.endTime + " ]";
                // Add Error
                result.errors.add(message);
            }
        }
        // CANCELATION POINTS - Out of Bounds
        for (RTZ32_Configuration_Program_Trolley_Cancellation cancellation : program.trolley.cancellations) {
            // Check
            if (cancellation == null || cancellation.isEmpty()) continue;
            // Check
            if (cancellation.time > program.cycle || cancellation.time < 0) {
                // Message
                String message = Shared.getMessage(language, "Cancellation point out of bounds") + " [ " + cancellation.time + " ]";
                // Add Error
                result.errors.add(message);
            }
        }
        // CORRELATION MASTERS - Out of Bounds
        for (RTZ32_Configuration_Program_Trolley_Correlation_Master correlation : program.trolley.correlationsMaster) {
            // Check
            if (correlation == null || correlation.isEmpty()) continue;
            // Check
            if (correlation.time > program.cycle || correlation.time < 0) {
                // Message
                String message = Shared.getMessage(language, "Correlation master out of bounds") + " [ " + correlation.time + " ]";
                // Add Error
                result.errors.add(message);
            }
        }
        // CORRELATION SLAVES - Out of Bounds
        for (RTZ32_Configuration_Program_Trolley_Correlation_Slave correlation : program.trolley.correlationsSlave) {
            // Check
            if (correlation == null || correlation.isEmpty()) continue;
            // Check
            if (correlation.time > program.cycle || correlation.time < 0) {
                // Message
                String message = Shared.getMessage(language, "Correlation slave out of bounds") + " [ " + correlation.time + " ]";
                // Add Error
                result.errors.add(message);
            }
        }
        // SATURATION - Out of Bounds
        for (RTZ32_Configuration_Program_Trolley_Saturation saturation : program.trolley.saturations) {
            // Check
            if (saturation == null || saturation.isEmpty()) continue;
            // Check
            if (saturation.startTime >= program.cycle || saturation.endTime > program.cycle || saturation.startTime < 0 || saturation.endTime < 1) {
                // Message
                String message = Shared.getMessage(language, "Saturation out of bounds") + " [ " + saturation.startTime + " &#8594; " + saturation.endTime + " ]";
                // Add Error
                result.errors.add(message);
            }
        }
        // GROUP IMPULSES - Out of Bounds
        for (RTZ32_Configuration_Program_Group group : program.groups) {
            // Impulses accept any value from 0 to the cycle inclusive and only produce warnings.
            // The range checks above are errors: starts must lie in [0, cycle) and ends in [1,
            // cycle], and cancellation and correlation points in [0, cycle]. With a cycle of 90,
            // an impulse or cancellation at 90 passes and a variable phase [85, 90] passes, but a
            // phase starting at 90 or ending at 91 is an error.
            for (Integer impulse : group.impulses) {
                // Check
                if (impulse > program.cycle || impulse < 0) {
                    // Message
                    String message = "";
                    message += Shared.getMessage(language, "Impulse time out of bounds") + "\r\n";
                    message += Shared.getMessage(language, "Group number") + " " + group.group + "\r\n";
                    message += Shared.getMessage(language, "Impulse time") + " " + impulse;
                    // Add Warning
                    result.warnings.add(message);
                }
            }
        }

        // Return
        return result;
    }

    /**
     * Compares the program's configuration from program_information (configuration1) with the
     * controller's device configuration (configuration2), and checks configuration1's groups for
     * red-lamp flags and incompatible overlaps. Every finding is a warning; errors stays empty.
     * Findings are collected per table, then emitted as at most one warning per table (two for
     * table 93), each a header line followed by its list, in the order 91, 92, 93, 95.
     */
    public static RTZ32_Validation_Result eprom(RTZ32_Controller controller, RTZ32_Information_Program program_information, String language) throws Exception {
        // Variables
        RTZ32_Validation_Result result = new RTZ32_Validation_Result();
        // Initialize
        RTZ32_Configuration configuration1 = program_information.configuration.rtz32;
        // Only controllerNumber and group counts are read from this configuration; all group and
        // timing checks below use configuration1.
        RTZ32_Configuration configuration2 = controller.getDeviceConfiguration().rtz32;
        // program1 supplies both the group list walked below and the program number from which the
        // distribution is built.
        RTZ32_Configuration_Program program1 = configuration1.getProgram(program_information.program);
        configuration2.getProgram(program_information.program);
        // Variables
        String header91 = Shared.getMessage(language, "Table") + " 91:\r\n";
        String header92 = Shared.getMessage(language, "Table") + " 92:\r\n";
        String header93 = Shared.getMessage(language, "Table") + " 93:\r\n";
        String header95 = Shared.getMessage(language, "Table") + " 95:\r\n";
        // Each table 95 line ends with \r\n as it is added, so they are later concatenated with no
        // extra separator.
        List<String> lwarningsTabla95 = new ArrayList<>();
        // Table 95
        if (configuration1.controllerNumber != configuration2.controllerNumber) lwarningsTabla95.add(Shared.getMessage(language, "Controller number does not match") + "\r\n"); //Error
        // The program configuration's valid-group count is first compared with the controller's
        // numberGroups and, only if those agree, with the controller's own valid-group count, so
        // at most one group-count line is added even when both differ.
        if (configuration1.getNumberValidGroups() != configuration2.numberGroups) lwarningsTabla95.add(Shared.getMessage(language, "Number of groups does not match") + "\r\n"); //Error
        else if (configuration1.getNumberValidGroups() != configuration2.getNumberValidGroups()) lwarningsTabla95.add(Shared.getMessage(language, "Number of groups does not match") + "\r\n"); //Error
        // Distribution Class
        RTZ32_Distribution distribution = new RTZ32_Distribution(configuration1, program1.number);
        // Table 93
        List<Integer> lgroupsRedError = new ArrayList<Integer>();
        // Groups of the types listed below must not have redLampFlashing, and those that do go to
        // lgroupsNoRedError; groups of every other type must have it, and those without it go to
        // lgroupsRedError.
        List<Integer> lgroupsNoRedError = new ArrayList<Integer>();

        // Table 91
        List<String> lgroupsTable91Error = new ArrayList<String>();
        // Table 92
        List<String> lgroupsTable92Error = new ArrayList<String>();
        // Through all groups
        for (RTZ32_Configuration_Program_Group group: program1.groups) {
            // Check
            if (group == null || group.isEmpty() || group.group <= 0) continue;
            // Initialize
            RTZ32_Configuration_Group groupCfg = configuration1.getGroup(group.group);
            // Check Group Type
            int type = groupCfg.getType();
            // Table 93: red lamp flashing against group type
            if (type == 0 || type == 7 || type == 10 || type == 24 || type == 25 || type == 35 || type == 36 || type == 44 || type == 45) {
                // Check red
                if (groupCfg.redLampFlashing) lgroupsNoRedError.add(group.group);
            }
            else {
                // Check red
                if (!groupCfg.redLampFlashing) lgroupsRedError.add(group.group);
            }

            // Through all incompatibilities
            for (int i = 0; i < groupCfg.incompatibilities.length; i++) {
                // Check
                if (!groupCfg.incompatibilities[i]) continue;
                // Variables
                RTZ32_Distribution_Group groupDistribution = distribution.getGroup(group.group);
                // incompatibilities is indexed from 0 while group numbers start at 1, so entry i
                // names group i + 1; for group 3 with entry 4 set, the pair is group 3 against
                // group 5.
                RTZ32_Distribution_Group groupDistributionIncompatible = distribution.getGroup(i + 1);
                // Table 91: No puede haber una incompatibilidad vs un verde (Clase distribución)
                if (exist_incompatibility_green_warning(groupDistribution, groupDistributionIncompatible)) {
                    // A pair is recorded as "group-other", e.g. "3-5"; if the configuration flags
                    // the incompatibility in both groups and the overlap is found, the reverse
                    // "5-3" is recorded as well.
                    lgroupsTable91Error.add(group.group + "-" + (i + 1));
                }
                // Table 92
                if (exist_incompatibility_green_yellow_warning(groupDistribution, groupDistributionIncompatible)) {
                    // Initialize
                    RTZ32_Configuration_Group groupCfgIncompatibility = configuration1.getGroup(i + 1);
                    // Check
                    if (groupCfg.incompatibilityNoRed || groupCfgIncompatibility.incompatibilityNoRed) {
                        // An overlap found by the table 92 test is reported only when at least one
                        // of the two groups has incompatibilityNoRed set; otherwise it is dropped.
                        lgroupsTable92Error.add(group.group + "-" + (i + 1));
                    }
                }
            }
        }

        // Entries are joined with ", " and no trailing separator: pairs 3-5 and 4-6 give "3-5,
        // 4-6" after the header and label lines.
        if (lgroupsTable91Error.size() > 0) { //si hay algun error en la tabla 91.
            String message = header91;
            message += Shared.getMessage(language, "Incompatibility with greens in table 91") + ", "+Shared.getMessage(language, "Groups") + " : \r\n";
            for (int i = 0; i < lgroupsTable91Error.size(); i++) {
                message += lgroupsTable91Error.get(i);
                // Check
                if (i < lgroupsTable91Error.size() - 1) {
                    message += ", ";
                }
            }
            // Add Warning
            result.warnings.add(message);
        }
        if (lgroupsTable92Error.size() > 0) { //si hay algun error en la tabla 92.
            String message = header92;
            message += Shared.getMessage(language, "Incompatibility with greens and yellows in table 92") + ", "+Shared.getMessage(language, "Groups") + " : \r\n";
            for (int i = 0; i < lgroupsTable92Error.size(); i++) {
                message += lgroupsTable92Error.get(i);
                // Check
                if (i < lgroupsTable92Error.size() - 1) {
                    message += ", ";
                }
            }
            // Add Warning
            result.warnings.add(message);
        }
        // Both table 93 warnings start with the same header, so table 93 can appear twice in the
        // result, once for each list.
        if (lgroupsRedError.size() > 0) { //si hay algun error en la tabla 93.
            String message = header93;
            message += Shared.getMessage(language, "Have a 0 in table 93 and have red impulse") + ", "+Shared.getMessage(language, "Groups") + " : \r\n";
            for (int i = 0; i < lgroupsRedError.size(); i++) {
                message += lgroupsRedError.get(i);
                // Check
                if (i < lgroupsRedError.size() - 1) {
                    message += ", ";
                }
            }
            // Add Warning
            result.warnings.add(message);
        }

        if (lgroupsNoRedError.size() > 0) { //si hay algun error en la tabla 93.
            String message = header93;
            message += Shared.getMessage(language, "Have a 1 in table 93 and have not red impulse") + ", "+Shared.getMessage(language, "Groups") + " : \r\n";
            for (int i = 0; i < lgroupsNoRedError.size(); i++) {
                message += lgroupsNoRedError.get(i);
                // Check
                if (i < lgroupsNoRedError.size() - 1) {
                    message += ", ";
                }
            }
            // Add Warning
            result.warnings.add(message);
        }
        // Unlike the other tables, no label line is added; the header is followed directly by the
        // collected table 95 lines.
        if (lwarningsTabla95.size() > 0) { //si hay algun error en la tabla 95.
            String message = header95;
            for (int i = 0; i < lwarningsTabla95.size(); i++) {
                message += lwarningsTabla95.get(i);
            }
            // Add Warning
            result.warnings.add(message);
        }
        return result;
    }

    /**
     * Reports whether any segment of the first group overlaps any segment of the second with both
     * of color 1. Overlap uses closed ranges: either segment's start must lie within the other's
     * [startTime, endTime], so segments [0, 10] and [10, 20] count as overlapping because they
     * share time 10. A pair that passes the first range test is not tested again by the second. If
     * either argument is null, the NullPointerException is caught, its stack trace printed and
     * false returned, so the pair is not reported.
     */
    private static boolean exist_incompatibility_green_warning(RTZ32_Distribution_Group groupDistribution, RTZ32_Distribution_Group groupDistributionIncompatible) {
        try {
            // Through All Segments
            for (RTZ32_Distribution_Group_Segment segment1 : groupDistribution.segments) {
                for (RTZ32_Distribution_Group_Segment segment2 : groupDistributionIncompatible.segments) {
                    // Check if segment2 starts inside segment1
                    if (segment1.startTime <= segment2.startTime && segment2.startTime <= segment1.endTime) {
                        // Check same color
                        if (segment1.color == segment2.color) {
                            // Check green
                            if (segment1.color == 1) {
                                return true;
                            }
                        }
                    }
                    // Check if segment1 starts inside segment2
                    else if (segment2.startTime <= segment1.startTime && segment1.startTime <= segment2.endTime) {
                        // Check same color
                        if (segment1.color == segment2.color) {
                            // Check green
                            if (segment1.color == 1) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same closed-range overlap test but looks for the unordered color pairs {1, 2}, {2,
     * 4} and {1, 14}; two segments of equal color never match here. Segments [0, 10] of color 2
     * and [5, 15] of color 1 return true. Any exception, including one from a null argument,
     * prints a stack trace and gives false.
     */
    private static boolean exist_incompatibility_green_yellow_warning(RTZ32_Distribution_Group groupDistribution, RTZ32_Distribution_Group groupDistributionIncompatible) {
        try {
            // Through All Segments
            for (RTZ32_Distribution_Group_Segment segment1 : groupDistribution.segments) {
                for (RTZ32_Distribution_Group_Segment segment2 : groupDistributionIncompatible.segments) {
                    // Check if segment2 starts inside segment1
                    if (segment1.startTime <= segment2.startTime && segment2.startTime <= segment1.endTime) {
                        // Check green + yellow
                        if (segment1.color == 2 && segment2.color == 1 ||
                                segment1.color == 1 && segment2.color == 2 ||
                                segment1.color == 2 && segment2.color == 4 ||
                                segment1.color == 4 && segment2.color == 2 ||
                                segment1.color == 1 && segment2.color == 14 ||
                                segment1.color == 14 && segment2.color == 1) {
                            return true;
                        }
                    }
                    // Check if segment1 starts inside segment2
                    else if (segment2.startTime <= segment1.startTime && segment1.startTime <= segment2.endTime) {
                        // Check green + yellow
                        if (segment1.color == 2 && segment2.color == 1 ||
                                segment1.color == 1 && segment2.color == 2 ||
                                segment1.color == 2 && segment2.color == 4 ||
                                segment1.color == 4 && segment2.color == 2 ||
                                segment1.color == 1 && segment2.color == 14 ||
                                segment1.color == 14 && segment2.color == 1) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    ///////////////////
    // Private methods
    ///////////////////

    private static boolean check_end_phase(RTZ32_Configuration_Program program, RTZ32_Configuration_Program_VariablePhase variable) {
        // Returns true if any impulse of any group equals the phase's end time. The comparison
        // unboxes the Integer impulse, so values are compared numerically, not by object identity.
        // Groups are not filtered for null or emptiness, and any exception during the scan makes
        // the method return false, which validate then reports as a missing change at the phase
        // end.
        try {
            // Through All Groups
            for (RTZ32_Configuration_Program_Group group : program.groups) {
                // Check Impulses
                for (Integer impulse : group.impulses) {
                    // Check If Phase End Time
                    if (impulse == variable.endTime) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts variable phases that are present and not empty; validate warns below 2 and above 8.
     * If iteration throws, for instance because variablePhases is null, the count reached so far
     * is returned.
     */
    private static int getNumberVariablePhases(RTZ32_Configuration_Program program) {
        int total = 0;
        try {
            for (RTZ32_Configuration_Program_VariablePhase variable : program.variablePhases) {
                if (variable == null) continue;
                if (variable.isEmpty()) continue;
                total++;
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Counts non-empty master correlations with the same exception handling; the total drives the
     * 1 to 4 limits in modes 3, 5 and 6.
     */
    private static int getNumberCorrelationsMaster(RTZ32_Configuration_Program program) {
        int total = 0;
        try {
            for (RTZ32_Configuration_Program_Trolley_Correlation_Master correlation : program.trolley.correlationsMaster) {
                if (correlation == null) continue;
                if (correlation.isEmpty()) continue;
                total++;
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Counts non-empty slave correlations with the same exception handling; the total drives the 1
     * to 4 limits in modes 4, 5 and 6.
     */
    private static int getNumberCorrelationsSlave(RTZ32_Configuration_Program program) {
        int total = 0;
        try {
            for (RTZ32_Configuration_Program_Trolley_Correlation_Slave correlation : program.trolley.correlationsSlave) {
                if (correlation == null) continue;
                if (correlation.isEmpty()) continue;
                total++;
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Lets validate check that each slave correlation time equals the end of some non-empty
     * variable phase. Only endTime is compared, so a time matching a phase start does not count,
     * and an exception gives false, which leads to a warning.
     */
    private static boolean existsVariablePhaseWithEndTime(RTZ32_Configuration_Program program, int time) {
        try {
            for (RTZ32_Configuration_Program_VariablePhase variable : program.variablePhases) {
                // Check
                if (variable != null && !variable.isEmpty()) {
                    // Check Time
                    if (variable.endTime == time) return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Segments of color 3 split the bar into slots. The durations of color 1 and 4 segments
     * between them are summed into the current slot. Durations before the first color 3 segment go
     * into slot 0. After the last color 3 segment the position wraps back to slot 0, so leading
     * and trailing durations add up in the same slot. A bar with green but no color 3 segment has
     * one slot holding all its green.
     */
    private static List<Integer> getGreensTimes(List<RTZ32_Distribution_Group_Segment> segments) {
        // Variables
        List<Integer> result = new ArrayList<>();
        // One slot per segment of color 3
        for (int i = 0; i < segments.size(); i++) {
            // Variables
            RTZ32_Distribution_Group_Segment segment = segments.get(i);
            // Check color 3
            if (segment.color != 3) continue;
            // Add
            result.add(new Integer(0));
        }
        // Accumulate durations, moving to the next slot on each color 3 segment
        int position = 0;
        // Worked example: durations and colors [5 of 1, color 3, 7 of 1, 3 of 4, color 3, 2 of 1]
        // start with slots [0, 0]. The 5 goes to slot 0, then the first color 3 moves to slot 1,
        // and 7 and 3 give [5, 10]. The second color 3 wraps back to slot 0, and the final 2 gives
        // [7, 10].
        for (int i = 0; i < segments.size(); i++) {
            // Variables
            RTZ32_Distribution_Group_Segment segment = segments.get(i);
            // Colors 1 and 4
            if (segment.color == 1 || segment.color == 4) {
                // A bar without color 3 has one slot
                if (result.isEmpty()) result.add(new Integer(0));
                // Add Duration
                result.set(position, result.get(position) + segment.getDuration());
            } else if (segment.color == 3) {
                // The modulo wraps the position after the last color 3 segment back to slot 0.
                // result cannot be empty here, because the first pass already added a slot for
                // this segment, so the modulus is never zero.
                position = (position + 1) % result.size();
            }
        }
        // Return
        return result;
    }
}
