/*
 * A JPopupMenu subclass that adds nothing of its own.
 */
package art.library.gui.flat;

import javax.swing.JPopupMenu;

public class FlatPopupMenu extends JPopupMenu
{
}
