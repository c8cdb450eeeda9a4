/*
 * General settings; language is read from the JSON key "Language".
 */
package art.client.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationGeneral
{
	@JsonProperty("Language")
	public String language = null;
}
