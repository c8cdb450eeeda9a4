/*
 * Shows the server's printed lines in a read-only monospaced text area and keeps only the newest
 * thousand of them; closing the frame exits the process. println only queues work, so the append
 * and the trimming both run on the Swing event thread.
 */
package art.servers.gui;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import art.servers.Shared;

/**
 * The server's window: it shows the last lines the server prints. Closing it ends the server.
 */
public class ArticWindow extends JFrame
{
	private static final int MAXIMUM_LINES = 1000;

	private final JTextArea textArea = new JTextArea();

	public ArticWindow()
	{
		super(Shared.getApplicationName() + ", version " + Shared.version());
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(textArea));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
	}

	public void println(String line)
	{
		SwingUtilities.invokeLater(() -> {
			textArea.append(line + "\n");
			try
			{
				int lines = textArea.getLineCount();
				if (lines > MAXIMUM_LINES)
					textArea.replaceRange("", 0, textArea.getLineStartOffset(lines - MAXIMUM_LINES));
			}
			catch (BadLocationException e)
			{
			}
			// Moving the caret to the end makes the scroll pane follow the newest line.
			textArea.setCaretPosition(textArea.getDocument().getLength());
		});
	}
}
