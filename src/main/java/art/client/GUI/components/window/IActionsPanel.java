package art.client.GUI.components.window;

/**
 * What a window asks of the panel it shows: its toolbar on selection and deselection, a reload,
 * the grants, help, printing, editing, and the periodic tick.
 */
public interface IActionsPanel
{
	void selection();

	void deselection();

	void reload();

	void grants();

	void help();

	void timer();

	void print();

	void edit(boolean value);
}
