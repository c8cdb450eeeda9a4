/*
 * Checks that update clears the pendings the status already shows as done: control 2 and plan 5
 * with offset 10 both match, so they become null. The colours mode of 3 is not matched and stays
 * pending, so hasPendings is still true.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Plan;

class RTZ32_Status_PendingsTest
{
	@Test
	void dropsThePendingsThatTheStatusShowsDone()
	{
		RTZ32_Status status = new RTZ32_Status();
		status.general = new RTZ32_Status_General();
		status.general.control = 2;
		status.general.state = 2;
		status.plan = new RTZ32_Status_Plan();
		status.plan.number = 5;
		status.plan.offset = 10;

		RTZ32_Status_Pendings pendings = new RTZ32_Status_Pendings();
		pendings.control = 2;
		pendings.colorsMode = 3;
		pendings.plan = new RTZ32_Commands_Plan();
		pendings.plan.number = 5;
		pendings.plan.offset = 10;
		pendings.update(status);

		assertNull(pendings.control);
		assertNull(pendings.plan);
		assertEquals(3, pendings.colorsMode);
		assertTrue(pendings.hasPendings());
	}
}
