package art.client.gost.invokes;

import art.client.invokes.Invokes;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.Device;

/**
 * Calls to a Gost server; the answer is the server's JSON, as bytes.
 */
public class InvokesGost
{
	public static InteropResponse getInteropResponse(Device<?, ?, ?, ?, ?> device, InteropParameters parameters) throws Exception
	{
		InteropResponse response = new InteropResponse(Invokes.invoke(device, parameters));
		response.mime = "application/json";
		return response;
	}
}
