/*
 * Opens, copies or locates a resource by path; getResourceFile builds on getResourceStream, and
 * getResourceURL repeats the same file-first lookup.
 */
package art.library.utils.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Resources such as "data/..." paths, taken from the working folder when there, else from the
 * class path.
 */
public class Resources
{
	public static InputStream getResourceStream(String path) throws Exception
	{
		File file = new File(path);
		// A relative path resolves against the working directory.
		if (file.exists()) return new FileInputStream(file);
		InputStream stream = Resources.class.getClassLoader().getResourceAsStream(path);
		// A miss in both places raises FileNotFoundException carrying the path.
		if (stream == null) throw new java.io.FileNotFoundException(path);
		return stream;
	}

	public static File getResourceFile(String path) throws Exception
	{
		File file = new File(path);
		if (file.exists()) return file;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Keeps the extension, so "data/map.png" becomes a temporary "map-<random>.png"; a name
		// without a dot, or starting with one, becomes the whole prefix.
		File temporary = File.createTempFile(dot > 0 ? name.substring(0, dot) + "-" : name, dot > 0 ? name.substring(dot) : null);
		// The copy disappears when the JVM exits, so callers must not rely on it past shutdown.
		temporary.deleteOnExit();
		try (InputStream stream = getResourceStream(path))
		{
			Files.copy(stream, temporary.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return temporary;
	}

	public static URL getResourceURL(String path)
	{
		try
		{
			File file = new File(path);
			// A path that cannot become a URL falls through to the class-path lookup.
			if (file.exists()) return file.toURI().toURL();
		}
		catch (Exception e)
		{
		}
		// Null when missing in both places, unlike getResourceStream, which throws.
		return Resources.class.getClassLoader().getResource(path);
	}
}
