/*
 * Shared start-up for server applications, run as preinitialise and then postinitialise.
 * preinitialise reads flags and configuration, applies system properties, checks and may write the
 * licence, and decrypts database credentials. It then builds the Application record and status
 * controller, exits if another copy is running, and creates the database, permission, transaction
 * and NTP controllers. postinitialise opens the window, builds the listeners after decrypting
 * their credentials, starts the debug listener and status controller, and prints versions. Both
 * work through static fields of Shared, and postinitialise needs the status controller and
 * configuration that preinitialise sets up.
 */
package art.servers;

import art.library.gui.flat.FlatDialog;
import art.library.model.devices.application.Application;
import art.library.model.devices.application.ApplicationAlarms;
import art.library.model.devices.application.ApplicationRealtime;
import art.library.model.devices.application.ApplicationStatus;
import art.library.persistence.PersistenceDatabaseParameters;
import art.library.utils.ArticProcesses;
import art.library.utils.licence.Licence;
import art.library.utils.windows.SystemProcess;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerListener;
import art.servers.controller.ControllerListenerDebug;
import art.servers.controller.ControllerListenerHttp;
import art.servers.controller.ControllerListenerHttps;
import art.servers.controller.ControllerNtpHttp;
import art.servers.controller.ControllerProcessInformation;
import art.servers.controller.ControllerStatus;
import art.servers.controller.ControllerTransactions;
import art.servers.controller.ControllerUserPermissions;
import art.servers.gui.ArticWindow;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Start servers application
 */
public class Server {
	public static void preinitialise(String[] args) throws Exception {
		Server.preinitialise(args, art.servers.configuration.Configuration.class);
	}

	public static void preinitialise(String[] args, Class configurationClass) throws Exception {
		// Flags are matched anywhere in args, ignoring case.
		Shared.debug = Server.existParameter(args, "-debug");
		Shared.reloadDevices = Server.existParameter(args, "--reload");
		Shared.restoreDevices = Server.existParameter(args, "--restore");

		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// Configuration comes from the -config path if given, else from <name>.json in the working
		// directory, else from the data/<name>.json resource bundled with the application.
		String configurationFile = Server.getParameter(args, "-config");
		if (configurationFile != null)
			Shared.configuration = (Configuration) art.library.interop.serialization.Serialization.deserialize(configurationClass,
					new File(configurationFile));
		else {
			if (new File(Shared.getApplicationName() + ".json").exists())
				Shared.configuration = (Configuration) art.library.interop.serialization.Serialization.deserialize(configurationClass,
						new File(Shared.getApplicationName() + ".json"));
			else
				Shared.configuration = (Configuration) art.library.interop.serialization.Serialization.deserialize(configurationClass,
						art.library.utils.resources.Resources
								.getResourceStream("data/" + Shared.getApplicationName() + ".json"));
		}
		if (!Server.existParameter(args, "-nogui")) {
			art.library.gui.FlatGUI.initialise(Shared.configuration.general.language);
		}

		// Each entry overrides the JVM system property with the same key.
		if (Shared.configuration.general.mproperties != null) {
			Properties properties = System.getProperties();
			for (String key : Shared.configuration.general.mproperties.keySet()) {
				String value = Shared.configuration.general.mproperties.get(key);

				properties.setProperty(key, value);
			}
			System.setProperties(properties);
		}

		// The licence is checked only when -code is given and differs from the application code;
		// without -code, or with the matching code, start-up continues without a check.
		boolean license = true;
		if (Server.existParameter(args, "-code"))
			license = Server.getParameter(args, "-code").equals(Shared.getApplicationCode());

		if (Server.existParameter(args, "--license")) {
			String password = Server.getParameter(args, "--license");
			// Either of the two register passwords, compared ignoring case, writes <name>.license
			// as licenceGeneration(codeGeneration(code)), the exact value hasLicence expects on
			// this machine.
			if (password.equalsIgnoreCase("¡¡register!!") || password.equalsIgnoreCase("**register**")) {

				FileOutputStream fos = new FileOutputStream(new File(Shared.getApplicationName() + ".license"));
				fos.write(Licence.licenceGeneration(Licence.codeGeneration(Shared.getApplicationCode())).getBytes());
				fos.close();
			}
		}

		if (!license) {
			// With no matching licence file, codeGeneration shows the request code and ends the
			// process.
			if (!Licence.hasLicence(Shared.getApplicationCode(), new File(Shared.getApplicationName() + ".license"))) {
				// Debe generar un codigo
				Server.codeGeneration();
			}
		}
		// Base de datos codificada
		if (Shared.configuration.database != null)
			for (PersistenceDatabaseParameters parameters : Shared.configuration.database) {
				// A value that fails to decrypt is kept as written, so plain-text credentials also
				// work.
				parameters.user = Licence.decrypt(parameters.user);
				parameters.password = Licence.decrypt(parameters.password);
			}

		Application application = new Application(Shared.configuration.application);
		application.status = new ApplicationStatus();
		application.alarms = new ApplicationAlarms();
		// Listeners
		if (Shared.configuration.listener != null) {
			application.information.serverAddressExternal = Shared.configuration.listener.addressExternal;
			application.information.serverPortExternal = Shared.configuration.listener.portExternal;
		}

		Shared.controllerStatus = new ControllerStatus(application);
		Shared.lcontroller.add(Shared.controllerStatus);
		// Without a listener, the record shows this host's address and port 0.
		if (Shared.configuration.listener != null) {
			application.getDeviceInformation().serverAddress = Shared.configuration.listener.address;
			application.getDeviceInformation().serverPort = Shared.configuration.listener.port;
		} else {
			application.getDeviceInformation().serverAddress = InetAddress.getLocalHost().getHostAddress();
			application.getDeviceInformation().serverPort = 0;
		}
		// Check duplicated process
		if (Shared.configuration.general.executableName != null) {
			// Any process with the configured executable name and a different PID counts as a
			// duplicate. The first one found triggers a dialog, or console output under -nogui,
			// and the process exits with status 0.
			long pid = ArticProcesses.getPID();
			for (SystemProcess process : ArticProcesses.getProcesses(Shared.configuration.general.executableName))
				if (process.pid != pid) {
					if (!Server.existParameter(args, "-nogui")) {
						javax.swing.JOptionPane.showMessageDialog(null,
								Shared.getMessage("Process %1 already opened").replace("%1",
										Shared.configuration.general.executableName),
								Shared.getMessage("Error"), JOptionPane.ERROR_MESSAGE);
					} else {
						System.out.println(Shared.getMessage("Process %1 already opened").replace("%1",
								Shared.configuration.general.executableName));
					}
					System.exit(0);
				}
		}
		// Each controller built here is added to Shared.lcontroller in this order, but this method
		// starts none of them.
		if (Shared.configuration.database != null) {
			Shared.controllerDatabase = new ControllerDatabase(Shared.configuration);
			Shared.lcontroller.add(Shared.controllerDatabase);
		}

		// The permission and process-information controllers are kept in Shared but not added to
		// lcontroller.
		Shared.controllerUserPermissions = new ControllerUserPermissions();
		Shared.controllerProcessInformation = new ControllerProcessInformation();

		if (Shared.configuration.transactions != null) {
			Shared.controllerTransactions = new ControllerTransactions(Shared.configuration.transactions);
			Shared.lcontroller.add(Shared.controllerTransactions);
		}

		if (Shared.configuration.controllerNTPHTTP != null) {
			Shared.controllerNtpHttp = new ControllerNtpHttp(Shared.configuration.controllerNTPHTTP);
			Shared.lcontroller.add(Shared.controllerNtpHttp);
		}
	}

	public static void postinitialise(String[] args) throws Exception {
		if (!Server.existParameter(args, "-nogui")) {
			// The configured size is capped to the default screen's display mode: 2560x1440 on a
			// 1920x1080 screen becomes 1920x1080. The position is not adjusted.
			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			int screenWidth = gd.getDisplayMode().getWidth();
			int screenHeight = gd.getDisplayMode().getHeight();

			Shared.window = new ArticWindow();

			Shared.window.setLocation(Shared.configuration.general.windowX, Shared.configuration.general.windowY);
			Shared.window.setSize(Math.min(Shared.configuration.general.windowW, screenWidth),
					Math.min(Shared.configuration.general.windowH, screenHeight));
		}

		if (Shared.configuration.listener != null) {
			Shared.controllerListener = new ControllerListener(Shared.configuration.listener);
			Shared.lcontroller.add(Shared.controllerListener);
		}
		// Captura de la configuracion para guardar usuario y clave codificado
		if (Shared.configuration.listenerHttp != null) {
			// Each non-null credential is decrypted in place before the controller is built from
			// it; a value that fails to decrypt is kept as written.
			if (Shared.configuration.listenerHttp.readUser != null)
				Shared.configuration.listenerHttp.readUser = Licence
						.decrypt(Shared.configuration.listenerHttp.readUser);
			if (Shared.configuration.listenerHttp.readPassword != null)
				Shared.configuration.listenerHttp.readPassword = Licence
						.decrypt(Shared.configuration.listenerHttp.readPassword);
			if (Shared.configuration.listenerHttp.writeUser != null)
				Shared.configuration.listenerHttp.writeUser = Licence
						.decrypt(Shared.configuration.listenerHttp.writeUser);
			if (Shared.configuration.listenerHttp.writePassword != null)
				Shared.configuration.listenerHttp.writePassword = Licence
						.decrypt(Shared.configuration.listenerHttp.writePassword);
			Shared.controllerListenerHttp = new ControllerListenerHttp(Shared.configuration.listenerHttp);
			Shared.lcontroller.add(Shared.controllerListenerHttp);
		}

		if (Shared.configuration.listenerHttps != null) {
			if (Shared.configuration.listenerHttps.readUser != null)
				Shared.configuration.listenerHttps.readUser = Licence
						.decrypt(Shared.configuration.listenerHttps.readUser);
			if (Shared.configuration.listenerHttps.readPassword != null)
				Shared.configuration.listenerHttps.readPassword = Licence
						.decrypt(Shared.configuration.listenerHttps.readPassword);
			if (Shared.configuration.listenerHttps.writeUser != null)
				Shared.configuration.listenerHttps.writeUser = Licence
						.decrypt(Shared.configuration.listenerHttps.writeUser);
			if (Shared.configuration.listenerHttps.writePassword != null)
				Shared.configuration.listenerHttps.writePassword = Licence
						.decrypt(Shared.configuration.listenerHttps.writePassword);
			// HTTPS also decrypts the keystore password.
			if (Shared.configuration.listenerHttps.keystorePassword != null)
				Shared.configuration.listenerHttps.keystorePassword = Licence
						.decrypt(Shared.configuration.listenerHttps.keystorePassword);
			Shared.controllerListenerHttps = new ControllerListenerHttps(Shared.configuration.listenerHttps);
			Shared.lcontroller.add(Shared.controllerListenerHttps);
		}

		// Only the debug listener and the status controller are started in this method; the other
		// listeners are only added to lcontroller.
		if (Shared.configuration.debug != null) {
			Shared.controllerListenerDEBUG = new ControllerListenerDebug(Shared.configuration.debug);
			Shared.controllerListenerDEBUG.start();
		}

		Shared.controllerStatus.start();

		// Loads up to 1000 recent traces into the realtime record; any failure, including a model
		// that was never set, is ignored.
		try {
			Application application = Shared.controllerStatus.getApplication();
			ApplicationRealtime realtime = application.getDeviceRealtime();
			realtime.traces = Shared.model.getLastTraces(Shared.getLanguage(), Shared.getApplicationName(), 1000);
		} catch (Exception e) {
		}

		// Each library's version is printed from its own properties file.
		System.out.println(Shared.getApplicationName() + ", version " + Shared.version());
		Shared.printVersion("art.library.adf", "adf.version.properties");
		Shared.printVersion("art.library.andigo", "andigo.version.properties");
		Shared.printVersion("art.library.flatgui", "flatgui.version.properties");
		Shared.printVersion("art.library.interop", "interop.version.properties");
		Shared.printVersion("art.library.model", "model.version.properties");
		Shared.printVersion("art.library.net", "net.version.properties");
		Shared.printVersion("art.library.osm", "osm.version.properties");
		Shared.printVersion("art.library.persistence", "persistence.version.properties");
		Shared.printVersion("art.library.server", "server.version.properties");
		Shared.printVersion("art.library.utils", "utils.version.properties");
	}

	/**
	 * Returns the argument after the first case-insensitive match. If the flag is the last
	 * argument, the index overflow is caught and null is returned, as it is for null args or a
	 * missing flag.
	 */
	public static String getParameter(String[] arguments, String parameter) {
		try {
			for (int i = 0; i < arguments.length; i++)
				if (arguments[i].equalsIgnoreCase(parameter))
					return arguments[i + 1];
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any case-insensitive exact match counts; null args give false.
	 */
	public static boolean existParameter(String[] arguments, String parameter) {
		try {
			for (int i = 0; i < arguments.length; i++)
				if (arguments[i].equalsIgnoreCase(parameter))
					return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static void codeGeneration() {
		try {
			// The request code is copied to the clipboard, printed and shown in a dialog so that
			// it can be sent to the provider.
			String code = Licence.codeGeneration(Shared.getApplicationCode());
			java.awt.datatransfer.StringSelection stringSelection = new java.awt.datatransfer.StringSelection(code);
			if (!java.awt.GraphicsEnvironment.isHeadless()) { // a server without a display has no clipboard; the code is printed below
				java.awt.datatransfer.Clipboard clpbrd = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
				clpbrd.setContents(stringSelection, null);
			}

			String message = Shared.getMessage("Copy below code and send to provider to activate product");
			message += "\n\n";
			message += code;
			message += "\n\n";
			System.out.println(message);

			FlatDialog.showDialog(null, Shared.getMessage("License code"), message, true, (byte) 0);
		} catch (Exception e) {
			// If the code cannot be built, an error message is printed and shown instead, and
			// failures of that dialog are ignored.
			try {
				String message = Shared.getMessage("Error in licence generation");
				message += "\n";
				message += Shared.getMessage("Contact provider to solve the problem");

				System.out.println(message);
				FlatDialog.showDialog(null, Shared.getMessage("Error"), message, true, (byte) 3);
			} catch (Exception e1) {
			}
		}

		// Reached after both the success and the error path, so either way the method ends the
		// process with status 0.
		System.exit(0);
	}
}
