package art.client.GUI.components.devices.window.colors.rtz.send;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import art.client.GUI.components.window.ArticWindow;
import art.client.invokes.InvokesColorsRTZ32;
import art.client.models.Shared;
import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatTabbedPane;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.servers.RtzServer;
import art.servers.rtzserver.controller.Controller_RTZ32_Factory_Configuration;
import rtz32.Rtz32Controller;

/**
 * The send panels in a client window, against the server (in-process) and the RTZ32 stand-in.
 * Needs a display (e.g. Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RTZ32_PanelSendTest
{
	static Rtz32Controller stand_in;
	static RTZ32_Controller controller;
	static ArticWindow window;

	@BeforeAll
	static void start() throws Exception
	{
		stand_in = new Rtz32Controller("127.0.0.1", 0, 0, null);
		RTZ32_Configuration seed = new RTZ32_Configuration();
		seed.numberGroups = 2;
		seed.getGroup(1).type = 10;
		seed.getGroup(2).type = 10;
		seed.getProgram(1).cycle = 90;
		seed.getProgram(2).cycle = 80;
		Controller_RTZ32_Factory_Configuration tables = new Controller_RTZ32_Factory_Configuration(seed);
		tables.serialize();
		tables.tables.forEach(stand_in::putTable);
		stand_in.start();
		int port;
		// The socket is opened and closed only to learn a free port number for the server's
		// listener.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Files.writeString(new File("art.servers.rtzserver.controllers.json").toPath(), "[{\"Identifier\":\"rtz32_send\",\"Number\":1,\"Name\":\"Send\",\"Type\":\"RTZ\",\"Polling\":2,\"Connection\":{\"Address\":\"127.0.0.1\",\"Data port\":"
				+ stand_in.dataPort() + ",\"Control port\":" + stand_in.controlPort() + ",\"Connection timeout\":2000,\"Read timeout\":2000}}]");
		File settings = File.createTempFile("rtzserver", ".json");
		// The system property test.database overrides the default JDBC connection string.
		Files.writeString(settings.toPath(), "{\"General\":{\"Language\":\"en\"},\"Application\":{\"Identifier\":\"rtzserver\"},\"Database\":[{\"Connection string\":\""
				+ System.getProperty("test.database", "jdbc:postgresql://localhost:5432/rtzserver") + "\",\"User\":\"rtz\",\"Password\":\"rtz\"}],\"Listener\":{\"Address\":\"127.0.0.1\",\"Port\":" + port + "}}");
		RtzServer.main(new String[] { "-nogui", "--reload", "-config", settings.getPath() });
		// polls often: the stand-in reads its tables in a fraction of a second
		Shared.model.modelDevices.start("http://127.0.0.1:" + port, RTZ32_Controller.class, 20);
		controller = (RTZ32_Controller) Shared.model.modelDevices.getDevice("rtz32_send");
		// Status 2 marks a finished table read; until the realtime parts exist the lambda may
		// throw, and holds counts that as not yet true.
		waitFor(() -> controller.getDeviceRealtime().rtz32.reading.status == 2);
		window = new ArticWindow("Send");
		window.setSize(1200, 800);
		window.setVisible(true);
	}

	@AfterAll
	static void stop() throws Exception
	{
		window.dispose();
		art.servers.Shared.controllerDatabase = null;
		art.servers.TestDatabase.forget("rtz32_send");
		stand_in.stop();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The deadline is 60 s, checked every 100 ms; once it passes, the assert fails the test
		// with "timed out".
		long end = System.currentTimeMillis() + 60000;
		while (!holds(condition))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	static boolean holds(BooleanSupplier condition)
	{
		try
		{
			return condition.getAsBoolean();
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	/** The showing components of that type in every window (popups included). */
	static <T> List<T> find(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Window.getWindows includes dialogs, so option panes and menus opened in their own
		// windows are searched too.
		for (Window each : Window.getWindows())
			found.addAll(find(each, type));
		return found;
	}

	static <T> List<T> find(Component root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Only showing components match, so dialogs closed earlier and hidden menu items are
		// ignored.
		if (type.isInstance(root) && root.isShowing())
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	static void click(Class<? extends AbstractButton> type, String text) throws Exception
	{
		// This waits until a showing button with exactly this text exists. The click is queued
		// with invokeLater and returns at once, so callers must wait for its effect themselves.
		waitFor(() -> find(type).stream().anyMatch(button -> text.equals(button.getText())));
		AbstractButton button = find(type).stream().filter(each -> text.equals(each.getText())).findFirst().get();
		SwingUtilities.invokeLater(button::doClick);
	}

	static void click(Container container, String text)
	{
		// This does not wait: if no button with this text is inside the container yet,
		// Optional.get throws NoSuchElementException.
		SwingUtilities.invokeLater(find(container, JButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get()::doClick);
	}

	static void show(Component panel) throws Exception
	{
		// invokeAndWait makes sure the panel is added and selected before the test goes on.
		SwingUtilities.invokeAndWait(() -> {
			window.getContentPane().add(panel);
			window.validate();
			((art.client.GUI.components.ArticPanel) panel).selection();
		});
		// Every 500 ms this calls the panel's timer() on the event thread, driving the panel's
		// periodic update during the test.
		new Timer(500, e -> ((art.client.GUI.components.ArticPanel) panel).timer()).start();
	}

	@Test
	@Order(1)
	void readingTablesOpensTheCurrentTables() throws Exception
	{
		RTZ32_PanelSend panel = new RTZ32_PanelSend(controller);
		show(panel);
		FlatTabbedPane tabs = (FlatTabbedPane) panel.getComponent(0);
		// the read runs on a pool thread; the tabs change on the event thread alone
		List<String> offEventThread = new java.util.concurrent.CopyOnWriteArrayList<String>();
		tabs.addChangeListener(e -> {
			if (!SwingUtilities.isEventDispatchThread())
				offEventThread.add(Thread.currentThread().getName());
		});
		// The toolbar button opens a menu, and the menu item with the same text starts the read.
		click(FlatButton.class, "Read tables");
		click(FlatMenuItem.class, "Read tables");
		// The read's result arrives as a third tab, which is selected.
		waitFor(() -> tabs.getTabCount() == 3 && tabs.getSelectedIndex() == 2);
		assertEquals("Current tables", tabs.getTitleAt(2));
		assertEquals(List.of(), offEventThread);
		// Both configurations are compared as serialized JSON, so the tab's private copy must
		// match the controller's realtime read field by field.
		assertEquals(new String(Serialization.serialize(controller.getDeviceRealtime().rtz32.reading.configuration)),
				new String(Serialization.serialize(configuration((RTZ32_PanelSend_Configuration) tabs.getComponentAt(2)).rtz32)));
		// the read's own dialog; left open it would hold later modal dialogs
		waitFor(() -> find(JOptionPane.class).stream().anyMatch(pane -> "Finished reading tables".equals(pane.getMessage())));
		JOptionPane finished = find(JOptionPane.class).stream().filter(pane -> "Finished reading tables".equals(pane.getMessage())).findFirst().get();
		click(finished, "OK");
		// Removing the panel leaves the content pane empty for the next test's panel.
		SwingUtilities.invokeAndWait(() -> {
			panel.deselection();
			window.getContentPane().remove(panel);
		});
	}

	static RTZ32_ControllerConfiguration configuration(RTZ32_PanelSend_Configuration panel) throws Exception
	{
		// configurationClone is private, so reflection reads the configuration that the panel
		// actually shows.
		java.lang.reflect.Field field = RTZ32_PanelSend_Configuration.class.getDeclaredField("configurationClone");
		field.setAccessible(true);
		return (RTZ32_ControllerConfiguration) field.get(panel);
	}

	@Test
	@Order(2)
	void previewShowsTheMergedConfigurationAndSendWritesIt() throws Exception
	{
		// Saves a working copy with program 1's cycle 7 s longer, so 90 from the seed becomes 97;
		// the preview then has a difference to merge.
		RTZ32_Information_Program working = new RTZ32_Information_Program();
		working.device = controller.getIdentifier();
		working.program = 1;
		working.configuration = Serialization.clone(controller.getDeviceConfiguration());
		int cycle = working.configuration.rtz32.getProgram(1).cycle + 7;
		working.configuration.rtz32.getProgram(1).cycle = cycle;
		InvokesColorsRTZ32.saveProgramNoValidationIgnoreException(controller, working);

		RTZ32_PanelSend_Configuration panel = new RTZ32_PanelSend_Configuration(controller, RTZ32_PanelSend_Configuration.SEND_MODE.PREVIEW);
		show(panel);
		JCheckBox program1 = find(JCheckBox.class).stream().filter(check -> check.getText().startsWith("Program 1")).findFirst().get();
		// Only program 1 is ticked, so it comes from the saved copy while program 2 keeps the
		// controller's cycle, as the next two asserts check.
		SwingUtilities.invokeAndWait(program1::doClick);
		click(FlatButton.class, "Preview");
		// The preview counts as done once a Send button is showing.
		waitFor(() -> find(AbstractButton.class).stream().anyMatch(button -> "Send".equals(button.getText())));
		assertEquals(cycle, configuration(panel).rtz32.getProgram(1).cycle);
		assertEquals(controller.getDeviceConfiguration().rtz32.getProgram(2).cycle, configuration(panel).rtz32.getProgram(2).cycle);

		click(FlatButton.class, "Send");
		// The time is taken before sending, so the final wait accepts only a write that finished
		// after it.
		long sent = System.currentTimeMillis();
		click(FlatMenuItem.class, "Send to controller");
		// The send asks for a description; that dialog is recognised by its text field rather than
		// by its title.
		waitFor(() -> find(JDialog.class).stream().anyMatch(dialog -> !find(dialog, JTextField.class).isEmpty()));
		JDialog input = find(JDialog.class).stream().filter(dialog -> !find(dialog, JTextField.class).isEmpty()).findFirst().get();
		SwingUtilities.invokeAndWait(() -> find(input, JTextField.class).get(0).setText("test send"));
		click(input, "OK");
		// Writing status 2 marks a finished write, just as status 2 marks a finished read.
		waitFor(() -> controller.getDeviceRealtime().rtz32.writing.timestamp >= sent && controller.getDeviceRealtime().rtz32.writing.status == 2);
	}
}
