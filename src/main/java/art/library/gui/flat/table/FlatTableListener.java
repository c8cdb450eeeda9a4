/*
 * Table callbacks carrying the selected row objects, a row index for add, or the key event for
 * delete.
 */
package art.library.gui.flat.table;

import java.awt.event.KeyEvent;

public interface FlatTableListener
{
	void selection(Object[] objects);

	void doubleClick(Object[] objects);

	void modified(Object object);

	void add(int index);

	void delete(Object[] objects, KeyEvent evt);

	void button(Object source, Object[] objects);
}
