/*
 * Lists a controller's stored configurations in a read-only filtered table, filled from the server
 * on construction and on each reload. A double click asks the server for the configuration stored
 * at the row's datetime and passes the result to the listener given at construction. Errors show
 * in a dialog owned by the panel's window, and other table events are ignored.
 */
package art.client.GUI.components.devices.window.colors.rtz.send;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import art.client.GUI.components.ArticPanel;
import art.client.invokes.InvokesColorsRTZ32;
import art.client.models.Shared;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.table.FlatTableListener;
import art.library.gui.flat.table.FlatTableVerticalFilter;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;

/**
 * The configuration history of a controller, from its server. A double click opens the entry:
 * its configuration is read and handed to the listener.
 */
public class RTZ32_PanelSend_Historical extends ArticPanel implements FlatTableListener
{
	private class Table extends FlatTableVerticalFilter
	{
		Table()
		{
			// The first column shows the datetime. The other columns come from the pairs below,
			// each a message key for the header and a field name of the row.
			tableData.addTableColumn(TableDataColumn.newTableDataColumnDateTime(Shared.getMessage("Datetime"), "datetime", 0.2f, false, true, 2));
			for (String[] column : new String[][] { { "Username", "username" }, { "Action", "action" }, { "Operation", "operation" }, { "Distribution", "distribution" }, { "Description", "description" } })
				tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(Shared.getMessage(column[0]), column[1], 0.15f, false, true, 2));
			// Columns are added before initialise(), and editing is then turned off so the history
			// cannot be changed from the table.
			initialise();
			allowEditing(false);
		}

		void setRows(Iterable<RTZ32_Persistent_Configuration> rows)
		{
			// Clearing first makes a reload replace the rows instead of adding to them.
			tableData.clearData();
			rows.forEach(tableData::addData);
		}
	}

	private final RTZ32_Controller controller;
	private final Consumer<RTZ32_Persistent_Configuration> listener;
	private final Table table = new Table();

	public RTZ32_PanelSend_Historical(RTZ32_Controller controller, Consumer<RTZ32_Persistent_Configuration> listener)
	{
		this.controller = controller;
		this.listener = listener;
		// Registers the panel so that doubleClick and the other callbacks arrive here.
		table.addFlatTableListener(this);
		setLayout(new BorderLayout());
		add(table, BorderLayout.CENTER);
		reload();
	}

	/** Reads the history again; a server that fails leaves the list empty. */
	@Override
	public void reload()
	{
		try
		{
			// A null configurations list makes forEach throw, which the catch below turns into an
			// empty table.
			table.setRows(InvokesColorsRTZ32.listConfigurations(controller).configurations);
		}
		catch (Exception e)
		{
			// Any failure, whether from the server or from the response, leaves an empty table
			// instead of stale rows.
			table.setRows(java.util.Collections.emptyList());
		}
	}

	public void doubleClick(Object[] objects)
	{
		// With no row given, nothing is fetched.
		if (objects.length == 0)
			return;
		try
		{
			// Only the first row is used; its datetime is the key the server looks the full
			// configuration up by.
			listener.accept(InvokesColorsRTZ32.getConfiguration(controller, ((RTZ32_Persistent_Configuration) objects[0]).datetime));
		}
		catch (Exception e)
		{
			// window is set only once the panel sits in a JFrame; it is passed as the dialog's
			// owner as it stands.
			FlatDialog.showDialog(window, Shared.getMessage("Error"), e.getMessage(), true, (byte) 3);
		}
	}

	/**
	 * The remaining callbacks do nothing, since the table cannot be edited.
	 */
	public void selection(Object[] objects)
	{
	}

	public void modified(Object object)
	{
	}

	public void add(int index)
	{
	}

	public void delete(Object[] objects, KeyEvent evt)
	{
	}

	public void button(Object source, Object[] objects)
	{
	}
}
