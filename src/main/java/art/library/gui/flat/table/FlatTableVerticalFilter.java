/*
 * Panel with a scrollable JTable backed by its own TableData, where rows are arbitrary objects and
 * each TableDataColumn supplies a cell. Table events become FlatTableListener calls carrying row
 * objects from getSelectedData, except add, which gets a row index. Listeners sit in a
 * copy-on-write list, so one added mid-delivery hears only later events.
 */
package art.library.gui.flat.table;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import art.library.gui.flat.table.Model.TableData;
import art.library.gui.flat.table.Model.TableDataColumn;

/**
 * A table of objects over TableData. Listeners hear the selection, double clicks, and (when
 * editing is allowed) the Insert and Delete keys. A header click records the sort column and
 * direction in tableData.properties before other header listeners run.
 */
public class FlatTableVerticalFilter extends JPanel
{
	/** Hides and shows columns by index. */
	public class TableHeaderRenderer
	{
		public void setVisible(int column, boolean visible)
		{
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			TableDataColumn dataColumn = tableData.columns.get(column);
			tableColumn.setMinWidth(visible ? dataColumn.minWidth : 0);
			tableColumn.setMaxWidth(visible ? dataColumn.maxWidth : 0);
			// Preferred width is the width share times 400, so 0.25 gives 100 pixels.
			tableColumn.setPreferredWidth(visible ? (int) (dataColumn.width * 400) : 0);
		}
	}

	protected final TableData tableData = new TableData();
	protected final JTable table = new JTable(tableData);
	protected final TableHeaderRenderer tableHeaderRenderer = new TableHeaderRenderer();
	private final List<FlatTableListener> llistener = new CopyOnWriteArrayList<FlatTableListener>();
	/**
	 * Gates only the Delete and Insert keys; cell editing is controlled by tableData.editable.
	 */
	private boolean allowEditing = true;

	public FlatTableVerticalFilter()
	{
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Skips events fired while a selection is still being dragged, so listeners hear each
			// settled selection once.
			if (!e.getValueIsAdjusting())
				llistener.forEach(listener -> listener.selection(getSelectedData()));
		});
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					llistener.forEach(listener -> listener.doubleClick(getSelectedData()));
			}
		});
		table.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (allowEditing && e.getKeyCode() == KeyEvent.VK_DELETE)
					llistener.forEach(listener -> listener.delete(getSelectedData(), e));
				// Insert passes the first selected row index, -1 when nothing is selected.
				if (allowEditing && e.getKeyCode() == KeyEvent.VK_INSERT)
					llistener.forEach(listener -> listener.add(table.getSelectedRow()));
			}
		});
		table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int column = table.columnAtPoint(e.getPoint());
				if (column < 0)
					return;
				// Converting the view index keeps a dragged column mapped to its own
				// TableDataColumn.
				TableDataColumn dataColumn = tableData.columns.get(table.convertColumnIndexToModel(column));
				TableData.Properties properties = tableData.properties;
				// Reads the old sortNameColumn, so it must precede the next line: clicking the
				// column already ascending turns it descending; any other click, or a third on it,
				// sets ascending.
				properties.sortAscendent = !(dataColumn.title.equals(properties.sortNameColumn) && properties.sortAscendent);
				properties.sortNameColumn = dataColumn.sortable ? dataColumn.title : "";
			}
		});
	}

	/** Applies the columns' widths and alignments; call after adding the columns. */
	public void initialise()
	{
		// Rebuilds the table's columns from tableData.columns, dropping earlier renderers and
		// widths, so the loop below reapplies them.
		tableData.fireTableStructureChanged();
		for (int i = 0; i < tableData.columns.size(); i++)
		{
			TableDataColumn dataColumn = tableData.columns.get(i);
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(dataColumn.alignment);
			table.getColumnModel().getColumn(i).setCellRenderer(renderer);
			tableHeaderRenderer.setVisible(i, true);
		}
	}

	public void setEditable(boolean editable)
	{
		tableData.editable = editable;
	}

	public void allowEditing(boolean allow)
	{
		allowEditing = allow;
	}

	public void addFlatTableListener(FlatTableListener listener)
	{
		llistener.add(listener);
	}

	public Object[] getSelectedData()
	{
		// View row indexes are taken as positions in tableData.data; indexes past its end are
		// dropped, and no selection gives an empty array.
		return java.util.Arrays.stream(table.getSelectedRows()).filter(row -> row < tableData.data.size()).mapToObj(tableData.data::get).toArray();
	}

	public void clearSelection()
	{
		table.clearSelection();
	}

	public List<Object> getData()
	{
		return tableData.getData();
	}
}
