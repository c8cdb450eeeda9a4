/*
 * Swing table model whose rows are arbitrary objects and whose columns are TableDataColumns that
 * read, name and gate editing of each cell. Every mutator fires the matching model event so an
 * attached JTable refreshes; changes made straight to the public lists fire none.
 */
package art.library.gui.flat.table.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The columns and rows of a table; rows are any objects, their cells read by the columns.
 */
public class TableData extends AbstractTableModel
{
	public static class Properties
	{
		/** Title of the column last clicked for sorting, "" for none. */
		public String sortNameColumn = "";
		public boolean sortAscendent = true;
	}

	public final Properties properties = new Properties();
	public final List<TableDataColumn> columns = new ArrayList<TableDataColumn>();
	public final List<Object> data = new CopyOnWriteArrayList<Object>();
	public boolean editable = false;

	public void addTableColumn(TableDataColumn column)
	{
		columns.add(column);
		fireTableStructureChanged();
	}

	public void addData(Object object)
	{
		data.add(object);
		fireTableDataChanged();
	}

	public void removeData(Object object)
	{
		data.remove(object);
		fireTableDataChanged();
	}

	public void clearData()
	{
		data.clear();
		fireTableDataChanged();
	}

	public List<Object> getData()
	{
		return data;
	}

	public int getRowCount()
	{
		return data.size();
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	@Override
	public String getColumnName(int column)
	{
		return columns.get(column).title;
	}

	public Object getValueAt(int row, int column)
	{
		return (row < data.size()) ? columns.get(column).getValue(data.get(row)) : null;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Editing needs the model flag, the column flag and a property name, so columns read
		// through a target method are never editable.
		return editable && columns.get(column).editable && (columns.get(column).property != null);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			Object object = data.get(row);
			// Sets the row's public field named by property; a missing field or mismatched type
			// throws, is dropped, and fires no update.
			object.getClass().getField(columns.get(column).property).set(object, value);
			fireTableRowsUpdated(row, row);
		}
		catch (Exception e)
		{
		}
	}
}
