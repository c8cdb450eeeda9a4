package art.client.invokes;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configurations;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Validation_Result;

/**
 * The RTZ server's operations on an RTZ32 controller. The "IgnoreException" calls give up
 * silently (empty answer) when the server fails.
 */
public class InvokesColorsRTZ32
{
	/** True when the server started every command (each action's result code 1). */
	public static Optional<Boolean> sendCommandsResponse(RTZ32_Controller controller, RTZ32_ControllerCommands commands) throws Exception
	{
		DeviceAction[] actions = Invokes.invoke(controller, "sendCommands", commands, DeviceAction[].class);
		return Optional.ofNullable(actions).map(list -> Arrays.stream(list).allMatch(action -> action.resultCode == 1));
	}

	public static void sendCommandsIgnoreException(RTZ32_Controller controller, RTZ32_ControllerCommands commands)
	{
		try
		{
			sendCommandsResponse(controller, commands);
		}
		catch (Exception e)
		{
		}
	}

	/** The working copy of the program (0: the operation tables). */
	public static Optional<RTZ32_Information_Program> getProgramIgnoreException(RTZ32_Controller controller, int program)
	{
		try
		{
			return Optional.ofNullable(Invokes.invoke(controller, "getProgram", null, RTZ32_Information_Program.class, "program", "" + program));
		}
		catch (Exception e)
		{
			return Optional.empty();
		}
	}

	/** The configuration the controller would have after the write. */
	public static Optional<RTZ32_Configuration> getConfigurationPreview(RTZ32_Controller controller, RTZ32_Commands_Configuration_Write write) throws Exception
	{
		return Optional.ofNullable(Invokes.invoke(controller, "previewConfiguration", write, RTZ32_Configuration.class));
	}

	public static void removeProgramIgnoreException(RTZ32_Controller controller, RTZ32_Information_Program program)
	{
		try
		{
			Invokes.invoke(controller, "deleteProgram", null, Boolean.class, "program", "" + program.program);
		}
		catch (Exception e)
		{
		}
	}

	/** Stores the working copy without validating it. */
	public static void saveProgramNoValidationIgnoreException(RTZ32_Controller controller, RTZ32_Information_Program program)
	{
		try
		{
			Invokes.invoke(controller, "saveProgram", program, RTZ32_Validation_Result.class, "type", "none");
		}
		catch (Exception e)
		{
		}
	}

	/** The configuration history of the controller, without the configurations themselves. */
	public static RTZ32_Persistent_Configurations listConfigurations(RTZ32_Controller controller) throws Exception
	{
		return Invokes.invoke(controller, "listConfigurations", null, RTZ32_Persistent_Configurations.class);
	}

	/** The history entry of that time, with its configuration. */
	public static RTZ32_Persistent_Configuration getConfiguration(RTZ32_Controller controller, Date datetime) throws Exception
	{
		return Invokes.invoke(controller, "getConfiguration", null, RTZ32_Persistent_Configuration.class, "timestamp", "" + datetime.getTime());
	}
}
