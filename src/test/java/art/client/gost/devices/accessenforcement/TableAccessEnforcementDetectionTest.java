package art.client.gost.devices.accessenforcement;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import art.client.models.Shared;
import art.client.permissions.Components.FlatSyncButtonPermissions;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Summary;
import gost.GostServer;

/** The detections table against the Gost stand-in holding 150 detections of one device. */
class TableAccessEnforcementDetectionTest
{
	static GostServer server;
	TableAccessEnforcementDetection table;
	Container canvas;
	/**
	 * volatile because the detail callback may run on another thread while the test polls this
	 * field.
	 */
	volatile Component detail;

	@BeforeAll
	static void start() throws Exception
	{
		server = new GostServer(0, System.getProperty("test.database", "jdbc:postgresql://localhost:5432/rtzserver"), "rtz", "rtz");
		server.clear();
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 150; i++)
			server.add("access_1", i, i % 6, new Date(now - i * 60000L), String.format("%04d%s", i, i % 3 == 0 ? "XYZ" : "ABC"), "R" + i);
		Shared.model.modelDevices.update("http://127.0.0.1:" + server.port, AccessEnforcement.class);
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	@BeforeEach
	void open()
	{
		table = new TableAccessEnforcementDetection(component -> detail = component);
		table.setDevice(Shared.model.modelDevices.getDevice("access_1"));
		canvas = (Container) table.getPaginationTable();
	}

	static <T> List<T> find(Component root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Unlike a search limited to showing components, this one finds everything, since the
		// canvas is never put in a window.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	void click(String text)
	{
		find(canvas, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get().doClick();
	}

	List<AccessEnforcement_Detection_Summary> rows()
	{
		List<AccessEnforcement_Detection_Summary> rows = new ArrayList<AccessEnforcement_Detection_Summary>();
		table.getData().forEach(row -> rows.add((AccessEnforcement_Detection_Summary) row));
		return rows;
	}

	@Test
	void pagesHoldAHundredDetections() throws Exception
	{
		// The first sync button runs the query and loads the first page.
		find(canvas, FlatSyncButtonPermissions.class).get(0).doClick();
		assertEquals(100, rows().size());
		// 150 detections in pages of 100 leave 50 rows on the second page.
		click(">");
		assertEquals(50, rows().size());
	}

	@Test
	void plateAndStateFiltersNarrowTheRows() throws Exception
	{
		// The second text field is the plate filter; the lower-case "abc" must match the
		// upper-case ABC plates.
		find(canvas, JTextField.class).get(1).setText("abc");
		find(canvas, FlatSyncButtonPermissions.class).get(0).doClick();
		assertEquals(100, rows().size());
		assertTrue(rows().stream().allMatch(row -> row.plate.endsWith("ABC")));
		// exactly 100 matches make one page: there is no empty page after it
		click(">");
		assertEquals(100, rows().size());

		find(canvas, JComboBox.class).get(0).setSelectedItem(TableAccessEnforcementDetection.DETECTION_STATES.REVISED);
		find(canvas, FlatSyncButtonPermissions.class).get(0).doClick();
		// ABC plates with state 1 are those with i ≡ 1 (mod 6): 1, 7, …, 145, which makes 25 rows.
		assertEquals(25, rows().size());
		assertTrue(rows().stream().allMatch(row -> row.state == 1 && row.plate.endsWith("ABC")));
	}

	@Test
	void selectingARowBuildsItsDetailPanel() throws Exception
	{
		find(canvas, FlatSyncButtonPermissions.class).get(0).doClick();
		JTable jtable = find(canvas, JTable.class).get(0);
		// Selecting the eighth row builds its detail panel, which arrives through the callback;
		// the loop waits up to 10 s for it.
		jtable.setRowSelectionInterval(7, 7);
		long end = System.currentTimeMillis() + 10000;
		while (!(detail instanceof PanelAccessEnforcementDetection) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(rows().get(7).number, ((PanelAccessEnforcementDetection) detail).detection.number);
		assertEquals(rows().get(7).plate, ((PanelAccessEnforcementDetection) detail).detection.plate);
	}
}
