/*
 * Funnels all JSON reading and writing through one shared, preconfigured Jackson mapper: bytes,
 * streams or files become instances of a requested class, and objects become compact bytes or
 * indented text. Every Jackson failure is rethrown as a SerializationException carrying the
 * original cause, except in clone, which throws unchecked.
 */
package art.library.interop.serialization;

import java.io.File;
import java.io.InputStream;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON serialization on Jackson. The model classes are read and written through their public
 * fields; getters and setters count only where they carry a @JsonProperty.
 */
public class Serialization
{
	/**
	 * Reading ignores JSON keys with no matching field, and writing an object with no visible
	 * property gives {} rather than failing, as happens for the empty DeviceStatus.
	 */
	public static final ObjectMapper mapper = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
			.setVisibility(PropertyAccessor.CREATOR, Visibility.PUBLIC_ONLY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static Object deserialize(Class<?> clazz, File file) throws SerializationException
	{
		try
		{
			return mapper.readValue(file, clazz);
		}
		catch (Exception e)
		{
			// The file is prefixed to the message so a failed load names which file it was.
			throw new SerializationException(file + ": " + e.getMessage(), e);
		}
	}

	public static Object deserialize(Class<?> clazz, InputStream stream) throws SerializationException
	{
		try
		{
			return mapper.readValue(stream, clazz);
		}
		catch (Exception e)
		{
			throw new SerializationException(e.getMessage(), e);
		}
	}

	public static Object deserialize(Class<?> clazz, byte[] data) throws SerializationException
	{
		try
		{
			return mapper.readValue(data, clazz);
		}
		catch (Exception e)
		{
			throw new SerializationException(e.getMessage(), e);
		}
	}

	public static byte[] serialize(Object object) throws SerializationException
	{
		try
		{
			return mapper.writeValueAsBytes(object);
		}
		catch (Exception e)
		{
			throw new SerializationException(e.getMessage(), e);
		}
	}

	public static String toPrettyString(Object object) throws SerializationException
	{
		try
		{
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
		}
		catch (Exception e)
		{
			throw new SerializationException(e.getMessage(), e);
		}
	}

	/** A deep copy through JSON; a failure is a programming error, so it is unchecked. */
	@SuppressWarnings("unchecked")
	public static <T> T clone(T object)
	{
		if (object == null) return null;
		try
		{
			// Round-trips through the runtime class, so a subclass comes back as itself; state the
			// mapper cannot see returns at its defaults.
			return (T) mapper.readValue(mapper.writeValueAsBytes(object), object.getClass());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
