package art.library.interop;

/**
 * What an operation answers: an object sent as JSON, or bytes sent with their mime type and file
 * name.
 */
public class InteropResponse
{
	public String mime = null;

	public String name = null;

	private final Object response;

	public final boolean compressed;

	public InteropResponse(Object response)
	{
		this(response, false);
	}

	public InteropResponse(Object response, boolean compressed)
	{
		this.response = response;
		this.compressed = compressed;
	}

	public Object getResponse()
	{
		return response;
	}
}
