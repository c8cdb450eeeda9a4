/*
 * Thread type for the Transactions section; its constructor ignores the settings.
 */
package art.servers.controller;

import art.servers.configuration.ConfigurationTransactions;

public class ControllerTransactions extends Controller
{
	public ControllerTransactions(ConfigurationTransactions configuration)
	{
	}
}
