/*
 * A menu item whose text marks its mnemonic letter with "&", as FlatButton does, and whose icon
 * may be given as a URL.
 */
package art.library.gui.flat;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class FlatMenuItem extends JMenuItem
{
	public FlatMenuItem(String text)
	{
		super(text);
	}

	@Override
	public void setText(String text)
	{
		super.setText(FlatButton.mnemonic(this, text));
	}

	public void setIcon(URL url)
	{
		setIcon(url == null ? null : new ImageIcon(url));
	}
}
