package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Diagram_Distribution_Bars_Content_GroupsTest
{
	@Test
	void paintBarsPaintsGreenAndRedSegments()
	{
		// One vehicle group over a 60 s cycle: green 0-40, yellow 40-43, red 43-60
		RTZ32_Configuration configuration = new RTZ32_Configuration();
		configuration.groups[0].type = 10;
		configuration.programs[0].cycle = 60;
		configuration.programs[0].groups[0].impulses.addAll(Arrays.asList(0, 40, 43));

		Diagram_Distribution diagram = new Diagram_Distribution(configuration, 1);
		Diagram_Distribution_Bars_Content_Groups painter = new Diagram_Distribution_Bars_Content_Groups(configuration, 1, diagram);
		painter.setSize(600, 100);
		BufferedImage image = new BufferedImage(600, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		painter.paintBars(g2, Diagram_Distribution.getNumberBars(configuration), null);
		g2.dispose();

		// 10 px per second, one 100 px row centred at y = 50
		assertEquals(Color.green.getRGB(), image.getRGB(100, 50));
		assertEquals(Color.yellow.getRGB(), image.getRGB(415, 50));
		assertEquals(Color.red.getRGB(), image.getRGB(500, 50));
	}
}
