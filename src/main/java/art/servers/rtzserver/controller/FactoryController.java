/*
 * Creates the controller for an RTZ32 device and registers it in the shared controller list, first
 * removing any controller already registered under the same device identifier.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.servers.Shared;
import art.servers.controller.ControllerDevice;

public class FactoryController extends art.servers.controller.FactoryController {

    @Override
    public ControllerDevice addController(Device device) {
        ControllerDevice controller = null;
        try {
           RTZ32_Controller rtz32_controller = (RTZ32_Controller) device;
            try {
               // A missing or differently typed existing controller is ignored, so the removal
               // step never stops creation.
               Controller controllerController = (Controller) Shared.getDeviceController(device.getIdentifier());
               if (controllerController != null)
                  Shared.lcontroller.remove(controllerController);
            }
            catch (Exception e) {}
       
            // Only the types RTZ and RMZ, compared case-insensitively, get a controller; both
            // build the same Controller_RTZ32, which is added to the list before it is started.
            if (rtz32_controller.getDeviceInformation().type.equalsIgnoreCase("RTZ")) {
               controller = new Controller_RTZ32(rtz32_controller);
               Shared.lcontroller.add(controller);
               controller.start();
            }
            else if (rtz32_controller.getDeviceInformation().type.equalsIgnoreCase("RMZ")) {
                controller = new Controller_RTZ32(rtz32_controller);
                Shared.lcontroller.add(controller);
                controller.start();
            }
       } 
       catch (Exception e) {
       }
       // Null when the device is not an RTZ32_Controller, when its type matches neither name, or
       // when any step above threw.
       return controller;
    }
    
    @Override
    public void removeController(ControllerDevice controller) {
    
    }
}
