/*
 * Shows messages and asks for text through JOptionPane, turning the byte type into a JOptionPane
 * message type. With no display, both methods print "title: message" to standard output, and
 * showDialogInput answers null, as a cancelled input does.
 */
package art.library.gui.flat;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message and input dialogs; type 0 information, 1 warning, 2 question, 3 error, other plain.
 * Without a display the message is printed instead, and input answers null.
 */
public class FlatDialog
{
	public static void showDialog(Component parent, String title, String message, boolean modal, byte type)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.out.println(title + ": " + message);
			return;
		}
		JOptionPane pane = new JOptionPane(message, messageType(type));
		JDialog dialog = pane.createDialog(parent, title);
		// A non-modal dialog returns from setVisible at once; a modal one blocks until it is
		// closed.
		dialog.setModal(modal);
		dialog.setVisible(true);
	}

	public static String showDialogInput(Component parent, String title, String message, boolean modal, byte type)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.out.println(title + ": " + message);
			return null;
		}
		return JOptionPane.showInputDialog(parent, message, title, messageType(type));
	}

	private static int messageType(byte type)
	{
		switch (type)
		{
			case 0: return JOptionPane.INFORMATION_MESSAGE;
			case 1: return JOptionPane.WARNING_MESSAGE;
			case 2: return JOptionPane.QUESTION_MESSAGE;
			case 3: return JOptionPane.ERROR_MESSAGE;
			// Any other type, for example 5 or -1, gives a plain message with no icon.
			default: return JOptionPane.PLAIN_MESSAGE;
		}
	}
}
