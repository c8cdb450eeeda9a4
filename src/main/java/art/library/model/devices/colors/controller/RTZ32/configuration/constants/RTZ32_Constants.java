/*
 * Array lengths for the configuration: groups and programs are allocated at these sizes.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.constants;

public class RTZ32_Constants {
    public static final int MAXIMUM_NUMBER_GROUPS = 32;
    public static final int MAXIMUM_NUMBER_PROGRAMS = 18;
}
