package art.client.configuration;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The client's settings; lmessage holds the texts of the current language (English key to text).
 */
public class Configuration
{
	@JsonProperty("General")
	public ConfigurationGeneral general = new ConfigurationGeneral();

	@JsonIgnore
	public Map<String, String> lmessage = null;
}
