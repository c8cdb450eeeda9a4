/*
 * Holds the numeric id of one operating-system process.
 */
package art.library.utils.windows;

public class SystemProcess
{
	public long pid;

	public SystemProcess(long pid)
	{
		this.pid = pid;
	}
}
