package art.library.utils.common;

public class StringUtils
{
	/** The integers of a text split by a separator, e.g. "1,2,5" gives {1, 2, 5}; blank tokens are skipped. */
	public static int[] obtenerTokensInt(String text, String separator)
	{
		if (text == null) return new int[0];
		return java.util.Arrays.stream(text.split(java.util.regex.Pattern.quote(separator)))
				.map(String::trim).filter(token -> !token.isEmpty()).mapToInt(Integer::parseInt).toArray();
	}
}
