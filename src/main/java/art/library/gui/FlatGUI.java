package art.library.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.UIManager;

/**
 * The look of the application's windows: named colours and fonts, set into Swing's defaults by
 * initialise(). Works without a display.
 */
public class FlatGUI
{
	public static final LookDesign lookDesign = new LookDesign();

	public static void initialise()
	{
		UIManager.put("Button.foreground", lookDesign.getColor("button.color.foreground"));
		UIManager.put("Label.background", lookDesign.getColor("label.color.background"));
		UIManager.put("Label.font", lookDesign.getFont("label.font"));
	}

	/** Also makes the language (e.g. "es") the default locale of the windows. */
	public static void initialise(String language)
	{
		if (language != null)
			Locale.setDefault(Locale.forLanguageTag(language));
		initialise();
	}

	public static class LookDesign
	{
		private final Map<String, Color> mcolor = new HashMap<String, Color>();
		private final Map<String, Font> mfont = new HashMap<String, Font>();

		public LookDesign()
		{
			mcolor.put("button.color.foreground", new Color(0x33, 0x33, 0x33));
			mcolor.put("label.color.background", new Color(0xF2, 0xF2, 0xF2));
			mfont.put("label.font", new Font(Font.SANS_SERIF, Font.PLAIN, 13));
		}

		public Color getColor(String name)
		{
			return mcolor.get(name);
		}

		public Font getFont(String name)
		{
			return mfont.get(name);
		}
	}
}
