/*
 * Combo box of objects; setItems replaces every item by installing a new model.
 */
package art.library.gui.flat.combobox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FlatComboBox extends JComboBox<Object>
{
	public void setItems(Object[] items)
	{
		setModel(new DefaultComboBoxModel<Object>(items));
	}
}
