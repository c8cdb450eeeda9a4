/*
 * Shows one access-enforcement detection as a two-column grid of translated labels and values, and
 * swaps in another when reloadSummary gets a summary. The constructor draws the first detection at
 * once. reloadSummary skips the summary already on screen, picks the device that owns it and reads
 * its full detection from that device's server. show then rebuilds the grid, naming the state
 * after the matching entry of the states array where there is one.
 */
package art.client.gost.devices.accessenforcement;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import art.client.gost.Gost;
import art.client.gost.components.panels.AbstractPanelDetection;
import art.client.gost.interfaces.IDetectionState;
import art.client.gost.invokes.InvokesAccessEnforcement;
import art.client.models.Shared;
import art.client.utils.ArticSwingUtils;
import art.library.model.devices.Device;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Summary;

/**
 * The detail of an access-enforcement detection: its device, number, time, state, plate and
 * record.
 */
public class PanelAccessEnforcementDetection extends AbstractPanelDetection
{
	private final AccessEnforcement device;
	private final IDetectionState[] states;
	private final JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));
	AccessEnforcement_Detection detection;

	public PanelAccessEnforcementDetection(AccessEnforcement device, AccessEnforcement_Detection detection, IDetectionState[] states)
	{
		this.device = device;
		this.states = states;
		setLayout(new BorderLayout());
		add(fields, BorderLayout.NORTH);
		show(detection);
	}

	/** Shows the detection of the summary, read from its server unless it is the one shown. */
	@Override
	public void reloadSummary(Object object)
	{
		AccessEnforcement_Detection_Summary summary = (AccessEnforcement_Detection_Summary) object;
		// The same number and device as the one shown: there is nothing to read again.
		if (detection != null && detection.number == summary.number && summary.deviceIdentifier != null && summary.deviceIdentifier.equals(detection.deviceIdentifier))
			return;
		Device target = device;
		if (!device.getIdentifier().equals(summary.deviceIdentifier))
		{
			// For another device the shared model's copy is the fallback. A device of the parent
			// table with that identifier wins over it, and if several match, the last one does.
			target = Shared.model.modelDevices.getDevice(summary.deviceIdentifier);
			if (parentTable != null && parentTable.getDevices() != null)
				for (Device candidate : parentTable.getDevices())
					if (candidate.getIdentifier().equals(summary.deviceIdentifier))
						target = candidate;
		}
		// A failed read answers empty, so the panel keeps the detection it shows.
		InvokesAccessEnforcement.getDetectionNoException(target, summary.number).ifPresent(this::show);
	}

	private void show(AccessEnforcement_Detection detection)
	{
		this.detection = detection;
		String state = detection.stateName;
		// When several states share the value, the last one's name is shown; with none, the
		// detection's own state name stays.
		for (IDetectionState candidate : states)
			if (candidate.getStateValue() == detection.state)
				state = candidate.toString();
		// Clearing first keeps the grid from growing on each reload; revalidate and repaint then
		// lay out the new labels.
		fields.removeAll();
		String[][] rows = { { "Device", detection.deviceIdentifier }, { "Number", "" + detection.number }, { "Timestamp", ArticSwingUtils.DataMapping.getDateString(detection.timestamp) },
				{ "State", state }, { "Plate", detection.plate }, { "Record", detection.record } };
		for (String[] row : rows)
		{
			fields.add(new JLabel(Gost.getMessage(row[0])));
			fields.add(new JLabel(row[1]));
		}
		fields.revalidate();
		fields.repaint();
	}
}
