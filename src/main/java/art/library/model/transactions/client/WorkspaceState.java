package art.library.model.transactions.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import art.library.interop.serialization.Serialization;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The saved state of a workspace component: named values, kept as JSON trees so the state can be
 * stored and read back.
 */
public class WorkspaceState
{
	@JsonProperty("Values")
	public Map<String, Object> mvalue = new HashMap<String, Object>();

	public void saveValue(String name, Object value)
	{
		mvalue.put(name, Serialization.mapper.valueToTree(value));
	}

	public <T> Optional<T> getValueOpt(Class<T> clazz, String name)
	{
		try
		{
			return Optional.ofNullable(Serialization.mapper.convertValue(mvalue.get(name), clazz));
		}
		catch (Exception e)
		{
			return Optional.empty();
		}
	}
}
