/*
 * Checks where a rebuilt Model gets its devices: from the timeless database store after an update,
 * or from the snapshot when restoreDevices is set. In both cases the controllers file is deleted
 * first, so it cannot be the source. setUp points the application name into a temporary folder and
 * writes app.controllers.json there with one device named "From file". tearDown drops the device's
 * rows and resets the shared database and the restore flag.
 */
package art.servers.rtzserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceInformation;
import art.library.model.devices.application.Application;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerInformation;
import art.servers.TestDatabase;
import art.servers.configuration.Configuration;
import art.servers.configuration.ConfigurationListener;
import art.servers.controller.ControllerStatus;

class ModelTest
{
	@TempDir
	Path folder;

	private final String identifier = "model-test";

	@BeforeEach
	void setUp() throws Exception
	{
		// The controllers file is written as app.controllers.json beside this name, and that is
		// where the model looks for it.
		Shared.setApplicationName(folder.resolve("app").toString());
		Shared.configuration = new Configuration();
		Shared.configuration.listener = new ConfigurationListener();
		Shared.controllerStatus = new ControllerStatus(new Application(new DeviceInformation()));
		RTZ32_ControllerInformation information = new RTZ32_ControllerInformation();
		information.identifier = identifier;
		information.name = "From file";
		Files.write(folder.resolve("app.controllers.json"), Serialization.serialize(new RTZ32_ControllerInformation[] { information }));
	}

	@AfterEach
	void tearDown() throws Exception
	{
		TestDatabase.forget(identifier);
		if (Shared.controllerDatabase != null)
			Shared.controllerDatabase.interrupt();
		Shared.controllerDatabase = null;
		Shared.restoreDevices = false;
	}

	@Test
	void devicesComeBackFromTheTimelessStore() throws Exception
	{
		Shared.controllerDatabase = TestDatabase.open();
		Model model = new Model(Shared.configuration);
		RTZ32_Controller device = (RTZ32_Controller) model.getDevice(identifier);
		RTZ32_Controller replacement = Serialization.clone(device);
		// The nanoTime suffix makes the name differ on every run, so a value left over from an
		// earlier run cannot pass the check.
		String name = "Updated " + System.nanoTime();
		replacement.getDeviceInformation().name = name;
		model.updateDevice(device, replacement);
		new File(folder.toFile(), "app.controllers.json").delete();

		Device stored = new Model(Shared.configuration).getDevice(identifier);
		assertEquals(name, ((RTZ32_Controller) stored).getDeviceInformation().name);
	}

	@Test
	void restoreReadsTheSnapshot() throws Exception
	{
		// The first Model is built from the file; it is what leaves the snapshot that the second
		// Model restores.
		new Model(Shared.configuration);
		new File(folder.toFile(), "app.controllers.json").delete();
		Shared.restoreDevices = true;

		assertEquals(identifier, new Model(Shared.configuration).getDevices()[0].getIdentifier());
	}
}
