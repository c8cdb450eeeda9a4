package art.client.gost.components.panels;

import art.client.gost.components.tables.AbstractTableDetections;
import art.library.gui.flat.FlatPanel;

/**
 * The detail panel of a detection. A table builds it once and then reloads it with the summary of
 * each row selected.
 */
public abstract class AbstractPanelDetection extends FlatPanel
{
	protected AbstractTableDetections<?, ?> parentTable;

	public abstract void reloadSummary(Object summary);

	public void setParentTable(AbstractTableDetections<?, ?> parentTable)
	{
		this.parentTable = parentTable;
	}
}
