package art.library.gui.flat;

import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A toolbar button. Its look (the text alignment) takes effect on revalidate(). An "&" in the
 * text marks the mnemonic letter after it.
 */
public class FlatButton extends JButton
{
	public static class Look
	{
		public int horizontalAlignment = SwingConstants.LEFT;
	}

	private final Look look = new Look();

	public FlatButton()
	{
	}

	public FlatButton(String text)
	{
		super(text);
	}

	/** The text without its "&", which makes the letter after it the button's mnemonic. */
	static String mnemonic(AbstractButton button, String text)
	{
		int index = (text == null) ? -1 : text.indexOf('&');
		if (index < 0 || index == text.length() - 1)
			return text;
		button.setMnemonic(text.charAt(index + 1));
		return text.substring(0, index) + text.substring(index + 1);
	}

	@Override
	public void setText(String text)
	{
		super.setText(mnemonic(this, text));
	}

	public void setIcon(URL url)
	{
		setIcon(url == null ? null : new ImageIcon(url));
	}

	public Look getLook()
	{
		return look;
	}

	@Override
	public void revalidate()
	{
		// also called from JButton's constructor, before look exists
		if (look != null)
			setHorizontalAlignment(look.horizontalAlignment);
		super.revalidate();
	}
}
