package art.library.gui.flat;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FlatPanel extends JPanel
{
	/** A line border of the given widths (top, left, bottom, right). */
	public void setRaisedBorder(int top, int left, int bottom, int right)
	{
		setBorder(BorderFactory.createMatteBorder(top, left, bottom, right, Color.lightGray));
	}
}
