package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.DeviceInformation;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RTZ32_ControllerInformation extends DeviceInformation
{
	/** 3 master, 4 slave, 5 and 6 master and slave correlations. */
	@JsonProperty("Mode")
	public int mode = 0;
}
