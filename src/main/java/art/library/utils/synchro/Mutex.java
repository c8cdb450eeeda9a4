package art.library.utils.synchro;

/**
 * A binary lock with no owner: any thread may release it and it is not reentrant, so one thread
 * can wait on it for another to release it.
 */
public class Mutex
{
	private boolean locked = false;

	public synchronized void lockWrite()
	{
		while (locked)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
		locked = true;
	}

	/** Waits at most timeout ms; returns without the lock when the time runs out. */
	public synchronized void lockWrite(long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		long left = timeout;
		while (locked && left > 0)
		{
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
			left = end - System.currentTimeMillis();
		}
		if (!locked) locked = true;
	}

	public synchronized void releaseWrite()
	{
		locked = false;
		notifyAll();
	}

	public synchronized boolean isWriteLocked()
	{
		return locked;
	}
}
