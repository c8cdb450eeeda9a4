/*
 * Icon URLs by size; each x24 constant maps its name to a 24x24 PNG under the shared resources.
 */
package art.library.icons;

import java.net.URL;

import art.library.utils.resources.Resources;

/**
 * The shared icons, by size.
 */
public class FlatIcons
{
	public enum x24
	{
		DOWNLOAD("download");

		private final String name;

		x24(String name)
		{
			this.name = name;
		}

		public URL getURL()
		{
			return Resources.getResourceURL("data/art.client/icons/24x24/" + name + ".png");
		}
	}
}
