import java.io.File;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.vms.general.status.VmsGeneralStatusMessage;

/**
 * Example: reads a VMS message from a JSON board document and asks it about its texts and
 * pictograms. Run after `mvn -B package` (see README):
 * java -cp "target/classes:$(cat target/classpath.txt)" examples/VmsMessageExample.java examples/vms-message.json Roadworks 2
 */
public class VmsMessageExample
{
	public static void main(String[] args) throws Exception
	{
		VmsGeneralStatusMessage message = (VmsGeneralStatusMessage) Serialization.deserialize(VmsGeneralStatusMessage.class, new File(args[0]));
		String text = args.length > 1 ? args[1] : "Roadworks";
		int pictogram = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		System.out.println("Contains \"" + text + "\": " + message.containText(text));
		System.out.println("Pictogram " + pictogram + " blinking: " + message.isPictogramBlinking(pictogram));
	}
}
