package art.servers.types;

/**
 * The user of a request, from its Basic "Authorization" header; null fields when it has none.
 */
public class HttpAuthentication
{
	public String user = null;

	public String password = null;

	public String address = null;
}
