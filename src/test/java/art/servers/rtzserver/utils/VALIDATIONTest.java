/*
 * Tests VALIDATION.validate and VALIDATION.eprom on a small two-group, 60-second program that
 * configuration() builds and that program() and controller() wrap. Each test starts from a fresh
 * configuration, changes only what it needs, and compares the exact errors list and the warnings,
 * whose lines are joined with \r\n. validate is given a controller that holds no configuration,
 * while eprom is given a device configuration to compare with the program's.
 */
package art.servers.rtzserver.utils;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerInformation;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Validation_Result;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class VALIDATIONTest {

    /** Two vehicle groups, cycle 60, variable phases [10,25) and [40,55) each ending on an impulse. */
    private static RTZ32_Configuration configuration() {
        RTZ32_Configuration configuration = new RTZ32_Configuration();
        configuration.groups[0].type = 10;
        configuration.groups[1].type = 10;
        RTZ32_Configuration_Program program = configuration.getProgram(1);
        program.cycle = 60;
        // Arrays.asList gives fixed-size lists, so the tests replace impulse lists whole instead
        // of adding to them. Impulses 25 and 55 fall exactly on the exclusive ends of [10,25) and
        // [40,55), so neither lies inside a phase.
        program.groups[0].impulses = Arrays.asList(0, 25, 28);
        program.groups[1].impulses = Arrays.asList(30, 55, 58);
        program.variablePhases[0].startTime = 10;
        program.variablePhases[0].endTime = 25;
        program.variablePhases[1].startTime = 40;
        program.variablePhases[1].endTime = 55;
        return configuration;
    }

    private static RTZ32_Information_Program program(RTZ32_Configuration configuration, String description) {
        RTZ32_Information_Program program = new RTZ32_Information_Program();
        // Program number 1 matches the getProgram(1) that configuration() fills.
        program.program = 1;
        program.description = description;
        program.configuration = new RTZ32_ControllerConfiguration();
        program.configuration.rtz32 = configuration;
        return program;
    }

    /**
     * The configuration is null in the validate tests and set in the eprom test, where the program
     * is compared with it.
     */
    private static RTZ32_Controller controller(RTZ32_Configuration configuration) {
        RTZ32_Controller controller = new RTZ32_Controller(new RTZ32_ControllerInformation());
        controller.configuration = new RTZ32_ControllerConfiguration();
        controller.configuration.rtz32 = configuration;
        return controller;
    }

    @Test
    void cleanProgramGivesNothing() throws Exception {
        RTZ32_Validation_Result result = VALIDATION.validate(controller(null), program(configuration(), "Morning"), null);
        // List.equals compares only the elements, so an empty Arrays.asList matches an empty list
        // of any class.
        assertEquals(Arrays.asList(), result.errors);
        assertEquals(Arrays.asList(), result.warnings);
    }

    @Test
    void faultyProgramGivesErrorsAndWarnings() throws Exception {
        RTZ32_Configuration configuration = configuration();
        RTZ32_Configuration_Program program = configuration.getProgram(1);
        // impulse 20 lies inside the phase [10,25)
        program.groups[1].impulses = Arrays.asList(20, 55, 58);
        // five trolley groups; the first (group 3) is green over [10,20)
        for (int i = 2; i < 7; i++) configuration.groups[i].type = 30;
        // Group 3's green [10,20) lies inside group 8's green [0,30), which leaves [0,10) and
        // [20,30), ten seconds each.
        program.groups[2].impulses = Arrays.asList(10, 20);
        // a pedestrian group green over [0,30), cut by that trolley into 10 + 10 and 5 more flashing green
        configuration.groups[7].type = 20;
        program.groups[7].impulses = Arrays.asList(0, 30, 35);
        // A minimum of 12 is above both 10-second pieces, so the pedestrian warning fires and
        // reports a green time of 10.
        configuration.trolleys.trolleys[0].pedestrians[0].minimumGreenTime = 12;

        // The empty description and the five trolley groups at indexes 2 to 6, one above the limit
        // of 4, give the two expected errors.
        RTZ32_Validation_Result result = VALIDATION.validate(controller(null), program(configuration, ""), null);
        // assertEquals on lists also checks order, so the description error must come before the
        // trolley-count error.
        assertEquals(Arrays.asList("Description field cannot be empty", "The maximum number of trolley groups is 4"), result.errors);
        assertEquals(2, result.warnings.size());
        // startsWith and endsWith pin only the heading, the group number and the last line of each
        // warning, not the text in between.
        assertTrue(result.warnings.get(0).startsWith("Impulse detected inside variable phase\r\nGroup number 2\r\n"));
        assertTrue(result.warnings.get(1).startsWith("Pedestrian group (trolley) with green times less than minimim green time configured\r\nGroup number 8"));
        assertTrue(result.warnings.get(1).endsWith("Green time 10"));
    }

    @Test
    void epromWarnsOfControllerNumberAndOverlappingGreens() throws Exception {
        RTZ32_Configuration device = configuration();
        // Controller number 7 on the device against 8 in the program gives the table 95 warning.
        device.controllerNumber = 7;
        device.numberGroups = 2;
        RTZ32_Configuration configuration = configuration();
        configuration.controllerNumber = 8;
        // With groups 1 and 2 incompatible and group 2 moved to [20,40), the two greens share
        // [20,25), which gives the table 91 warning for the pair 1-2.
        configuration.groups[0].incompatibilities[1] = true;
        // group 2 is green over [20,40), while group 1 is green over [0,25)
        configuration.getProgram(1).groups[1].impulses = Arrays.asList(20, 40, 43);

        // eprom takes the device configuration from the controller and the other from the program;
        // the third argument is null in every test here.
        RTZ32_Validation_Result result = VALIDATION.eprom(controller(device), program(configuration, "Morning"), null);
        assertEquals(Arrays.asList(), result.errors);
        // Only warnings are expected, with the table 91 warning ahead of the table 95 warning.
        assertEquals(Arrays.asList("Table 91:\r\nIncompatibility with greens in table 91, Groups : \r\n1-2",
                "Table 95:\r\nController number does not match\r\n"), result.warnings);
    }
}
