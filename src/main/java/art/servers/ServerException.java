/*
 * Server error with a message, or wrapping another exception and its message.
 */
package art.servers;

public class ServerException extends Exception
{
	public ServerException(String message)
	{
		super(message);
	}

	public ServerException(Exception exception)
	{
		super(exception.getMessage(), exception);
	}
}
