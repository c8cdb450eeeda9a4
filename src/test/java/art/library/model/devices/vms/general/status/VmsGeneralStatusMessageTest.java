/*
 * Reads an example VMS message from examples/vms-message.json in basedir and checks text search
 * and per-pictogram blinking against it. A freshly built message with no contents must match no
 * text.
 */
package art.library.model.devices.vms.general.status;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import art.library.interop.serialization.Serialization;

class VmsGeneralStatusMessageTest
{
	@Test
	void findsTextsAndBlinkingPictogramsOfADocumentReadFromJson() throws Exception
	{
		VmsGeneralStatusMessage message = (VmsGeneralStatusMessage) Serialization.deserialize(VmsGeneralStatusMessage.class,
				new File(System.getProperty("basedir", "."), "examples/vms-message.json"));
		assertTrue(message.containText("roadworks"));
		assertTrue(message.containText("SPEED"));
		assertFalse(message.containText("closed"));
		assertFalse(message.isPictogramBlinking(1));
		assertTrue(message.isPictogramBlinking(2));
		assertFalse(message.isPictogramBlinking(3));
		assertFalse(new VmsGeneralStatusMessage().containText("x"));
	}
}
