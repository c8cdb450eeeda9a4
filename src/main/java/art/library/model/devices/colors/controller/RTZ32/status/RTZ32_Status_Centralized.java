package art.library.model.devices.colors.controller.RTZ32.status;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether the server keeps the controller connected.
 */
public class RTZ32_Status_Centralized
{
	@JsonProperty("Centralized")
	public boolean centralized = true;
}
