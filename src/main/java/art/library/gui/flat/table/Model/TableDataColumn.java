package art.library.gui.flat.table.Model;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A column: its title, where a row's value comes from (a public field or getter of the row, or a
 * method of a target object given the row), its width share and alignment.
 */
public class TableDataColumn
{
	public String title;
	public String property;
	public Object target;
	public String method;
	public float width;
	public boolean editable;
	/** A column not sortable clears the sort order when its header is clicked. */
	public boolean sortable;
	public int alignment;
	public boolean dateTime;
	public int minWidth = 15;
	public int maxWidth = 9999;

	public static TableDataColumn newTableDataColumnAlphanumeric(String title, Object target, String method, float width, boolean editable, boolean sortable, int alignment)
	{
		TableDataColumn column = newTableDataColumnAlphanumeric(title, null, width, editable, sortable, alignment);
		column.target = target;
		column.method = method;
		return column;
	}

	public static TableDataColumn newTableDataColumnAlphanumeric(String title, String property, float width, boolean editable, boolean sortable, int alignment)
	{
		TableDataColumn column = new TableDataColumn();
		column.title = title;
		column.property = property;
		column.width = width;
		column.editable = editable;
		column.sortable = sortable;
		column.alignment = alignment;
		return column;
	}

	public static TableDataColumn newTableDataColumnDateTime(String title, String property, float width, boolean editable, boolean sortable, int alignment)
	{
		TableDataColumn column = newTableDataColumnAlphanumeric(title, property, width, editable, sortable, alignment);
		column.dateTime = true;
		return column;
	}

	/** The value shown for the row; null when the row has none. */
	public Object getValue(Object row)
	{
		try
		{
			Object value;
			if (target != null)
				value = target.getClass().getMethod(method, Object.class).invoke(target, row);
			else
			{
				Field field = null;
				try
				{
					field = row.getClass().getField(property);
				}
				catch (NoSuchFieldException e)
				{
				}
				value = (field != null) ? field.get(row) : row.getClass().getMethod("get" + Character.toUpperCase(property.charAt(0)) + property.substring(1)).invoke(row);
			}
			if (dateTime && (value instanceof Date || value instanceof Long))
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
			return value;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
