/*
 * Holds the server's global state in static fields, namely flags, configuration, device model,
 * controller list and one instance of each service controller, so any class reaches them directly.
 * Message texts are looked up per language and cached once read. Logging goes through println,
 * which sends each line to the console and also to the window and the debug listener once they
 * exist; traceInformation additionally records the trace in the model. Version strings come from
 * properties files on the class path.
 */
package art.servers;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import art.library.interop.serialization.Serialization;
import art.library.utils.resources.Resources;
import art.servers.configuration.Configuration;
import art.servers.controller.Controller;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ControllerListener;
import art.servers.controller.ControllerListenerDebug;
import art.servers.controller.ControllerListenerHttp;
import art.servers.controller.ControllerListenerHttps;
import art.servers.controller.ControllerNtpHttp;
import art.servers.controller.ControllerProcessInformation;
import art.servers.controller.ControllerStatus;
import art.servers.controller.ControllerTransactions;
import art.servers.controller.ControllerUserPermissions;
import art.servers.controller.FactoryController;
import art.servers.gui.ArticWindow;
import art.servers.types.HttpAuthentication;

/**
 * State and services shared by the whole server.
 */
public class Shared
{
	public static boolean debug = false;
	public static boolean reloadDevices = false;
	public static boolean restoreDevices = false;

	public static Configuration configuration = null;
	public static Model model = null;
	/**
	 * Copy-on-write, so getDeviceController iterates a snapshot while other threads add or remove
	 * controllers.
	 */
	public static List<Controller> lcontroller = new CopyOnWriteArrayList<Controller>();
	public static FactoryController factory = null;

	/**
	 * Each service controller stays null until created; users check first, as Model.store does
	 * with controllerDatabase.
	 */
	public static ControllerStatus controllerStatus = null;
	public static ControllerDatabase controllerDatabase = null;
	public static ControllerUserPermissions controllerUserPermissions = null;
	public static ControllerProcessInformation controllerProcessInformation = null;
	public static ControllerTransactions controllerTransactions = null;
	public static ControllerNtpHttp controllerNtpHttp = null;
	public static ControllerListener controllerListener = null;
	public static ControllerListenerHttp controllerListenerHttp = null;
	public static ControllerListenerHttps controllerListenerHttps = null;
	public static ControllerListenerDebug controllerListenerDEBUG = null;
	public static ArticWindow window = null;

	private static String applicationName = null;
	private static String applicationCode = null;
	/**
	 * Language to (key to text) cache, filled by getMessage; computeIfAbsent on the concurrent map
	 * reads each language file at most once.
	 */
	private static final Map<String, Map<String, String>> mmessages = new ConcurrentHashMap<String, Map<String, String>>();

	public static void setApplicationName(String name)
	{
		applicationName = name;
	}

	public static String getApplicationName()
	{
		return applicationName;
	}

	public static void setApplicationCode(String code)
	{
		applicationCode = code;
	}

	public static String getApplicationCode()
	{
		return applicationCode;
	}

	public static String getLanguage()
	{
		// Null until a configuration with a general section is loaded, which makes getMessage hand
		// keys back unchanged.
		return ((configuration == null) || (configuration.general == null)) ? null : configuration.general.language;
	}

	public static String getMessage(String key)
	{
		return getMessage(getLanguage(), key);
	}

	/**
	 * The text of a message in a language. Keys are the English texts; a language's texts come
	 * from data/<application>.messages.<language>.json (an object of key to text), and a key it
	 * lacks answers itself.
	 */
	public static String getMessage(String language, String key)
	{
		// A null language falls back to the configured one.
		if (language == null)
			language = getLanguage();
		// With no language or no key there is nothing to translate, so the key returns as is, null
		// included.
		if ((language == null) || (key == null))
			return key;
		// The first call for a language reads its file; later calls use the cached map.
		Map<String, String> mmessage = mmessages.computeIfAbsent(language, Shared::readMessages);
		String message = mmessage.get(key);
		// A key absent from the language's file, e.g. "Device added" for "es", answers "Device
		// added".
		return (message == null) ? key : message;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> readMessages(String language)
	{
		// With application "app" and language "es" this reads data/app.messages.es.json, from the
		// working folder before the class path.
		try (InputStream stream = Resources.getResourceStream("data/" + applicationName + ".messages." + language + ".json"))
		{
			return (Map<String, String>) Serialization.deserialize(HashMap.class, stream);
		}
		catch (Exception e)
		{
			// Any failure, a missing file included, gives an empty map that is cached, so that
			// language's keys answer themselves until restart.
			return new HashMap<String, String>();
		}
	}

	/** Prints a line to the console, the window and the debug listener's clients. */
	public static void println(String source, String message)
	{
		// Builds "<local time to the millisecond> [source] message"; a new SimpleDateFormat per
		// call avoids sharing one, which is not thread-safe, between threads.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis()) + " [" + source + "] " + message;
		System.out.println(line);
		// Before the window or debug listener exists, the line reaches the console alone.
		if (window != null)
			window.println(line);
		if (controllerListenerDEBUG != null)
			controllerListenerDEBUG.println(line);
	}

	public static void println(String source, Throwable exception)
	{
		// Prints only toString, class and message, without a stack; printstack gives the stack.
		println(source, exception.toString());
	}

	public static void printstack(String source, Throwable exception)
	{
		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
		// The whole stack goes out as one multi-line message, its trailing newline trimmed.
		println(source, writer.toString().trim());
	}

	/** Prints and keeps a trace of what the server does (see Model.getLastTraces). */
	public static void traceInformation(String source, String message)
	{
		println(source, message);
		// Traces raised before the model exists are printed but not kept.
		if (model != null)
			model.addTrace(source, message, null, null);
	}

	public static void traceInformation(String source, String action, String detail, HttpAuthentication authentication, String language)
	{
		String user = (authentication == null) ? null : authentication.user;
		// The console line is translated now, e.g. "Device added: D1 (admin)" in English.
		println(source, getMessage(language, action) + ": " + detail + ((user == null) ? "" : " (" + user + ")"));
		// The model keeps the untranslated action key so getLastTraces can translate it into each
		// reader's language.
		if (model != null)
			model.addTrace(source, action, detail, user);
	}

	/** The controller of a device; null when there is none. */
	public static ControllerDevice getDeviceController(String identifier)
	{
		if (identifier == null)
			return null;
		// The first device controller whose device has the identifier wins; other controllers are
		// skipped.
		for (Controller controller : lcontroller)
			if ((controller instanceof ControllerDevice) && identifier.equals(((ControllerDevice) controller).getDevice().getIdentifier()))
				return (ControllerDevice) controller;
		return null;
	}

	public static boolean isServerEnabled()
	{
		return true;
	}

	/** The version in <application>.version.properties on the class path, or "unknown". */
	public static String version()
	{
		// With application "app" this reads app.version.properties; a missing file or version key
		// gives "unknown".
		String version = readVersion(applicationName + ".version.properties");
		return (version == null) ? "unknown" : version;
	}

	/** Prints the version of a library whose properties file is on the class path. */
	public static void printVersion(String name, String file)
	{
		String version = readVersion(file);
		// Nothing is printed when the file or its version key is missing.
		if (version != null)
			System.out.println(name + ", version " + version);
	}

	private static String readVersion(String file)
	{
		// Looks only on the class path, unlike Resources, which tries the working folder first.
		try (InputStream stream = Shared.class.getClassLoader().getResourceAsStream(file))
		{
			if (stream == null)
				return null;
			Properties properties = new Properties();
			properties.load(stream);
			// Null when the key is absent; read errors also end in null through the catch.
			return properties.getProperty("version");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
