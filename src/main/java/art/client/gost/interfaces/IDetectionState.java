package art.client.gost.interfaces;

import java.util.Optional;

import art.client.permissions.interfaces.IPermission;

/**
 * A state a detection of type T can be in; toString() gives its name.
 */
public interface IDetectionState<T>
{
	IDetectionState[] getAllowedTransitions(T detection);

	int getStateValue();

	/** Name of the action that moves a detection into this state. */
	String getActionName();

	/** The state a detection in this state goes to when processed; null for none. */
	IDetectionState getTransition();

	/** Filter clause of the detections in this state, e.g. " AND state IN (3)". */
	String getFilter();

	default Optional<IPermission> requiredPermission()
	{
		return Optional.empty();
	}
}
