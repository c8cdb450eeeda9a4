/*
 * Thread type for the NTP HTTP section; its constructor ignores the settings.
 */
package art.servers.controller;

import art.servers.configuration.ConfigurationNtpHttp;

public class ControllerNtpHttp extends Controller
{
	public ControllerNtpHttp(ConfigurationNtpHttp configuration)
	{
	}
}
