/*
 * Adapts the generic paginator to access-enforcement detections. Each server response is
 * deserialized as AccessEnforcement_Detections, and the total and the page's rows are read from
 * it. Each of the two overrides parses the response separately.
 */
package art.client.gost.devices.accessenforcement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import art.client.gost.controllers.AbstractPaginationController;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detections;

/**
 * Pages the access-enforcement detections: the server answers the total and the page's summaries.
 */
public class PaginationControllerAccessEnforcement extends AbstractPaginationController
{
	public PaginationControllerAccessEnforcement(Device device, List<Device> lDevices)
	{
		super(device, lDevices);
	}

	private static Optional<AccessEnforcement_Detections> parse(InteropResponse response)
	{
		try
		{
			// The payload must be a byte array; a failed cast or deserialization, or a null
			// result, gives an empty Optional instead of an exception.
			return Optional.ofNullable((AccessEnforcement_Detections) Serialization.deserialize(AccessEnforcement_Detections.class, (byte[]) response.getResponse()));
		}
		catch (Exception e)
		{
			return Optional.empty();
		}
	}

	@Override
	protected Optional<Long> getTotalResults(InteropResponse response)
	{
		return parse(response).map(detections -> detections.total);
	}

	@Override
	protected Optional<List<Object>> getDetections(InteropResponse response)
	{
		// Copies into an ArrayList<Object> to match the generic return type.
		return parse(response).map(detections -> new ArrayList<Object>(detections.detections));
	}
}
