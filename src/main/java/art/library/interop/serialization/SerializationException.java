/*
 * Checked exception for JSON read and write failures, optionally carrying the underlying cause.
 */
package art.library.interop.serialization;

public class SerializationException extends Exception
{
	public SerializationException(String message)
	{
		super(message);
	}

	public SerializationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
