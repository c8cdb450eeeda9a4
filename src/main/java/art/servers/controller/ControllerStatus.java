/*
 * Runs a five-second loop on its own thread, writing traces and the update time into the realtime
 * part of the application it was given, which getApplication hands back.
 */
package art.servers.controller;

import art.library.model.devices.application.Application;
import art.library.model.devices.application.ApplicationRealtime;
import art.servers.Shared;

/**
 * Keeps the application device (the server itself) up to date: its realtime time stamp and its
 * last traces, every 5 seconds.
 */
public class ControllerStatus extends Controller
{
	private final Application application;

	/**
	 * Does not start the thread; the caller must start it.
	 */
	public ControllerStatus(Application application)
	{
		this.application = application;
		setName("Controller status");
	}

	public Application getApplication()
	{
		return application;
	}

	public void run()
	{
		while (!isInterrupted() && !exit)
		{
			try
			{
				ApplicationRealtime realtime = application.getDeviceRealtime();
				if (Shared.model != null)
					realtime.traces = Shared.model.getLastTraces(Shared.getLanguage(), Shared.getApplicationName(), 1000);
				realtime.setLastTimestampUpdate(System.currentTimeMillis());
			}
			catch (Exception e)
			{
				// Errors are printed and the loop goes on.
				Shared.printstack(getName(), e);
			}
			try
			{
				sleep(5000);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}
}
