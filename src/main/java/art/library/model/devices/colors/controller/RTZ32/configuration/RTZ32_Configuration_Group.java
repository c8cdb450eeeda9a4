/*
 * Holds one signal group's settings: its number, type, flags, its row of the incompatibility
 * matrix and fixed-size transition arrays, all mapped to JSON by Jackson. The configuration
 * creates each group through the numbered constructor, while the no-argument constructor leaves
 * number at 0.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_Configuration_Group {
    @JsonProperty("Number") public int number = 0;
    @JsonProperty("Type") public int type = 0;
    @JsonProperty("Red lamp flashing") public boolean redLampFlashing = false;
    @JsonProperty("Incompatibility no red") public boolean incompatibilityNoRed = false;
    // incompatibilities[i] refers to group i + 1
    @JsonProperty("Incompatibilities") public boolean[] incompatibilities = new boolean[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];
    @JsonProperty("Minimum red lamp flashing") public int minimumRedLampFlashing = 0;
    @JsonProperty("Fictitious") public int fictitious = 0;
    /**
     * Four transition entries and, on the next line, six structure transitions, all pre-built so
     * none is null.
     */
    @JsonProperty("Transitions") public Transition[] transitions = RTZ32_Configuration.build(new Transition[4], Transition::new);
    @JsonProperty("Structures transitions") public StructureTransition[] structuresTransitions = RTZ32_Configuration.build(new StructureTransition[6], StructureTransition::new);

    public RTZ32_Configuration_Group() {
    }

    /**
     * The configuration passes slot index plus one, so the number matches the group's position in
     * its groups array.
     */
    public RTZ32_Configuration_Group(int number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the type changes what the configuration's getGroupType and getNumberValidGroups
     * return for this group's slot.
     */
    public void setType(int type) {
        this.type = type;
    }

    public static class Transition {
        @JsonProperty("Yellow time simple") public int yellowTimeSimple;
    }

    public static class StructureTransition {
        @JsonProperty("Color") public int color;
    }
}
