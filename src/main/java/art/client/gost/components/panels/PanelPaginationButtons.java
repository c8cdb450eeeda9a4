/*
 * Shows four navigation buttons around a page label and uses the table's pagination controller to
 * fetch pages, handing each page's rows to the table. The filter, sort order and calendar state
 * are also kept here, so reloadPaginationController can give them to a new controller. The
 * calendar panel is built here but placed by whoever calls getCalendars.
 */
package art.client.gost.components.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import art.client.gost.Gost;
import art.client.gost.components.tables.AbstractTableDetections;
import art.client.gost.controllers.AbstractPaginationController;
import art.library.gui.flat.FlatDatePicker;
import art.library.gui.flat.FlatPanel;

/**
 * The pager of a detection table: first, previous, next and last page, the page shown, and the
 * calendars bounding the detections' time (the last 30 days to the end of today at start). The
 * table's pagination controller does the queries.
 */
public class PanelPaginationButtons extends FlatPanel
{
	private final AbstractTableDetections<?, ?> table;
	private AbstractPaginationController controller;
	/**
	 * From is 30 days back at 00:00:00, and to is today at 23:59:59.
	 */
	private final FlatDatePicker from = new FlatDatePicker(Gost.getMessage("From"), day(-30, 0, 0, 0));
	private final FlatDatePicker to = new FlatDatePicker(Gost.getMessage("To"), day(0, 23, 59, 59));
	private final FlatPanel calendars = new FlatPanel();
	private final JLabel label = new JLabel("", JLabel.CENTER);
	private boolean calendarsVisible = false;
	private String filter = "";
	private String sortOrder = "";

	public PanelPaginationButtons(AbstractTableDetections<?, ?> table)
	{
		this.table = table;
		this.controller = table.getPaginationController();
		calendars.setLayout(new GridLayout(2, 1));
		calendars.add(from);
		calendars.add(to);
		JPanel west = new JPanel(new GridLayout(1, 2));
		JPanel east = new JPanel(new GridLayout(1, 2));
		west.add(button("|<", this::goToFirstPage));
		west.add(button("<", e -> {
			// Going back is allowed only when not on page 0.
			if (controller.getCurrentPageNumber() > 0)
				show(controller.getPreviousPage());
		}));
		east.add(button(">", e -> {
			// Going forward is allowed only while the current page is below getTotalPages().
			if (controller.getCurrentPageNumber() < controller.getTotalPages())
				show(controller.getNextPage());
		}));
		east.add(button(">|", e -> show(controller.getPage(controller.getTotalPages()))));
		setLayout(new BorderLayout());
		add(west, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
	}

	private static JButton button(String text, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	private static java.util.Date day(int days, int hour, int minute, int second)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries into earlier months and years as needed.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		// Milliseconds are zeroed so each bound falls on a whole second.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private void show(List<Object> rows)
	{
		// The label is set after the fetch, so it shows the controller's new page.
		table.reload(rows.toArray());
		// Both numbers are shown one higher: page 0 with getTotalPages() 4 shows "1 / 5".
		label.setText((controller.getCurrentPageNumber() + 1) + " / " + (controller.getTotalPages() + 1));
	}

	/**
	 * Takes an ActionEvent so it can serve as a button listener; the event is not read, so null is
	 * accepted.
	 */
	public void goToFirstPage(ActionEvent evt)
	{
		show(controller.getPage(0));
	}

	public Component getCalendars()
	{
		return calendars;
	}

	/** Shown calendars bound the query; hidden ones do not. */
	public void setCalendarsVisible(boolean visible)
	{
		calendarsVisible = visible;
		calendars.setVisible(visible);
		if (visible)
		{
			// Shown pickers are handed to the controller as time bounds, while hiding them clears
			// the bounds.
			controller.setFromCalendar(from);
			controller.setToCalendar(to);
		}
		else
			controller.clearCalendars();
	}

	public AbstractPaginationController getPaginationController()
	{
		return controller;
	}

	/** Takes a new controller from the table (its devices changed), with the same filter, order and calendars. */
	public void reloadPaginationController()
	{
		// The new controller does not know the old settings, so the filter, order and calendars
		// are set on it again. The label is cleared, and no page is fetched until one is asked
		// for.
		controller = table.getPaginationController();
		controller.setFilter(filter);
		controller.setSortOrder(sortOrder);
		setCalendarsVisible(calendarsVisible);
		clearPages();
	}

	public void clearPages()
	{
		label.setText("");
	}

	/** Sorts by the order given ("" the server's default) and shows the first page. */
	public void setSortingOrder(String order)
	{
		sortOrder = order;
		controller.setSortOrder(order);
		// Returns to the first page, since the old page numbers no longer fit the new order.
		goToFirstPage(null);
	}

	public void clearCustomInteropParameters()
	{
		controller.clearCustomParameters();
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
		// Does not fetch anything; the next page request uses the new filter.
		controller.setFilter(filter);
	}
}
