package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * The distribution of one program (the segments of every group over the cycle) and the panel
 * drawing its bars.
 */
public class Diagram_Distribution extends JPanel
{
	public RTZ32_Distribution distribution;
	public Diagram_Distribution_Bars diagram_Distribution_Bars;

	public Diagram_Distribution(RTZ32_Configuration configuration, int programNumber)
	{
		super(new BorderLayout());
		distribution = new RTZ32_Distribution(configuration, programNumber);
		diagram_Distribution_Bars = new Diagram_Distribution_Bars(configuration, programNumber, this);
		add(diagram_Distribution_Bars, BorderLayout.CENTER);
	}

	/**
	 * The rows drawn: one per valid group, and for a group of type 20 one per trolley (its bars in
	 * RTZ32_Distribution.listBars).
	 */
	public static int getNumberBars(RTZ32_Configuration configuration)
	{
		int trolleys = configuration.trolleys.trolleys.length;
		int result = 0;
		for (int i = 0; i < configuration.getNumberValidGroups(); i++)
		{
			result += (configuration.groups[i].type == 20) ? trolleys : 1;
		}
		return Math.max(result, 1);
	}

	/** Draws the text centred on x, its top at y. */
	public static void drawCenteredString(Graphics2D g2, String text, double x, double y)
	{
		FontMetrics metrics = g2.getFontMetrics();
		g2.drawString(text, (float) (x - metrics.stringWidth(text) / 2d), (float) (y + metrics.getAscent()));
	}

	/** Draws the text from the left edge of the rectangle, centred vertically. */
	public static void drawLeftString(Graphics2D g2, String text, Rectangle2D rectangle, Font font)
	{
		g2.setFont(font);
		FontMetrics metrics = g2.getFontMetrics();
		g2.drawString(text, (float) rectangle.getX(), (float) (rectangle.getY() + (rectangle.getHeight() - metrics.getHeight()) / 2d + metrics.getAscent()));
	}
}
