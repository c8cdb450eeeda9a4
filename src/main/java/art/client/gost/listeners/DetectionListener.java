package art.client.gost.listeners;

import java.awt.Component;

public interface DetectionListener
{
	/** The detail panel of the detection selected, or an empty panel. */
	void detectionSelected(Component component);
}
