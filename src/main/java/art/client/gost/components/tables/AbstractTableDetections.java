/*
 * Shows detections in a paged Swing table for either one device or a list of devices, filtered by
 * a state combo and optional plate and record text fields. reload takes a page of objects, drops
 * rows that are no longer in it and adds new rows that pass the filter. Selecting a row starts a
 * background task that waits, checks the row is still selected, builds or reuses a detail panel
 * through itemSelected and passes it to the DetectionListener. A header click turns the sorted
 * column into a sort string for the pagination panel. The filter, sort and query paths use the
 * panels that getPaginationTable creates, so it has to run before them.
 */
package art.client.gost.components.tables;

import art.client.GUI.components.ArticFlatPanel;
import art.client.gost.Gost;
import art.client.gost.components.panels.AbstractPanelDetection;
import art.client.gost.components.panels.PanelPaginationButtons;
import art.client.gost.controllers.AbstractPaginationController;
import art.client.gost.interfaces.IDetectionState;
import art.client.gost.listeners.DetectionListener;
import art.client.models.Shared;
import art.client.permissions.Components.FlatSyncButtonPermissions;
import art.client.permissions.CustomPermission;
import art.client.utils.ArticSwingUtils;
import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTitle;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.gui.flat.table.FlatTableListener;
import art.library.gui.flat.table.FlatTableVerticalFilter;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.icons.FlatIcons;
import art.library.model.devices.Device;
import art.library.utils.common.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public abstract class AbstractTableDetections<T, Y> extends FlatTableVerticalFilter implements MouseListener
{
	// default settings
	private final static IDetectionState DEFAULT_FILTER = getDefaultFilter();

	// parameters
	private final DetectionListener listener;
	/**
	 * Empty until applyFilter runs. getCurrentFilter falls back to DEFAULT_FILTER while it is
	 * empty.
	 */
	private Optional<IDetectionState> currentFilter = Optional.empty();
	/**
	 * The last page given to reload. It is null before the first reload, and both diff helpers
	 * iterate over it.
	 */
	private T[] currentData = null;

	// variables
	private FlatPanel canvasPanel = null;
	private Device device;
	private List<Device> lDevices;
	/**
	 * Built by the first selection task and then reused. Later selections only reload its summary
	 * with the new object.
	 */
	private Component panelDetection = null;
	/**
	 * Set by deselect so the empty selection event that follows keeps the current detail panel. It
	 * is cleared again once that event has been consumed.
	 */
	private boolean deselectNoPanelChange = false;

	// components
	protected PanelPaginationButtons panelPagination;
	private FlatTableInput tableInputFilters;
	/**
	 * Read only when the filter inputs are built. The disable methods clear these flags so that a
	 * later build leaves the field out.
	 */
	private boolean recordFilter = true;
	private boolean plateFilter = true;

	// ---------------------------------------------------------------------------------//
	// INITIALIZATION //
	// ---------------------------------------------------------------------------------//
	public AbstractTableDetections(DetectionListener listener)
	{
		Objects.requireNonNull(listener, "Detection listener cannot be null");
		this.listener = listener;

		// initialiseTable is called from this superclass constructor, so subclass field
		// initialisers have not run yet when it executes.
		build();
	}

	private void build()
	{
		// Added before the subclass columns. Its values come from getDeviceName, and setDevice
		// hides or shows it.
		tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(Gost.getMessage("Device"), this, "getDeviceName", 0.25f, false, true, 2));

		initialiseTable();
		setSelectionListener();

		// Table properties
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setEditable(false);
		allowEditing(false);

		// Column header mouse listener
		table.getTableHeader().addMouseListener(this);
	}

	public void reload(Object[] objects)
	{
		// store current data
		this.currentData = (T[]) Arrays.stream(objects).map(this::tryCast).filter(Optional::isPresent).map(Optional::get).toArray();

		// Remove elements no longer present, then add the new ones
		getElementsToRemove().forEach(tableData::removeData);
		getElementsToAdd().forEach(tableData::addData);

		repaint();
	}

	// ---------------------------------------------------------------------------------//
	// PAGINATION //
	// ---------------------------------------------------------------------------------//
	public Component getPaginationTable()
	{
		// The panel tree is built only once. Later calls return the same canvas.
		if (canvasPanel == null)
		{
			canvasPanel = new FlatPanel();
			panelPagination = new PanelPaginationButtons(this);
			panelPagination.setCalendarsVisible(true);

			// components
			FlatPanel panel_top = new FlatPanel();
			FlatPanel panel = new FlatPanel();
			FlatButton buttonQuery = new FlatSyncButtonPermissions(CustomPermission.PERMISSION.GOST_LIST_DETECTIONS.get());
			buttonQuery.setIcon(FlatIcons.x24.DOWNLOAD.getURL());
			buttonQuery.getLook().horizontalAlignment = SwingConstants.CENTER;
			buttonQuery.revalidate();
			buttonQuery.addActionListener(evt ->
			{
				// Sends the current state to the subclass again, then reloads from the first page.
				currentFilter.ifPresent(this::filterChanged);
				panelPagination.goToFirstPage(null);
			});

			// Add query button
			panel.setLayout(new BorderLayout());
			panel.add(buttonQuery, BorderLayout.CENTER);
			panel.setRaisedBorder(1, 0, 0, 0);
			panel.setPreferredSize(new Dimension(0, 40));

			// Top panel assembly
			panel_top.setLayout(new BorderLayout());
			// The title sits above the filters, which take the top of panel_top
			ArticFlatPanel panelTitleFilters = new ArticFlatPanel();
			panelTitleFilters.setNorthComponent(new FlatTitle(Gost.getMessage("Filters"), 26));

			ArticFlatPanel panelFilters = new ArticFlatPanel();
			FlatComboBox comboStates = getComboStates();
			tableInputFilters = new FlatTableInput(100);

			// Record is added before Plate, so that is the order of the fields in the input table.
			if (recordFilter)
				enableRecordFilter();
			if (plateFilter)
				enablePlateFilter();

			tableInputFilters.setEditable(true);

			panelFilters.setNorthComponent(comboStates);
			panelFilters.setCenterComponent(tableInputFilters.getScrollPane());
			// Height is the combo height plus the input table height plus one.
			panelFilters.setPreferredSize(new Dimension(0, comboStates.getPreferredSize().height + tableInputFilters.getDimensionHeight() + 1));

			panelTitleFilters.setCenterComponent(panelFilters.withBottomBorder());
			panel_top.add(panelTitleFilters, BorderLayout.NORTH);
			panel_top.add(panelPagination.getCalendars(), BorderLayout.CENTER);
			panel_top.add(panel, BorderLayout.SOUTH);
			panel_top.setRaisedBorder(0, 0, 1, 0);

			// Center panel assembly
			FlatPanel panel_center = new FlatPanel();
			panel_center.setLayout(new BorderLayout());
			panel_center.add(new FlatTitle(Gost.getMessage("Detections"), 26), BorderLayout.NORTH);
			panel_center.add(this, BorderLayout.CENTER);
			panel_center.setRaisedBorder(1, 0, 1, 0);

			// South panel assembly
			FlatPanel panel_south = new FlatPanel();
			panelPagination.setRaisedBorder(1, 0, 0, 0);

			panel_south.setLayout(new BorderLayout());
			panel_south.add(panelPagination, BorderLayout.CENTER);
			panel_south.setRaisedBorder(1, 0, 0, 0);

			// Main canvas panel
			canvasPanel.setLayout(new BorderLayout());
			canvasPanel.add(panel_top, BorderLayout.NORTH);
			canvasPanel.add(panel_center, BorderLayout.CENTER);
			canvasPanel.add(panel_south, BorderLayout.SOUTH);

			canvasPanel.revalidate();
			canvasPanel.repaint();
		}
		return canvasPanel;
	}

	public void enablePlateFilter()
	{
		tableInputFilters.addTextField(Gost.getMessage("Plate"), 24);
		// The handler is given by name as a string, so it has to stay in step with the method
		// filterPlateChanged.
		tableInputFilters.setField(Gost.getMessage("Plate"), this, "filterPlateChanged");
		tableInputFilters.revalidate();
		tableInputFilters.repaint();
	}

	/**
	 * Can be called before the panel exists. The flag then keeps the field from being added when
	 * the panel is built.
	 */
	public void disablePlateFilter()
	{
		plateFilter = false;
		if (tableInputFilters != null)
		{
			tableInputFilters.removeComponent(Gost.getMessage("Plate"));
			tableInputFilters.revalidate();
			tableInputFilters.repaint();
		}
	}

	public void enableRecordFilter()
	{
		tableInputFilters.addTextField(Gost.getMessage("Record"), 24);
		// Bound by the name "filterRecordChanged", so that method name and this string must match.
		tableInputFilters.setField(Gost.getMessage("Record"), this, "filterRecordChanged");
		tableInputFilters.revalidate();
		tableInputFilters.repaint();
	}

	public void disableRecordFilter()
	{
		recordFilter = false;
		if (tableInputFilters != null)
		{
			tableInputFilters.removeComponent(Gost.getMessage("Record"));
			tableInputFilters.revalidate();
			tableInputFilters.repaint();
		}
	}

	public void filterPlateChanged(String value)
	{
		// Passes the text straight to the pagination controller. Querying is left to the
		// controller and the query button.
		panelPagination.getPaginationController().setPlateFilter(value);
	}

	public void filterRecordChanged(String value)
	{
		panelPagination.getPaginationController().setRecordFilter(value);
	}

	private FlatComboBox getComboStates()
	{
		FlatComboBox comboDetectionTypes = new FlatComboBox();
		comboDetectionTypes.setItems(getDetectionStates());
		if (getCurrentFilter() != null)
			comboDetectionTypes.setSelectedItem(getCurrentFilter());

		comboDetectionTypes.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// A change fires DESELECTED for the old item and SELECTED for the new one.
				// Reacting only to SELECTED applies each change once.
				if (e.getStateChange() == ItemEvent.SELECTED)
					applyFilter((IDetectionState) e.getItem());
			}
		});
		comboDetectionTypes.setPreferredSize(new Dimension(0, 30));

		// Applies the starting state when the combo is built. This sets currentFilter, clears the
		// rows and pages, and notifies the subclass.
		applyFilter(getCurrentFilter());
		return comboDetectionTypes;
	}

	// ---------------------------------------------------------------------------------//
	// METHODS TO IMPLEMENT //
	// ---------------------------------------------------------------------------------//
	protected abstract boolean passesCustomFilter(T detection);

	protected abstract void initialiseTable();

	protected abstract Component itemSelected(T detection);

	protected abstract void filterChanged(IDetectionState state);

	public abstract AbstractPaginationController getPaginationController();

	protected abstract IDetectionState[] getStates();

	public abstract void detectionChanged(Y detection);

	public IDetectionState getCurrentFilter()
	{
		return currentFilter.orElse(DEFAULT_FILTER);
	}

	public IDetectionState[] getDetectionStates()
	{
		// "All" always comes first in the combo, followed by the subclass states in their own
		// order.
		return ArrayUtils.concatenate(new IDetectionState[] { DEFAULT_FILTER }, getStates());
	}

	/**
	 * Has no transitions, no action and an empty filter string. Only its state value is checked
	 * elsewhere.
	 */
	private static IDetectionState getDefaultFilter()
	{
		return new IDetectionState()
		{

			@Override
			public String toString()
			{
				return Gost.getMessage("All");
			}

			@Override
			public IDetectionState[] getAllowedTransitions(Object detection)
			{
				return new IDetectionState[] {};
			}

			@Override
			public int getStateValue()
			{
				return Integer.MIN_VALUE;
			}

			@Override
			public String getActionName()
			{
				return "No action";
			}

			@Override
			public IDetectionState getTransition()
			{
				return null;
			}

			@Override
			public String getFilter()
			{
				return "";
			}
		};
	}

	private ArrayList getElementsToAdd()
	{
		ArrayList lElements = new ArrayList<>();

		for (T detection : currentData)
		{
			// The filter is applied only when a row is added. Rows already shown are not checked
			// again until applyFilter clears the table.
			if (passesFilter(detection) && !tableData.data.contains(detection))
				lElements.add(detection);
		}
		return lElements;
	}

	private ArrayList getElementsToRemove()
	{
		// Build remove list
		ArrayList lElements = new ArrayList<>();
		for (Object obj : tableData.getData())
		{
			// Identity comparison, so an equal but separate instance in the new page still causes
			// the old row to be removed.
			if (!Arrays.stream(currentData).anyMatch(el -> el == obj))
				lElements.add(obj);
		}
		return lElements;
	}

	// ---------------------------------------------------------------------------------//
	// GETTERS //
	// ---------------------------------------------------------------------------------//
	public <Y extends Device> Y getDevice()
	{
		return (Y) device;
	}

	public List<Device> getDevices()
	{
		return lDevices;
	}

	protected <Y extends Device> Y getDevice(String identifier)
	{
		// A single device set with setDevice wins. Otherwise it takes a device from the list whose
		// identifier is equal, and get throws NoSuchElementException when none matches.
		return getDevice() != null ? this.getDevice() : (Y) lDevices.stream().filter(d -> d.getIdentifier().equals(identifier)).findAny().get();
	}

	// ---------------------------------------------------------------------------------//
	// GUI METHODS //
	// ---------------------------------------------------------------------------------//
	private void setColumnVisibility(int column, boolean visible)
	{
		tableHeaderRenderer.setVisible(column, visible);
		repaint();
	}

	// ---------------------------------------------------------------------------------//
	// SELECTION LISTENER //
	// ---------------------------------------------------------------------------------//
	private final List<Object> lCurrentTasks = Collections.synchronizedList(new ArrayList<>());

	private void setSelectionListener()
	{
		this.addFlatTableListener(new FlatTableListener()
		{

			@Override
			public void selection(Object[] objects)
			{
				// Only the first selected object is used. The task runs on the common fork-join
				// pool, away from the event thread.
				if (objects != null && objects.length > 0)
					CompletableFuture.runAsync(() -> createSelectionTask(objects[0]));
				else
				{
					// An empty selection normally clears the detail view with a blank panel,
					// unless deselect asked to keep it.
					if (!deselectNoPanelChange)
						listener.detectionSelected(new FlatPanel());
					else
						deselectNoPanelChange = false;
				}
			}

			@Override
			public void doubleClick(Object[] objects)
			{
			}

			@Override
			public void modified(Object object)
			{
			}

			@Override
			public void add(int index)
			{
			}

			@Override
			public void delete(Object[] objects, KeyEvent evt)
			{
			}

			@Override
			public void button(Object source, Object[] objects)
			{
			}
		});
	}

	public void setDevice(Device device)
	{
		// All rows belong to one device, so the Device column is hidden. The list is cleared so
		// getDevice(identifier) returns this device.
		hideColumn(Gost.getMessage("Device"));

		this.lDevices = null;
		this.device = device;

		// Before getPaginationTable has run there is no pagination panel, and only the fields are
		// updated.
		if (panelPagination != null)
			panelPagination.reloadPaginationController();
	}

	public void setDevice(List<Device> lDevice)
	{
		// Rows may come from several devices, so the Device column is shown and any single device
		// is cleared.
		showColumn(Gost.getMessage("Device"));

		this.lDevices = lDevice;
		this.device = null;

		if (panelPagination != null)
			panelPagination.reloadPaginationController();
	}

	private Optional<T> tryCast(Object obj)
	{
		Optional opt = Optional.empty();
		try
		{
			// An exception here leaves the Optional empty, and reload then drops the object.
			opt = Optional.of((T) obj);
		}
		catch (Exception e)
		{
		}
		return opt;
	}

	public void applyFilter(IDetectionState state)
	{
		// A null state is allowed. currentFilter becomes empty, passesFilter then accepts
		// everything and filterChanged is not called.
		currentFilter = Optional.ofNullable(state);
		// Rows and pages are cleared so the next reload fills the table under the new state.
		tableData.clearData();
		panelPagination.clearPages();
		currentFilter.ifPresent(this::filterChanged);
	}

	public boolean passesFilter(Object detection)
	{
		// With "All" (value MIN_VALUE), or with no filter set, every detection passes. Any other
		// state leaves the decision to passesCustomFilter.
		return (currentFilter.isPresent() && getCurrentFilter().getStateValue() != Integer.MIN_VALUE) ? passesCustomFilter((T) detection) : true;
	}

	/* PRIVATE */
	private void createSelectionTask(Object obj)
	{
		// One task per selected object at a time; a repeated selection of the same row while its
		// task runs is ignored. The tasks run on pool threads, so the check and the add are one step.
		synchronized (lCurrentTasks)
		{
			if (lCurrentTasks.contains(obj))
				return;

			lCurrentTasks.add(obj);
		}
		try
		{
			// The wait lets quick selection changes settle. If A is selected and then B within 500
			// ms, A's task finds B selected and does nothing.
			Thread.sleep(500);
			if (objectSelected(obj))
			{
				synchronized (lCurrentTasks)
				{
					// Creation happens under the lock, so two tasks running at once do not both
					// build a panel.
					if (panelDetection == null)
						panelDetection = itemSelected((T) obj);
				}

				if (panelDetection instanceof AbstractPanelDetection)
				{
					((AbstractPanelDetection) panelDetection).reloadSummary(obj);
					((AbstractPanelDetection) panelDetection).setParentTable(this);
				}

				// Checked again after the summary reload, so a row deselected meanwhile does not
				// push its panel to the listener.
				if (objectSelected(obj))
					listener.detectionSelected(panelDetection);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Runs even after an exception, so the same object can start a new task on its next
			// selection.
			lCurrentTasks.remove(obj);
		}
	}

	private boolean objectSelected(Object obj)
	{
		Object[] selectedData = getSelectedData();
		// Only the first selected row counts, and it is compared by reference.
		return (selectedData != null && selectedData.length > 0 && selectedData[0] == obj);
	}

	protected void showColumn(String columnName)
	{
		try
		{
			// An unknown name gives -1. Any exception while changing visibility is ignored.
			setColumnVisibility(getColumnNumber(columnName), true);
		}
		catch (Exception e)
		{
		}
	}

	protected void hideColumn(String columnName)
	{
		try
		{
			setColumnVisibility(getColumnNumber(columnName), false);
		}
		catch (Exception e)
		{
		}
	}

	protected void showColumn(int column)
	{
		setColumnVisibility(column, true);

	}

	protected void hideColumn(int column)
	{
		setColumnVisibility(column, false);
	}

	private int getColumnNumber(String columnName)
	{
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			if (table.getColumnName(i).equals(columnName))
				return i;
		}
		return -1;
	}

	public void deselect()
	{
		// The flag must be set before clearing, because clearing fires the empty selection event
		// that reads it.
		deselectNoPanelChange = true;
		this.clearSelection();
	}

	public String getDeviceName(Object obj)
	{
		// Get object device identifier
		Optional<String> identifierOpt = ArticSwingUtils.Reflection.getValueOpt("deviceIdentifier", obj);

		try
		{
			// A missing identifier or an unknown device throws here and ends in the "Unknown"
			// label.
			return Shared.model.modelDevices.getDevice(identifierOpt.get()).toString();
		}
		catch (Exception e)
		{
			return Gost.getMessage("Unknown");
		}
	}

	// MOUSE EVENTS
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Only left clicks change the sort. Other buttons leave the sort as it was.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		String sortNameColumn = tableData.properties.sortNameColumn;
		boolean ascendent = tableData.properties.sortAscendent;

		String sortFilter = "";

		// Maps the header label to a sort key. For example, a descending sort on Timestamp sends
		// "datetime DESC", and an unmapped column sends an empty string.
		if (sortNameColumn.equals(Gost.getMessage("Device")))
		{
			sortFilter = "device";
		}
		else if (sortNameColumn.equals(Gost.getMessage("Timestamp")))
		{
			sortFilter = "datetime";
		}
		else if (sortNameColumn.equals(Gost.getMessage("State")))
		{
			sortFilter = "state";
		}
		else if (sortNameColumn.equals(Gost.getMessage("Plate")))
		{
			sortFilter = "plate";
		}
		else if (sortNameColumn.equals(Gost.getMessage("Record")))
		{
			sortFilter = "record";
		}
		else if (sortNameColumn.equals(Gost.getMessage("Number")))
		{
			sortFilter = "number";
		}

		if (!sortFilter.isEmpty())
		{
			sortFilter += ascendent ? " ASC" : " DESC";
			panelPagination.setSortingOrder(sortFilter);
		}
		else
			panelPagination.setSortingOrder("");
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}
}
