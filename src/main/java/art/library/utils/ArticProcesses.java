/*
 * Reports the current process id and finds running processes by executable name through the Java
 * ProcessHandle API, wrapping each pid found in a SystemProcess.
 */
package art.library.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import art.library.utils.windows.SystemProcess;

public class ArticProcesses
{
	public static long getPID()
	{
		return ProcessHandle.current().pid();
	}

	/** The running processes whose executable has the given file name. */
	public static List<SystemProcess> getProcesses(String executable)
	{
		List<SystemProcess> result = new ArrayList<SystemProcess>();
		// Processes whose command line the system does not reveal are skipped silently.
		ProcessHandle.allProcesses().forEach(process -> process.info().command().ifPresent(command -> {
			// Compares only the file name, ignoring case, so "Server.EXE" matches a command ending
			// in server.exe.
			if (new File(command).getName().equalsIgnoreCase(executable)) result.add(new SystemProcess(process.pid()));
		}));
		return result;
	}
}
