/*
 * Joins two arrays into a new one of the first array's type.
 */
package art.library.utils.common;

public class ArrayUtils
{
	public static <T> T[] concatenate(T[] first, T[] second)
	{
		T[] result = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
