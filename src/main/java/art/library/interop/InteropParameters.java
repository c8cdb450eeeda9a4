package art.library.interop;

import java.util.ArrayList;
import java.util.List;

import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;

/**
 * Named string parameters of an operation, and the body that goes with them.
 */
public class InteropParameters
{
	public List<InteropParameter> lparameter = new ArrayList<InteropParameter>();

	public byte[] body = null;

	public void addParameter(String name, String value)
	{
		addParameter(new InteropParameter(name, value));
	}

	public void addParameter(InteropParameter parameter)
	{
		lparameter.add(parameter);
	}

	public boolean hasParameter(String name)
	{
		for (InteropParameter parameter : lparameter)
			if (parameter.name.equals(name)) return true;
		return false;
	}

	public Object getParameterValue(String name)
	{
		for (InteropParameter parameter : lparameter)
			if (parameter.name.equals(name)) return parameter.value;
		return null;
	}

	/** The body as the given class, or the raw bytes for byte[].class. */
	public Object getBodyContentValue(Class<?> clazz) throws SerializationException
	{
		if (clazz == byte[].class) return body;
		if (body == null) throw new SerializationException("No body");
		return Serialization.deserialize(clazz, body);
	}
}
