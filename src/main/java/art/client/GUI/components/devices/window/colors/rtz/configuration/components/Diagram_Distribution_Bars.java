package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Paints the bars of one program with Diagram_Distribution_Bars_Content_Groups. The painter is
 * not added as a child (it paints nothing itself); it takes this panel's size less the top margin
 * left for the focus label, which it draws above its first row.
 */
public class Diagram_Distribution_Bars extends JPanel
{
	private static final int TOP = 24;
	private final RTZ32_Configuration configuration;
	private final Diagram_Distribution_Bars_Content_Groups content;

	public Diagram_Distribution_Bars(RTZ32_Configuration configuration, int programNumber, Diagram_Distribution diagram_Distribution)
	{
		this.configuration = configuration;
		this.content = new Diagram_Distribution_Bars_Content_Groups(configuration, programNumber, diagram_Distribution);
		setBackground(Color.white);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			content.setSize(getWidth(), Math.max(getHeight() - TOP, 1));
			g2.translate(0, TOP);
			int numberBars = Diagram_Distribution.getNumberBars(configuration);
			content.paintBars(g2, numberBars, null);
			content.paintHidden(g2, numberBars, null);
			content.paintFocus(g2, numberBars, 0);
		}
		finally
		{
			g2.dispose();
		}
	}
}
