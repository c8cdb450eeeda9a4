/*
 * A label on the left of a spinner that edits a date and time shown as yyyy-MM-dd HH:mm:ss.
 */
package art.library.gui.flat;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A labelled date and time field.
 */
public class FlatDatePicker extends JPanel
{
	private final JSpinner spinner;

	public FlatDatePicker(String label, Date date)
	{
		super(new BorderLayout(4, 0));
		// The null bounds leave the date unlimited; MINUTE is the model's step field.
		spinner = new JSpinner(new SpinnerDateModel(date, null, null, java.util.Calendar.MINUTE));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
		add(new JLabel(label), BorderLayout.WEST);
		add(spinner, BorderLayout.CENTER);
	}

	public Date getTime()
	{
		// The cast holds because the spinner's model is a SpinnerDateModel.
		return (Date) spinner.getValue();
	}
}
