/*
 * A vertical stack of rows, each a label of fixed width beside a text field, keyed by the label
 * text. setField binds a field to a public method of a target that takes one String, called by
 * reflection with the whole text after each edit. removeComponent drops a row and its key, and
 * getDimensionHeight sums the rows' preferred heights.
 */
package art.library.gui.flat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Labelled input rows, one under another. A field may be bound to a method "name(String)" of a
 * target object, called with the text on every change.
 */
public class FlatTableInput extends JPanel
{
	private final int labelWidth;
	private final Map<String, JTextField> mfield = new LinkedHashMap<String, JTextField>();
	private final Map<String, JPanel> mrow = new LinkedHashMap<String, JPanel>();
	/**
	 * Built with this panel as its view, so the panel is shown by adding getScrollPane() to a
	 * container.
	 */
	private final JScrollPane scrollPane = new JScrollPane(this);

	public FlatTableInput(int labelWidth)
	{
		this.labelWidth = labelWidth;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void addTextField(String label, int height)
	{
		JPanel row = new JPanel(new BorderLayout(4, 0));
		JLabel title = new JLabel(label);
		title.setPreferredSize(new Dimension(labelWidth, height));
		JTextField field = new JTextField();
		row.add(title, BorderLayout.WEST);
		row.add(field, BorderLayout.CENTER);
		row.setPreferredSize(new Dimension(0, height));
		// The maximum height stops BoxLayout from stretching rows to fill the panel; only the
		// width may grow.
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		mfield.put(label, field);
		mrow.put(label, row);
		add(row);
	}

	public void setField(String label, Object target, String method)
	{
		// The row must have been added first; an unknown label gives null here and a
		// NullPointerException.
		JTextField field = mfield.get(label);
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				changed();
			}

			public void removeUpdate(DocumentEvent e)
			{
				changed();
			}

			public void changedUpdate(DocumentEvent e)
			{
				changed();
			}

			private void changed()
			{
				try
				{
					// Replacing the text fires a remove, then an insert, so the method may also be
					// called with the empty text in between.
					target.getClass().getMethod(method, String.class).invoke(target, field.getText());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public void removeComponent(String label)
	{
		mfield.remove(label);
		JPanel row = mrow.remove(label);
		if (row != null)
			remove(row);
	}

	public void setEditable(boolean editable)
	{
		mfield.values().forEach(field -> field.setEditable(editable));
	}

	public Component getScrollPane()
	{
		return scrollPane;
	}

	public int getDimensionHeight()
	{
		return mrow.values().stream().mapToInt(row -> row.getPreferredSize().height).sum();
	}
}
