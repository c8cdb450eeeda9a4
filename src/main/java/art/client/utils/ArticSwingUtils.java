package art.client.utils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.function.BooleanSupplier;

/**
 * Waits, polling loops, reflection and formatting for the panels.
 */
public class ArticSwingUtils
{
	/** Waits until the condition holds, at most the seconds given; polls every 10 ms. */
	public static boolean waitTo(BooleanSupplier condition, int seconds)
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() >= end)
				return false;
			sleep(10);
		}
		return true;
	}

	/** Runs the action every period (s) while the condition holds. */
	public static void doWhile(Runnable action, BooleanSupplier condition, int period)
	{
		while (condition.getAsBoolean())
		{
			action.run();
			sleep(period * 1000L);
		}
	}

	private static void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static class Reflection
	{
		/** Calls the public method without arguments, if the object has one; errors are ignored. */
		public static void callMethod(String name, Object object)
		{
			try
			{
				object.getClass().getMethod(name).invoke(object);
			}
			catch (Exception e)
			{
			}
		}

		/** The public field's value as text; empty when missing or null. */
		public static Optional<String> getValueOpt(String name, Object object)
		{
			try
			{
				Field field = object.getClass().getField(name);
				return Optional.ofNullable(field.get(object)).map(String::valueOf);
			}
			catch (Exception e)
			{
				return Optional.empty();
			}
		}
	}

	public static class DataMapping
	{
		public static String getDateString(Date date)
		{
			return (date == null) ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		}
	}
}
