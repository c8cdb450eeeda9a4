package art.library.utils.common;

public class TimeUtils
{
	/** Epoch milliseconds at which the current period of the given seconds began. */
	public static long thisperiod(int period)
	{
		long now = System.currentTimeMillis();
		if (period <= 0) return now;
		return now - (now % (period * 1000L));
	}
}
