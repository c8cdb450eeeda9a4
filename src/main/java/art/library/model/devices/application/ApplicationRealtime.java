package art.library.model.devices.application;

import art.library.model.devices.DeviceRealtime;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ApplicationRealtime extends DeviceRealtime
{
	/** The last traces of the application (Model.getLastTraces). */
	@JsonProperty("Traces")
	public String[] traces = null;
}
