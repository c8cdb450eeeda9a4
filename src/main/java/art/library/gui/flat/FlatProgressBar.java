/*
 * A JProgressBar subclass that adds nothing of its own.
 */
package art.library.gui.flat;

import javax.swing.JProgressBar;

public class FlatProgressBar extends JProgressBar
{
}
