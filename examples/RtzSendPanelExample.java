/*
 * Starts the device model against an RTZ server and picks a controller, the named one if a third
 * argument is given. It then shows that controller's send panel in a window that ticks once a
 * second. Next it tries a Gost server; if the model starts, it shows a paged table of the first
 * access-enforcement device's detections, with the selected row's detail to the right.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import art.client.GUI.components.devices.window.colors.rtz.send.RTZ32_PanelSend;
import art.client.GUI.components.window.ArticWindow;
import art.client.gost.devices.accessenforcement.TableAccessEnforcementDetection;
import art.client.models.Shared;
import art.library.model.devices.Device;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.gost.access.AccessEnforcement;

/**
 * Opens the "Send" panel of a controller of a running RTZ server (the one named, else the first),
 * and the access-enforcement detections of the first device of a Gost server (the stand-in), if
 * one answers.
 *
 *   java -cp "target/classes:$(cat target/classpath.txt)" examples/RtzSendPanelExample.java [RTZ-SERVER-URL] [GOST-URL] [CONTROLLER]
 */
public class RtzSendPanelExample
{
	public static void main(String[] args) throws Exception
	{
		String server = args.length > 0 ? args[0] : "http://127.0.0.1:8085";
		String gost = args.length > 1 ? args[1] : "http://127.0.0.1:8190";
		Shared.model.modelDevices.start(server, RTZ32_Controller.class, 1000);
		RTZ32_Controller controller = (RTZ32_Controller) Shared.model.modelDevices.getDevices().stream()
				.filter(device -> device instanceof RTZ32_Controller && (args.length < 3 || device.getIdentifier().equals(args[2]))).findFirst().get();
		// invokeAndWait builds the window on the event thread and blocks main until it is done, so
		// the Gost part starts only after the send window exists.
		SwingUtilities.invokeAndWait(() -> {
			ArticWindow window = new ArticWindow("Send: " + controller);
			RTZ32_PanelSend panel = new RTZ32_PanelSend(controller);
			window.add(panel);
			window.setSize(1200, 800);
			window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			window.setVisible(true);
			// Called once the panel is inside the window, as a window does when it shows a panel.
			panel.selection();
			// A Swing Timer fires on the event thread, so timer() runs there every 1000 ms; it is
			// never stopped, and closing the window exits the JVM.
			new Timer(1000, e -> panel.timer()).start();
		});

		try
		{
			// Any failure to start is taken to mean there is no Gost server: main returns and the
			// send window stays open.
			Shared.model.modelDevices.start(gost, AccessEnforcement.class, 10000);
		}
		catch (Exception e)
		{
			System.out.println("No Gost server at " + gost);
			return;
		}
		// Reads the devices after the second start and keeps the first access-enforcement one;
		// get() throws if there is none.
		Device device = Shared.model.modelDevices.getDevices().stream().filter(each -> each instanceof AccessEnforcement).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("Detections: " + device);
			JPanel detail = new JPanel(new BorderLayout());
			// A width of 360 is kept, while the height of 0 is left to BorderLayout, which
			// stretches an EAST child to the frame's height.
			detail.setPreferredSize(new Dimension(360, 0));
			// The table hands over a detail component for the selected row, and the component is
			// swapped in later on the event thread. revalidate and repaint are needed after
			// removeAll and add, or the old layout stays on screen.
			TableAccessEnforcementDetection table = new TableAccessEnforcementDetection(component -> SwingUtilities.invokeLater(() -> {
				detail.removeAll();
				detail.add(component);
				detail.revalidate();
				detail.repaint();
			}));
			table.setDevice(device);
			frame.add(table.getPaginationTable(), BorderLayout.CENTER);
			frame.add(detail, BorderLayout.EAST);
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
	}
}
