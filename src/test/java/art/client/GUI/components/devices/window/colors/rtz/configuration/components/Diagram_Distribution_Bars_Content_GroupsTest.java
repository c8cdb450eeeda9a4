package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution_Group_Segment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Diagram_Distribution_Bars_Content_GroupsTest
{
	/** Group 1 of the given type and impulses over a 60 s cycle. */
	static RTZ32_Configuration configuration(int type, Integer... impulses)
	{
		RTZ32_Configuration configuration = new RTZ32_Configuration();
		configuration.groups[0].type = type;
		configuration.programs[0].cycle = 60;
		configuration.programs[0].groups[0].impulses.addAll(Arrays.asList(impulses));
		return configuration;
	}

	static Diagram_Distribution_Bars_Content_Groups painter(RTZ32_Configuration configuration, int height)
	{
		Diagram_Distribution_Bars_Content_Groups painter = new Diagram_Distribution_Bars_Content_Groups(configuration, 1, new Diagram_Distribution(configuration, 1));
		painter.setSize(600, height);
		return painter;
	}

	/** 10 px per second over 600 px */
	static BufferedImage paint(Diagram_Distribution_Bars_Content_Groups painter, RTZ32_Distribution_Group_Segment current)
	{
		BufferedImage image = new BufferedImage(600, painter.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		painter.paintBars(g2, 0, current);
		g2.dispose();
		return image;
	}

	@Test
	void paintBarsPaintsGreenAndRedSegmentsAndHighlightsTheCurrentOne()
	{
		// One vehicle group: green 0-40, yellow 40-43, red 43-60, one 100 px row centred at y = 50
		RTZ32_Configuration configuration = configuration(10, 0, 40, 43);
		Diagram_Distribution_Bars_Content_Groups painter = painter(configuration, 100);
		BufferedImage image = paint(painter, null);
		assertEquals(Color.green.getRGB(), image.getRGB(100, 50));
		assertEquals(Color.yellow.getRGB(), image.getRGB(415, 50));
		assertEquals(Color.red.getRGB(), image.getRGB(500, 50));

		// the segment under the mouse gets a blue outline, 18 px tall round the centre
		RTZ32_Distribution_Group_Segment green = painter.getCurrentSegment(100, 50, Diagram_Distribution.getNumberBars(configuration));
		assertNotNull(green);
		assertEquals(Color.blue.getRGB(), paint(painter, green).getRGB(200, 41));
		assertNotEquals(Color.blue.getRGB(), image.getRGB(200, 41));
	}

	@Test
	void hiddenRetractablesCutEveryRowOfTheirGroup()
	{
		// A pedestrian group (4 trolley rows) and a vehicle group below it: 5 rows of 100 px
		RTZ32_Configuration configuration = configuration(20, 0, 30, 35);
		configuration.groups[1].type = 10;
		configuration.programs[0].groups[1].impulses.addAll(Arrays.asList(0, 40, 43));
		configuration.programs[0].trolley.retractables[0].startTime = 10;
		configuration.programs[0].trolley.retractables[0].endTime = 20;
		configuration.programs[0].trolley.retractables[0].visible = false;
		configuration.programs[0].trolley.retractables[1].startTime = 50;
		configuration.programs[0].trolley.retractables[1].endTime = 55;
		Diagram_Distribution_Bars_Content_Groups painter = painter(configuration, 500);
		// the vehicle row, the fifth, is cut from second 10 to 20
		BufferedImage image = paint(painter, null);
		assertEquals(Color.green.getRGB(), image.getRGB(50, 450));
		assertEquals(0, image.getRGB(150, 450));
		assertEquals(Color.green.getRGB(), image.getRGB(250, 450));
		assertEquals(configuration.groups[1], painter.getCurrentGroup(150, 450, 5));

		// the only retractable hidden: the pedestrian row is green before it and after it
		configuration.programs[0].trolley.retractables[1].endTime = 0;
		configuration.programs[0].trolley.retractables[1].startTime = 0;
		image = paint(painter, null);
		assertEquals(Color.green.getRGB(), image.getRGB(50, 50));
		assertEquals(0, image.getRGB(150, 50));
		assertEquals(Color.green.getRGB(), image.getRGB(250, 50));
	}

	@Test
	void aHiddenMarkerIsHitWhereItIsDrawn()
	{
		// Below a pedestrian group's 4 rows, a vehicle group whose yellow and red start together
		// at 40: the marker's corner is at (399, 400 + 100 / 4 - 1)
		RTZ32_Configuration configuration = configuration(20, 0, 30, 35);
		configuration.groups[1].type = 10;
		configuration.programs[0].groups[1].impulses.addAll(Arrays.asList(0, 40, 40));
		Diagram_Distribution_Bars_Content_Groups painter = painter(configuration, 500);
		assertNotNull(painter.getCurrentHidden(396, 421, 5));
	}
}
