/*
 * A bold, centred label with a fixed preferred height; a preferred width of 0 leaves the width to
 * the layout.
 */
package art.library.gui.flat;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

public class FlatTitle extends JLabel
{
	public FlatTitle(String text, int height)
	{
		super(text, CENTER);
		setFont(getFont().deriveFont(Font.BOLD));
		setPreferredSize(new Dimension(0, height));
	}
}
