package art.servers.configuration;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * "Properties" are set as Java system properties at start; "Executable name" enables the guard
 * against a second running copy.
 */
public class ConfigurationGeneral
{
	@JsonProperty("Language")
	public String language = null;

	@JsonProperty("Properties")
	public Map<String, String> mproperties = null;

	@JsonProperty("Executable name")
	public String executableName = null;

	@JsonProperty("Window X")
	public int windowX = 0;

	@JsonProperty("Window Y")
	public int windowY = 0;

	@JsonProperty("Window width")
	public int windowW = 1024;

	@JsonProperty("Window height")
	public int windowH = 768;
}
