/*
 * Splits an RTZ32 command set for one controller into separate actions, each recorded in
 * Shared.model and returned to the caller. sendCommands is the entry point: it makes sure the
 * device status holds a forcings record and a pendings record, runs the forcing commands before
 * the online commands, and then calls forceUpdate on the controller. A value set in forcings
 * blocks the online command of the same kind, which then fails with code 2, and the liberate
 * commands clear those values. Writes that succeed are noted in pendings, and configuration reads
 * and writes run on threads of their own.
 */
package art.servers.rtzserver.controller;

import art.library.interop.InteropParameters;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Forcings;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Centralized;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Forcings;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Pendings;
import art.servers.Shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods. Each action method builds a DeviceAction from the controller, the
 * request parameters and a command that holds a single field. It sets result code 1 on success or
 * 2 on failure, adds the action to Shared.model and returns it.
 */
public class Controller_RTZ32_Actions {

	/**
	 * Forcings run before online commands, so a forcing made in this request already blocks the
	 * online command of the same kind in the same request. For example, forcings.plan and
	 * online.plan sent together give a successful plan forcing, then an online plan action with
	 * code 2. The actions come back in the order they were made.
	 */
	public static DeviceAction[] sendCommands(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_ControllerCommands commands) {

		// Both records are created here when absent, so the action methods can write to them
		// without null checks. clearPendings sets pendings to null, and the next call to this
		// method creates a new empty one.
		if (controller.talker.rtz32.getDeviceStatus().rtz32.forcings == null) {
			controller.talker.rtz32.getDeviceStatus().rtz32.forcings = new RTZ32_Status_Forcings();
		}
		if (controller.talker.rtz32.getDeviceStatus().rtz32.pendings == null) {
			controller.talker.rtz32.getDeviceStatus().rtz32.pendings = new RTZ32_Status_Pendings();
		}

		List<DeviceAction> result = new ArrayList<DeviceAction>();

		if (commands.forcings != null) {
			result.addAll(
					forcings(
							controller,
							parameters,
							commands.forcings));
		}

		if (commands.online != null) {
			result.addAll(
					online(
							controller,
							parameters,
							commands.online));
		}

		// Called once after all the commands, whether any action succeeded, failed or was made at
		// all.
		controller.forceUpdate();

		return result.toArray(new DeviceAction[result.size()]);
	}

	/**
	 * Applies forcing commands. Liberations run first, so one request can release an item and
	 * force a new value for it. Without that order the new value would be refused, because the
	 * item would still count as forced. A forcing is stored in forcings only when its action ends
	 * with code 1, so a refused or failed forcing leaves the old state. Any exception skips the
	 * remaining steps and returns the actions gathered so far.
	 */
	public static List<DeviceAction> forcings(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings commands) {

		List<DeviceAction> result = new ArrayList<DeviceAction>();

		// Read once at the start. sendCommands creates both before calling here, and every step
		// below works on these same objects.
		RTZ32_Status_Forcings forcings = controller.talker.rtz32.getDeviceStatus().rtz32.forcings;
		RTZ32_Status_Pendings pendings = controller.talker.rtz32.getDeviceStatus().rtz32.pendings;

		try {

			// liberate
			if (forcings != null) {

				// Only an explicit true liberates. A null or false leaves the forcing in place and
				// produces no action.
				if (commands.liberate_control != null) {
					if (commands.liberate_control) {
						// Each sub-action gets a fresh command that holds only its own field, so
						// the recorded action shows just that one request.
						RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
						command.liberate_control = commands.liberate_control;
						result.add(liberateControl(controller, parameters, command, forcings));
					}
				}
				if (commands.liberate_computer_mode != null) {
					if (commands.liberate_computer_mode) {
						RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
						command.liberate_computer_mode = commands.liberate_computer_mode;
						result.add(liberateComputerMode(controller, parameters, command, forcings));
					}
				}
				if (commands.liberate_centralized != null) {
					if (commands.liberate_centralized) {
						RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
						command.liberate_centralized = commands.liberate_centralized;
						result.add(liberateCentralized(controller, parameters, command, forcings));
					}
				}
				if (commands.liberate_colors != null) {
					if (commands.liberate_colors) {
						RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
						command.liberate_colors = commands.liberate_colors;
						result.add(liberateColorsMode(controller, parameters, command, forcings));
					}
				}
				if (commands.liberate_plan != null) {
					if (commands.liberate_plan) {
						RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
						command.liberate_plan = commands.liberate_plan;
						result.add(liberatePlan(controller, parameters, command, forcings));
					}
				}

			}

			// control
			if (commands.control != null) {
				RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
				command.control = commands.control;
				DeviceAction action = control(controller, parameters, command, forcings, pendings);
				// Code 1 is set only after the writer call returns without an exception, and only
				// then does control count as forced.
				if (action.resultCode == 1) {
					forcings.control = command.control;
				}
				result.add(action);
			}

			// computer mode
			if (commands.computerMode != null) {
				RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
				command.computerMode = commands.computerMode;
				DeviceAction action = computerMode(controller, parameters, command, forcings, pendings);
				// Same rule as control: computer mode is marked forced only when the write did not
				// throw and no forcing was already present.
				if (action.resultCode == 1) {
					forcings.computerMode = command.computerMode;
				}
				result.add(action);
			}

			// centralized
			if (commands.centralized != null) {
				RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
				command.centralized = commands.centralized;
				DeviceAction action = centralized(controller, parameters, command, forcings, pendings);
				// centralized sends nothing to the device, so code 1 here means only that the
				// local status was replaced.
				if (action.resultCode == 1) {
					forcings.centralized = command.centralized;
				}
				result.add(action);
			}

			// color mode
			if (commands.colorsMode != null) {
				RTZ32_Commands_Forcings command = new RTZ32_Commands_Forcings();
				command.colorsMode = commands.colorsMode;
				DeviceAction action = colorsMode(controller, parameters, command, forcings, pendings);
				if (action.resultCode == 1) {
					forcings.colorsMode = command.colorsMode;
				}
				result.add(action);
			}

			// plan
			if (commands.plan != null) {
				// The plan forcing is wrapped in an online command and goes through the online
				// overload of plan. That overload still refuses the request while forcings.plan is
				// set.
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.plan = commands.plan;
				DeviceAction action = plan(controller, parameters, command, forcings, pendings);
				if (action.resultCode == 1) {
					forcings.plan = command.plan;
				}

				result.add(action);
			}

		} catch (Exception exception) {
		}

		return result;
	}

	/**
	 * Applies online commands in a fixed order: control, computer mode, centralized, colors mode,
	 * plan, realtime, clear alarms, configuration read, configuration write, timestamp and clear
	 * pendings. The mode and plan commands fail with code 2 while the matching forcing is set. The
	 * others are sent no matter what forcings hold. An exception skips the remaining steps but
	 * keeps the actions already added.
	 */
	public static List<DeviceAction> online(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online commands) {

		List<DeviceAction> result = new ArrayList<DeviceAction>();

		RTZ32_Status_Pendings pendings = controller.talker.rtz32.getDeviceStatus().rtz32.pendings;

		RTZ32_Status_Forcings forcings = controller.talker.rtz32.getDeviceStatus().rtz32.forcings;

		try {

			// control
			if (commands.control != null) {
				// While control is forced, an online control command is dropped without any
				// action. The other items instead return an action with code 2.
				if (forcings == null || forcings.control == null) {
					RTZ32_Commands_Online command = new RTZ32_Commands_Online();
					command.control = commands.control;
					result.add(control(controller, parameters, command, forcings, pendings));
				}
			}

			// computerMode
			if (commands.computerMode != null) {
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.computerMode = commands.computerMode;
				result.add(computerMode(controller, parameters, command, forcings, pendings));
			}

			// centralized
			if (commands.centralized != null) {
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.centralized = commands.centralized;
				result.add(centralized(controller, parameters, command, forcings, pendings));
			}

			// colorsMode
			if (commands.colorsMode != null) {
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.colorsMode = commands.colorsMode;
				result.add(colorsMode(controller, parameters, command, forcings, pendings));
			}

			// plan
			if (commands.plan != null) {
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.plan = commands.plan;
				result.add(plan(controller, parameters, command, forcings, pendings));
			}

			// realtime
			if (commands.realtime != null) {
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.realtime = commands.realtime;
				result.add(realtime(controller, parameters, command));
			}

			// clearAlarms
			if (commands.clearAlarms != null) {
				// Only true triggers a clear. False or null produces no action.
				if (commands.clearAlarms) {
					RTZ32_Commands_Online command = new RTZ32_Commands_Online();
					command.clearAlarms = commands.clearAlarms;
					result.add(clearAlarms(controller, parameters, command));
				}
			}

			// configurationRead
			if (commands.configurationRead != null) {
				// The configuration read returns at once with code 1 while the actual read goes on
				// in the background.
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.configurationRead = commands.configurationRead;
				result.add(configurationRead(controller, parameters, command));
			}

			// configurationWrite
			if (commands.configurationWrite != null) {
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.configurationWrite = commands.configurationWrite;
				result.add(configurationWrite(controller, parameters, command));
			}

			// timestamp
			if (commands.timestamp != null) {
				// Only the presence of timestamp matters here. The time sent is taken from the
				// server clock inside the timestamp method.
				RTZ32_Commands_Online command = new RTZ32_Commands_Online();
				command.timestamp = commands.timestamp;
				result.add(timestamp(controller, parameters, command));
			}

			// clearPendings
			if (commands.clearPendings != null) {
				// clearPendings runs last, so pendings noted by earlier steps of this same request
				// are thrown away with the rest.
				if (commands.clearPendings) {
					RTZ32_Commands_Online command = new RTZ32_Commands_Online();
					command.clearPendings = commands.clearPendings;
					result.add(clearPendings(controller, parameters, command));
				}
			}

		} catch (Exception exception) {
		}

		return result;
	}

	/**
	 * Code 1 is set before the field is cleared, so if forcings is null the exception replaces it
	 * with code 2. Only the local status changes: nothing is written to the device.
	 */
	private static DeviceAction liberateControl(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			action.setResult(new DeviceActionResult((byte) 1));
			// Once this is cleared, later control commands pass the forced check again.
			forcings.control = null;

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Clears the computer mode forcing in the local status only. Computer mode commands reach the
	 * writer again afterwards.
	 */
	private static DeviceAction liberateComputerMode(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			action.setResult(new DeviceActionResult((byte) 1));
			forcings.computerMode = null;

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Clears the centralized forcing, so centralized commands may replace the status centralized
	 * record again.
	 */
	private static DeviceAction liberateCentralized(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			action.setResult(new DeviceActionResult((byte) 1));
			forcings.centralized = null;

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Clears the colors mode forcing, so ORD_COLORES can be sent again by later commands.
	 */
	private static DeviceAction liberateColorsMode(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			action.setResult(new DeviceActionResult((byte) 1));
			forcings.colorsMode = null;

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Clears the plan forcing, so later plan commands reach ORD_PLAN instead of being refused.
	 */
	private static DeviceAction liberatePlan(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			action.setResult(new DeviceActionResult((byte) 1));
			forcings.plan = null;

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Forcing overload of control. It is refused with code 2 while control is already forced, so a
	 * new forcing needs a liberate first. The refusal text is looked up with the request's
	 * language parameter. Otherwise the value is written and noted as pending.
	 */
	private static DeviceAction control(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.control != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has control forced")));
			} else {
				// pendings.control is set only after this write returns, so a write that throws
				// leaves no new pending value.
				controller.talker.writer.ORD_LOCAL_ORDENADOR(
						command.control);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.control = command.control;
			}

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Same pattern as control, using ORD_ORDENADOR and the computer mode forcing.
	 */
	private static DeviceAction computerMode(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.computerMode != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has computer mode forced")));
			} else {
				controller.talker.writer.ORD_ORDENADOR(
						command.computerMode);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.computerMode = command.computerMode;
			}

		} catch (Exception exception) {
			// Clears any pending computer mode whenever this attempt throws, even one noted by an
			// earlier request.
			pendings.computerMode = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Nothing is sent to the device here. The status centralized record is replaced by a new one
	 * that carries only the requested centralized flag, and the command is noted as pending.
	 */
	private static DeviceAction centralized(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.centralized != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has centralized mode forced")));
			} else {
				// A fresh object is made each time, so any other fields of the previous
				// centralized status are lost.
				controller.talker.rtz32.getDeviceStatus().rtz32.centralized = new RTZ32_Status_Centralized();
				// command.centralized must be set. The callers only get here when it is, and a
				// null would fall into the catch and give code 2.
				controller.talker.rtz32.getDeviceStatus().rtz32.centralized.centralized = command.centralized.centralized;
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.centralized = command.centralized;
			}

		} catch (Exception exception) {
			// On failure the pending centralized value is dropped, even though the status object
			// may already have been replaced by the line above.
			pendings.centralized = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Same pattern as computerMode, using ORD_COLORES and the colors mode forcing.
	 */
	private static DeviceAction colorsMode(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.colorsMode != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has colors mode forced")));
			} else {
				controller.talker.writer.ORD_COLORES(
						command.colorsMode);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.colorsMode = command.colorsMode;
			}

		} catch (Exception exception) {
			// A throwing write clears any pending colors mode, so pendings never keeps a value the
			// writer rejected.
			pendings.colorsMode = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Same pattern, using ORD_PLAN and the plan forcing. On success the plan is noted in
	 * pendings.plan.
	 */
	private static DeviceAction plan(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Forcings command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.plan != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has plan forced")));
			} else {
				controller.talker.writer.ORD_PLAN(
						command.plan);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.plan = command.plan;
			}

		} catch (Exception exception) {
			pendings.plan = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * The online overloads repeat the forcing ones but take an online command, so the recorded
	 * action carries the online command.
	 */
	private static DeviceAction control(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			// Checks the same forcings record as the forcing overload, so a control value forced
			// earlier blocks this call.
			if (forcings != null && forcings.control != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has control forced")));
			} else {
				controller.talker.writer.ORD_LOCAL_ORDENADOR(
						command.control);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.control = command.control;
			}

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Online computer mode: refused while forced, otherwise written and noted in pendings. Any
	 * pending value is cleared if the write throws.
	 */
	private static DeviceAction computerMode(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.computerMode != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has computer mode forced")));
			} else {
				controller.talker.writer.ORD_ORDENADOR(
						command.computerMode);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.computerMode = command.computerMode;
			}

		} catch (Exception exception) {
			pendings.computerMode = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Online centralized: it replaces only the local status centralized record, with no device
	 * write, unless centralized is forced.
	 */
	private static DeviceAction centralized(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.centralized != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has centralized mode forced")));
			} else {
				controller.talker.rtz32.getDeviceStatus().rtz32.centralized = new RTZ32_Status_Centralized();
				controller.talker.rtz32.getDeviceStatus().rtz32.centralized.centralized = command.centralized.centralized;
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.centralized = command.centralized;
			}

		} catch (Exception exception) {
			pendings.centralized = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Online colors mode: refused with a localized message while forced, otherwise sent through
	 * ORD_COLORES and noted as pending.
	 */
	private static DeviceAction colorsMode(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.colorsMode != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has colors mode forced")));
			} else {
				controller.talker.writer.ORD_COLORES(
						command.colorsMode);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.colorsMode = command.colorsMode;
			}

		} catch (Exception exception) {
			pendings.colorsMode = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Online plan. This overload also serves plan forcings from the forcings method.
	 */
	private static DeviceAction plan(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command,
			RTZ32_Status_Forcings forcings,
			RTZ32_Status_Pendings pendings) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			if (forcings != null && forcings.plan != null) {
				action.setResult(new DeviceActionResult(
						(byte) 2,
						Shared.getMessage(
								(String) parameters.getParameterValue("language"),
								"Controller has plan forced")));
			} else {
				controller.talker.writer.ORD_PLAN(
						command.plan);
				action.setResult(new DeviceActionResult((byte) 1));
				pendings.plan = command.plan;
			}

		} catch (Exception exception) {
			pendings.plan = null;
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Passes the realtime value straight to the writer, with no forcing check and no pending
	 * record.
	 */
	private static DeviceAction realtime(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			controller.talker.writer.ORD_TIEMPO_REAL_CRUCE(
					command.realtime);
			action.setResult(new DeviceActionResult((byte) 1));

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Sends the clear alarms order. The caller only gets here when the flag is true, so the value
	 * passed is always true.
	 */
	private static DeviceAction clearAlarms(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			controller.talker.writer.ORD_BORRADO_ALARMAS(
					command.clearAlarms);
			action.setResult(new DeviceActionResult((byte) 1));

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * The read runs on a new thread, so this method returns code 1 as soon as the thread starts:
	 * code 1 means started, not finished.
	 */
	private static DeviceAction configurationRead(
			final Controller_RTZ32 controller,
			InteropParameters parameters,
			final RTZ32_Commands_Online command) {

		final DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// Read inside the thread from the request parameters.
						String username =
								(String) parameters.getParameterValue("username");
						// Defaults when not given: a missing description becomes "?" and a missing
						// update flag means false.
						String description = "?";
						if (command.configurationRead.description != null)
							description = command.configurationRead.description;
						boolean update = false;
						if (command.configurationRead.update != null)
							update = command.configurationRead.update;
						controller.configurationRead(
								username,
								description,
								update,
								command.configurationRead.programsDescriptions);

					} catch (Exception exception) {
						Shared.printstack(controller.name, exception);
						// A failure in the thread replaces the started result with code 2. The same
						// action is then added to the model a second time.
						action.setResult(new DeviceActionResult((byte) 2, exception.getMessage()));
						Shared.model.addAction(action);
					}
				}
			});
			// The name carries the start time in milliseconds and the controller name, which tells
			// overlapping reads apart.
			thread.setName("CfgReading, " + System.currentTimeMillis() + ", " + controller.name);
			// Set before start, so a failure result the thread writes is never overwritten.
			action.setResult(new DeviceActionResult((byte) 1));
			thread.start();

		} catch (Exception exception) {
			// Reached only when creating or starting the thread throws. The action is then added
			// once, with code 2 and the exception message.
			action.setResult(new DeviceActionResult((byte) 2, exception.getMessage()));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Same threading pattern as configurationRead. The whole configurationWrite object and the
	 * username go to the controller, and code 1 again means only that the thread started.
	 */
	private static DeviceAction configurationWrite(
			final Controller_RTZ32 controller,
			InteropParameters parameters,
			final RTZ32_Commands_Online command) {

		final DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						String username =
								(String) parameters.getParameterValue("username");
						controller.configurationWrite(
								username,
								command.configurationWrite);

					} catch (Exception exception) {
						// A failure inside the thread is logged under the controller name, then
						// the same action is recorded a second time with code 2.
						Shared.printstack(controller.name, exception);
						action.setResult(new DeviceActionResult((byte) 2, exception.getMessage()));
						Shared.model.addAction(action);
					}
				}
			});
			// The thread name includes the start time and the controller name, as for reads.
			thread.setName("CfgWriting, " + System.currentTimeMillis() + ", " + controller.name);
			// Set before start, so a fast failure in the thread is never overwritten here.
			action.setResult(new DeviceActionResult((byte) 1));
			thread.start();

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception.getMessage()));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Sends the server's current time in milliseconds when this method runs. The value in
	 * command.timestamp is not read here.
	 */
	private static DeviceAction timestamp(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			controller.talker.writer.ORD_FH(
					System.currentTimeMillis());
			action.setResult(new DeviceActionResult((byte) 1));

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Drops the whole pendings record instead of emptying its fields. Until the next sendCommands
	 * creates a new one, status readers see pendings as null.
	 */
	private static DeviceAction clearPendings(
			Controller_RTZ32 controller,
			InteropParameters parameters,
			RTZ32_Commands_Online command) {

		DeviceAction action = new DeviceAction(controller.getController(), parameters, command);

		try {

			// Always gives code 1 unless reaching the status throws. Nothing is sent to the
			// device.
			controller.talker.rtz32.getDeviceStatus().rtz32.pendings = null;
			action.setResult(new DeviceActionResult((byte) 1));

		} catch (Exception exception) {
			action.setResult(new DeviceActionResult((byte) 2, exception));
		}

		Shared.model.addAction(action);
		return action;

	}

	/**
	 * Runs controller.update on its own thread so the caller does not wait. Any exception is
	 * discarded.
	 */
	private static void update(final Controller_RTZ32 controller) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					controller.update();
				} catch (Exception exception) {
				}
			}
		});
		// The thread name holds only the start time, with no controller name.
		thread.setName("Update, " + System.currentTimeMillis());
		thread.start();
	}
}
