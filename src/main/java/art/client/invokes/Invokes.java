package art.client.invokes;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import art.client.models.Model.Session;
import art.client.models.Shared;
import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.net.http.HttpRequest;
import art.library.net.http.HttpsRequest;

/**
 * Calls to a device's server over HTTP: "<server>/<operation>?name=value&..." with the body as
 * JSON; the server answers JSON.
 */
public class Invokes
{
	/** Name of the parameter that carries the operation; it is not sent as a parameter. */
	public static final String OPERATION = "operation";

	/** Parameters of every call: the operation, the language and the session's users. */
	public static InteropParameters getSessionParameters(String operation)
	{
		InteropParameters parameters = new InteropParameters();
		parameters.addParameter(OPERATION, operation);
		if (Shared.configuration != null && Shared.configuration.general.language != null)
			parameters.addParameter("language", Shared.configuration.general.language);
		parameters.addParameter("username", Shared.model.currentSession.getUsernamesString());
		return parameters;
	}

	/** Calls the operation named in the parameters on the device's server; the answer's bytes. */
	public static byte[] invoke(Device<?, ?, ?, ?, ?> device, InteropParameters parameters) throws Exception
	{
		String address = device.information.serverAddress;
		int port = device.information.serverPort;
		String url = (address != null && port > 0) ? (address.contains("://") ? address : "http://" + address) + ":" + port : Shared.model.modelDevices.getServerUrl(device.getIdentifier());
		StringBuilder query = new StringBuilder();
		for (InteropParameter parameter : parameters.lparameter)
			if (!parameter.name.equals(OPERATION))
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(parameter.name, StandardCharsets.UTF_8)).append("=").append(URLEncoder.encode(parameter.value, StandardCharsets.UTF_8));
		return request(url + "/" + parameters.getParameterValue(OPERATION) + query, parameters.body);
	}

	/** As invoke, with the device's identifier as parameter "device" and the object as JSON body. */
	public static <T> T invoke(Device<?, ?, ?, ?, ?> device, String operation, Object body, Class<T> answer, String... namesValues) throws Exception
	{
		InteropParameters parameters = getSessionParameters(operation);
		parameters.addParameter("device", device.getIdentifier());
		for (int i = 0; i + 1 < namesValues.length; i += 2)
			parameters.addParameter(namesValues[i], namesValues[i + 1]);
		parameters.body = (body == null) ? null : Serialization.serialize(body);
		return answer.cast(Serialization.deserialize(answer, invoke(device, parameters)));
	}

	public static byte[] request(String url, byte[] body) throws Exception
	{
		Session session = Shared.model.currentSession;
		String user = (session.password == null) ? null : session.usernames.get(0);
		if (url.startsWith("https"))
			return HttpsRequest.request(url, "POST", "application/json", user, session.password, body, 5000, 60000);
		return HttpRequest.request(url, "POST", "application/json", user, session.password, body, 5000, 60000);
	}
}
