package art.servers.controller;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.servers.ServerException;
import art.servers.Shared;
import art.servers.types.HttpAuthentication;

/**
 * Operations of a server: each public method "name(InteropParameters)" answering an
 * InteropResponse is the operation of that name.
 */
public class ListenerImplementation
{
	/** Parameter under which the listener passes the request's "Authorization" header. */
	public static final String AUTHORIZATION = "Authorization";

	/** Parameter under which the listener passes the client's address. */
	public static final String ADDRESS = "Address";

	public ListenerImplementation()
	{
	}

	/** The devices of the server. */
	public InteropResponse getDevices(InteropParameters parameters) throws SerializationException
	{
		return new InteropResponse(Shared.model.getDevices());
	}

	public InteropResponse listMaps(InteropParameters parameters) throws SerializationException
	{
		throw new SerializationException("Not supported");
	}

	public InteropResponse getMap(InteropParameters parameters) throws SerializationException
	{
		throw new SerializationException("Not supported");
	}

	public InteropResponse addMap(InteropParameters parameters) throws SerializationException
	{
		throw new SerializationException("Not supported");
	}

	public InteropResponse deleteMap(InteropParameters parameters) throws SerializationException
	{
		throw new SerializationException("Not supported");
	}

	/**
	 * A time given as milliseconds since 1970, or as local "yyyy-MM-dd HH:mm:ss.SSS",
	 * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
	 */
	public long getTimestamp(String value) throws ServerException
	{
		if (value == null)
			throw new ServerException("Invalid timestamp");
		value = value.trim();
		if (value.matches("-?\\d+"))
			return Long.parseLong(value);
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				if (value.length() == pattern.length())
					return format.parse(value).getTime();
			}
			catch (Exception e)
			{
			}
		}
		throw new ServerException("Invalid timestamp");
	}

	/** The user of the request (Basic authentication) and its address; null fields when unknown. */
	public HttpAuthentication getHttpAuthentication(InteropParameters parameters) throws SerializationException
	{
		HttpAuthentication authentication = new HttpAuthentication();
		authentication.address = (String) parameters.getParameterValue(ADDRESS);
		String header = (String) parameters.getParameterValue(AUTHORIZATION);
		if ((header != null) && header.regionMatches(true, 0, "Basic ", 0, 6))
		{
			try
			{
				String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = credentials.indexOf(':');
				authentication.user = (colon < 0) ? credentials : credentials.substring(0, colon);
				authentication.password = (colon < 0) ? null : credentials.substring(colon + 1);
			}
			catch (IllegalArgumentException e)
			{
				throw new SerializationException("Invalid authorization");
			}
		}
		return authentication;
	}
}
