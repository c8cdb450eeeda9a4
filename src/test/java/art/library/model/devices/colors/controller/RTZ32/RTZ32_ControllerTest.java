/*
 * Checks that an RTZ32 controller device keeps all of its RTZ32-specific parts when read from the
 * shipped JSON file, when cloned by serialization, and when stored in a timeless persistence row
 * and rebuilt. controller builds a device with one marked value in each part: information, status,
 * alarms, realtime and configuration. assertCopy compares whole JSON trees and then checks the
 * concrete classes and the marked values one by one.
 */
package art.library.model.devices.colors.controller.RTZ32;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceInformationConnection;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms_Flashing;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Trolley_Detector;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Centralized;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Group;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Table;

class RTZ32_ControllerTest
{
	@Test
	void theShippedDevicesFileReadsAsControllerInformation() throws Exception
	{
		// The file is read from the directory in the basedir system property, or from the working
		// directory if that property is not set.
		RTZ32_ControllerInformation[] devices = (RTZ32_ControllerInformation[]) Serialization.deserialize(RTZ32_ControllerInformation[].class,
				new java.io.File(System.getProperty("basedir", "."), "art.servers.rtzserver.controllers.json"));
		assertEquals("rtz32_1", devices[0].getIdentifier());
		assertEquals("RTZ", devices[0].type);
		assertEquals(3, devices[0].mode);
		assertEquals("127.0.0.1", devices[0].connection.address);
		assertEquals(10001, devices[0].connection.dataPort);
		assertEquals(10002, devices[0].connection.controlPort);
		assertEquals(3000, devices[0].connection.readTimeout);
	}

	private static RTZ32_Controller controller()
	{
		RTZ32_ControllerInformation information = new RTZ32_ControllerInformation();
		information.identifier = "rtz32_9001";
		information.name = "Junction 1";
		information.mode = 3;
		information.connection = new DeviceInformationConnection();
		information.connection.address = "127.0.0.1";
		information.connection.dataPort = 4001;
		RTZ32_Controller controller = new RTZ32_Controller(information);
		// Each part carries its own marker value, 1000 through 5000, so a value landing in the
		// wrong field or part fails one of the checks.
		controller.status = new RTZ32_ControllerStatus();
		controller.status.rtz32 = new RTZ32_Status();
		controller.status.rtz32.groups.add(new RTZ32_Status_Group(1));
		controller.status.rtz32.tables.put(5, new RTZ32_Status_Table(5, 1000L));
		controller.status.rtz32.centralized = new RTZ32_Status_Centralized();
		// The blown red of group 1 is set to 2000; assertCopy reads it back from groups.get(0).
		controller.status.rtz32.setBlownRed(1, true, 2000L);
		controller.alarms = new RTZ32_ControllerAlarms();
		controller.alarms.rtz32 = new RTZ32_Alarms();
		controller.alarms.rtz32.flashing = new RTZ32_Alarms_Flashing();
		controller.alarms.rtz32.flashing.alarm_watchdog = 3000L;
		controller.setAlarm("alarm_controller_offline", 4000L);
		controller.realtime = new RTZ32_ControllerRealtime();
		controller.realtime.rtz32 = new RTZ32_Realtime();
		// The detector impulse is recorded under trolley 2, which assertCopy expects as
		// detectors.get(0).trolley.
		controller.realtime.rtz32.addImpulse(2, new RTZ32_Realtime_Impulse_Trolley_Detector(5000L, 7, 3));
		controller.configuration = new RTZ32_ControllerConfiguration();
		controller.configuration.rtz32 = new RTZ32_Configuration();
		controller.configuration.rtz32.description = "read at start";
		return controller;
	}

	private static void assertCopy(RTZ32_Controller expected, Device actual)
	{
		// Equal JSON trees prove that every serialized value matches. The assertInstanceOf checks
		// below add the runtime classes of the nested parts, which equal trees alone do not show.
		assertEquals(Serialization.mapper.valueToTree(expected), Serialization.mapper.valueToTree(actual));
		RTZ32_Controller controller = (RTZ32_Controller) actual;
		assertEquals(4001, controller.getDeviceInformation().connection.dataPort);
		assertInstanceOf(RTZ32_Status_Group.class, controller.getDeviceStatus().rtz32.groups.get(0));
		assertInstanceOf(RTZ32_Status_Table.class, controller.getDeviceStatus().rtz32.tables.get(5));
		assertEquals(2000L, controller.getDeviceStatus().rtz32.groups.get(0).blownRed);
		assertEquals(3000L, controller.getDeviceAlarms().rtz32.flashing.alarm_watchdog);
		assertEquals(4000L, controller.getDeviceAlarms().alarm_controller_offline);
		assertEquals(2, controller.getDeviceRealtime().rtz32.trolley.detectors.get(0).trolley);
		assertInstanceOf(RTZ32_Configuration.class, controller.getDeviceConfiguration().rtz32);
		assertEquals("rtz32_9001", controller.getIdentifier());
	}

	@Test
	void publishedCloneKeepsTheRtz32PartsAndAllValues()
	{
		RTZ32_Controller controller = controller();
		assertCopy(controller, Serialization.clone(controller));
	}

	@Test
	void timelessRowRebuildsTheDeviceAsItsOwnClass() throws Exception
	{
		RTZ32_Controller controller = controller();
		// The controller is wrapped in a timeless persistence row, the row is cloned through
		// serialization, and getDevices rebuilds the device from it; the result must be an
		// RTZ32_Controller equal to the original.
		List<Device> ldevice = DevicePersistenceTimeless.getDevices(List.of(Serialization.clone(new DevicePersistenceTimeless(controller))));
		assertCopy(controller, ldevice.get(0));
	}
}
