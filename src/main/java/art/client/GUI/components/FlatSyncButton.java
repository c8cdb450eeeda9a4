package art.client.GUI.components;

import java.awt.Dimension;
import java.awt.Insets;

import art.library.gui.flat.FlatButton;

/**
 * A toolbar button that sizes itself to its text and icon.
 */
public class FlatSyncButton extends FlatButton
{
	/** Width of the text, icon, gap and insets. */
	public int getStringWidth()
	{
		Insets insets = getInsets();
		int icon = (getIcon() == null) ? 0 : getIcon().getIconWidth() + getIconTextGap();
		return getFontMetrics(getFont()).stringWidth(getText()) + icon + insets.left + insets.right;
	}

	/** The preferred width; the height follows the toolbar. */
	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension(getPreferredSize().width, Short.MAX_VALUE);
	}
}
