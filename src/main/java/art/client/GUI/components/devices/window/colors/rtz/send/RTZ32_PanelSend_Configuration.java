/*
 * Builds the panel that previews and sends an RTZ32 controller configuration, working on a
 * serialized clone of either the live device configuration or a historical one. Unless the mode is
 * NO_ACTIONS, a table-selection panel on the left fills the shared commands object. A preview
 * panel on the right shows the clone. One button first asks the server for a preview of the
 * selected tables, which replaces the clone and the right panel, and then offers to send that
 * result to the controller or to working copies. The timer polls the device's realtime writing
 * status and runs one background monitor per write, which drives the progress bar and reports the
 * outcome.
 */
package art.client.GUI.components.devices.window.colors.rtz.send;

import art.client.GUI.components.ArticPanel;
import art.client.GUI.components.FlatSyncButton;
import art.client.GUI.components.devices.window.colors.rtz.configuration.RTZ32_PanelConfiguration;
import art.client.GUI.components.devices.window.colors.rtz.working.RTZ32_PanelWorkings;
import art.client.invokes.InvokesColorsRTZ32;
import art.client.models.Shared;
import art.client.utils.ArticSwingUtils;
import art.client.utils.interfaces.workspaces.IWorkspaceComponent;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatPopupMenu;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.FlatWindow;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.transactions.client.WorkspaceState;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class RTZ32_PanelSend_Configuration extends ArticPanel implements IWorkspaceComponent {

    /**
     * Live case: the clone comes from the controller's current device configuration, and
     * isHistorical stays false, so the preview uses the workings panel and preview downloads
     * current tables.
     */
    public RTZ32_PanelSend_Configuration(RTZ32_Controller controller, SEND_MODE mode) {
	this.mode = mode;
	this.controller = controller;
	setConfiguration(controller.getDeviceConfiguration());
	initialise();
    }

    /**
     * Historical case: the configuration comes from a stored persistent record, so preview skips
     * downloading the device's current tables.
     */
    public RTZ32_PanelSend_Configuration(RTZ32_Controller controller, RTZ32_Persistent_Configuration persistent_Configuration, SEND_MODE mode) {
	isHistorical = true;
	this.mode = mode;
	this.controller = controller;
	setConfiguration(persistent_Configuration.configuration);
	initialise();
    }

    /**
     * Wraps a bare RTZ32_Configuration in a new controller configuration so the rest of the panel
     * can work on the same type as the other constructors.
     */
    public RTZ32_PanelSend_Configuration(RTZ32_Controller controller, RTZ32_Configuration configuration, SEND_MODE mode) {
	isHistorical = true;
	this.mode = mode;
	this.controller = controller;
	RTZ32_ControllerConfiguration controllerConfiguration = new RTZ32_ControllerConfiguration();
	controllerConfiguration.rtz32 = configuration;
	setConfiguration(controllerConfiguration);
	initialise();
    }

    public interface ConfigurationChangeListener {
	void configurationChanged();
    }

    public enum SEND_MODE {
	// Shows a preview of the device configuration after the send operation
	PREVIEW,
	// Does not shows a preview of the device configuration after the send operation
	NO_PREVIEW,
	// Does not shows preview, no actions of any kind (copy to working, send, etc)
	// allowed
	NO_ACTIONS
    }
    // flags
    private boolean isHistorical = false;
    private final RTZ32_Controller controller;
    // operation instance
    private RTZ32_ControllerConfiguration configurationClone;
    /**
     * Shared with the table-selection panel, which produces it; the preview and send actions read
     * and write its online.configurationWrite part.
     */
    private RTZ32_ControllerCommands commands;
    // components
    private MyPreviewButton buttonPreview;
    private FlatProgressBar progressbar = null;
    private FlatSplitPane mainSplitPane;
    private final SEND_MODE mode;

    /**
     * Must run after mode, controller and configurationClone are set, because both split-pane
     * components are built from them.
     */
    private void initialise() {
	// progressbar
	progressbar = new FlatProgressBar();
	// The bar covers 0 to 100 and stays hidden until a write is in progress; selection() places it
	// in the window rather than in this panel.
	progressbar.setSize(new Dimension(128, 24));
	progressbar.setStringPainted(true);
	progressbar.setPreferredSize(new Dimension(128, 24));
	progressbar.setMaximumSize(new Dimension(128, 24));
	progressbar.setMinimum(0);
	progressbar.setMaximum(100);
	progressbar.setValue(0);
	progressbar.setVisible(false);
	// split
	mainSplitPane = new FlatSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	// NO_ACTIONS leaves no table selection, so commands stays null and the left side is empty.
	if (!mode.equals(SEND_MODE.NO_ACTIONS)) {
	    mainSplitPane.setLeftComponent(getTableSelectionComponent());
	}
	mainSplitPane.setRightComponent(getConfigurationPreviewComponent());
	mainSplitPane.setOneTouchExpandable();
	if (mainSplitPane.getLeftComponent() != null) {
	    // Opens the divider just wide enough for the whole selection table.
	    mainSplitPane.setDividerLocation(mainSplitPane.getLeftComponent().getPreferredSize().width);
	}
	// Preview and send button
	buttonPreview = new MyPreviewButton();
	if (mode.equals(SEND_MODE.NO_PREVIEW)) {
	    // With NO_PREVIEW the button starts directly in Send mode and can never go back to
	    // Preview.
	    buttonPreview.disablePreview();
	}
	if (mode.equals(SEND_MODE.NO_ACTIONS)) {
	    buttonPreview.setVisible(false);
	}
	// layout
	setLayout(new BorderLayout());
	add(mainSplitPane, BorderLayout.CENTER);
	revalidate();
	repaint();
    }

    public void setConfiguration(RTZ32_ControllerConfiguration configuration) {
	if (configuration != null) {
	    // A null argument keeps the previous clone, so reload(null) only rebuilds the preview from
	    // the existing configuration.
	    this.configurationClone = Serialization.clone(configuration);
	}
    }

    private JComponent getTableSelectionComponent() {
	RTZ32_PanelSend_TableSelection tableSelection = new RTZ32_PanelSend_TableSelection(controller, configurationClone, mode);
	commands = tableSelection.getCommands();
	// Any change in the table refreshes commands and puts the button back in Preview mode, so a
	// new selection has to be previewed again before it can be sent. The lambda reads
	// buttonPreview when it runs, and initialise assigns that field only after building this
	// table.
	tableSelection.setChangeListener(() -> {
	    commands = tableSelection.getCommands();
	    buttonPreview.setPreviewMode();
	});
	return tableSelection;
    }

    private JComponent getConfigurationPreviewComponent() {
	// The preview works on a cloned controller, so its panels never touch the real controller
	// object. Its configuration field is set to configurationClone itself, not to a further copy.
	RTZ32_Controller cloneController = Serialization.clone(controller);
	cloneController.configuration = configurationClone;
	// Historical configurations use the plain configuration panel, and live ones use the workings
	// panel. In both cases the menu buttons are turned off, so the preview stays read-only.
	if (isHistorical) {
	    RTZ32_PanelConfiguration panelConfiguration = new RTZ32_PanelConfiguration(cloneController);
	    panelConfiguration.enableMenuButtons(false);
	    return panelConfiguration;
	} else {
	    RTZ32_PanelWorkings panelConfiguration = new RTZ32_PanelWorkings(cloneController);
	    panelConfiguration.enableMenuButtons(false);
	    return panelConfiguration;
	}
    }

    @Override
    public void reload() {
    }

    /**
     * Replaces the right-hand preview with one built from the new configuration. It then calls
     * selection() on the new panel so it registers its window controls as the old one did.
     */
    public void reload(RTZ32_ControllerConfiguration configuration) {
	setConfiguration(configuration);
	if (mainSplitPane.getRightComponent() != null) {
	    mainSplitPane.remove(mainSplitPane.getRightComponent());
	}
	mainSplitPane.setRightComponent(getConfigurationPreviewComponent());
	ArticPanel.class.cast(mainSplitPane.getRightComponent()).selection();
	mainSplitPane.revalidate();
	mainSplitPane.repaint();
    }

    @Override
    public void grants() {
    }

    @Override
    public void help() {
    }

    private boolean writeMonitor = false;

    /**
     * The status values are read as: 1 while writing, 2 when finished and 3 when an error
     * occurred. writeMonitor keeps later ticks from starting a second monitor while one is already
     * running.
     */
    @Override
    public void timer() {
	try {
	    if (!writeMonitor && controller.getDeviceRealtime().rtz32.writing.status == 1) {
		writeMonitor = true;
		// The monitor runs off the timer thread: it keeps updating the bar while the status stays
		// 1, then shows a dialog that depends on the final status.
		CompletableFuture.runAsync(() -> {
		    try {
			ArticSwingUtils.doWhile(this::updateProgressBar, () -> controller.getDeviceRealtime().rtz32.writing.status == 1, 1);
			if (controller.getDeviceRealtime().rtz32.writing.status == 2) {
			    FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(RTZ32_PanelSend_Configuration.this), //
				    Shared.getMessage("Configuration"), //
				    Shared.getMessage("Finished writing tables"), true, (byte) 0);
			} else if (controller.getDeviceRealtime().rtz32.writing.status == 3) {
			    FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(RTZ32_PanelSend_Configuration.this), //
				    Shared.getMessage("Configuration error"), //
				    Shared.getMessage("Error while writing table ") + controller.getDeviceRealtime().rtz32.writing.table, true, (byte) 3);
			}
		    } finally {
			// Cleared only after the final dialog, or a failure, so the next write can start a
			// new monitor.
			writeMonitor = false;
		    }
		});
	    } else if (controller.getDeviceRealtime().rtz32.writing.status != 1) {
		progressbar.setValue(0);
		progressbar.setVisible(false);
	    }
	} catch (Exception exception) {
	    // Any failure reading realtime data, such as a missing realtime object, only hides the
	    // bar.
	    progressbar.setValue(0);
	    progressbar.setVisible(false);
	}
    }

    public void updateProgressBar() {
	progressbar.setVisible(true);
	// The device's progress value is truncated to an int on the 0 to 100 scale, and the label
	// names the table being written, for example "Table 4".
	progressbar.setValue((int) controller.getDeviceRealtime().rtz32.writing.progress);
	progressbar.setString(Shared.getMessage("Table") + " " + controller.getDeviceRealtime().rtz32.writing.table);
    }

    @Override
    public void print() {
    }

    @Override
    public void edit(boolean edit) {
    }

    /**
     * The root is cast to FlatWindow without a check, so this must only be called once the panel
     * is inside a FlatWindow.
     */
    @Override
    public void selection() {
	FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
	// buttons
	window.addButtonSeparator();
	window.addButtonMenu(buttonPreview);
	// progress bar
	window.addComponent(progressbar);
	// delegate
	if (mainSplitPane.getLeftComponent() != null) {
	    ArticPanel.class.cast(mainSplitPane.getLeftComponent()).selection();
	}
	if (mainSplitPane.getRightComponent() != null) {
	    ArticPanel.class.cast(mainSplitPane.getRightComponent()).selection();
	}
	// In PREVIEW mode, each selection returns the button to Preview. A button already in Preview
	// mode is left unchanged.
	if (mode.equals(SEND_MODE.PREVIEW)) {
	    buttonPreview.setPreviewMode();
	}
    }

    @Override
    public void deselection() {
	// The window may already be gone when the panel is deselected, so the removal is guarded,
	// while the children are still told to deselect.
	FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
	if (window != null) {
	    window.removeComponentMenu(buttonPreview);
	    window.removeComponentMenu(progressbar);
	}
	// delegate
	if (mainSplitPane.getLeftComponent() != null) {
	    ArticPanel.class.cast(mainSplitPane.getLeftComponent()).deselection();
	}
	if (mainSplitPane.getRightComponent() != null) {
	    ArticPanel.class.cast(mainSplitPane.getRightComponent()).deselection();
	}
    }

    @Override
    public void fillWorkspaceCustomValues(WorkspaceState state) {
	if (configurationClone != null) {
	    // Saves the current clone, which is the preview result once a preview has run, so that
	    // restoring the workspace brings the same configuration back.
	    state.saveValue("configurationClone", configurationClone);
	}
    }

    @Override
    public void loadWorkspaceCustomState(WorkspaceState state) {
	// Restoring goes through reload, so the preview panel is rebuilt from the saved configuration.
	state.getValueOpt(RTZ32_ControllerConfiguration.class, "configurationClone").ifPresent(value -> reload(value));
    }

    @Override
    public String getWorkspaceComponentIdentifier() {
	return this.getClass().getName();
    }

    // private classes

    private class MyPreviewButton extends FlatSyncButton {

	/**
	 * True while the button performs Preview and false while it performs Send. Both setters check
	 * it, so calling either one twice does nothing the second time.
	 */
	private boolean modePreview = false;
	/**
	 * Set once by disablePreview and never cleared, so setPreviewMode becomes a no-op from then
	 * on.
	 */
	private boolean previewDisabled = false;

	public MyPreviewButton() {
	    setPreviewMode();
	}

	public void setPreviewMode() {
	    if (modePreview || previewDisabled) {
		return;
	    }
	    setPreviewActionListener();
	    setIcon(Resources.getResourceURL("data/art.client/icons/24x24/preview-send.png"));
	    setText(Shared.getMessage("Preview"));
	    revalidateButton();
	    modePreview = true;
	}

	public void setSendMode() {
	    if (!modePreview) {
		return;
	    }
	    setSendActionListener();
	    setIcon(Resources.getResourceURL("data/art.client/icons/24x24/turn3.png"));
	    setText(Shared.getMessage("Send"));
	    revalidateButton();
	    modePreview = false;
	}

	private void revalidateButton() {
	    // Width follows the new text, and the height of 0 leaves the window to size it. The button
	    // is removed and added again so the window lays out the new icon and text.
	    setPreferredSize(new Dimension(getStringWidth(), 0));
	    FlatWindow window = (FlatWindow) SwingUtilities.getRoot(MyPreviewButton.this);
	    if (window != null) {
		window.removeComponentMenu(MyPreviewButton.this);
		window.addButtonSeparator();
		window.addButtonMenu(MyPreviewButton.this);
		window.addTransparentSeparator(4);
	    }
	}

	/**
	 * Each mode switch removes all listeners first, so the button always has exactly one action.
	 */
	private void setPreviewActionListener() {
	    removeActionListeners();
	    addActionListener((evt) -> {
		try {
		    // historical configurations skip the download of the current tables
		    if (!isHistorical) {
			// download current operation tables configuration to the current configuration
			if (commands.online.configurationWrite.operationTables) {
			    // Program 0 holds the operation tables. When they are selected, the device's
			    // current copy replaces the configuration to be written.
			    Optional<RTZ32_Information_Program> programOpt = InvokesColorsRTZ32.getProgramIgnoreException(controller, 0);
			    if (programOpt.isPresent()) {
				commands.online.configurationWrite.configuration = programOpt.get().configuration.rtz32;
			    }
			}
			if (commands.online.configurationWrite.programs != null) {
			    for (Integer program : commands.online.configurationWrite.programs) {
				Optional<RTZ32_Information_Program> programOpt = InvokesColorsRTZ32.getProgramIgnoreException(controller, program);
				// Programs are numbered from 1 and stored in a zero-based array, so program 3 goes
				// to slots index 2. Groups are overwritten by each program fetched in turn, so the
				// last program in the list decides them. Programs that cannot be fetched are
				// skipped.
				programOpt.ifPresent(pr -> pr.configuration.rtz32.getProgram(program).description = pr.description);
				programOpt.ifPresent(pr -> commands.online.configurationWrite.configuration.programs[program - 1] = pr.configuration.rtz32.getProgram(program));
				programOpt.ifPresent(pr -> commands.online.configurationWrite.configuration.groups = pr.configuration.rtz32.groups);
			    }
			}
		    }
		    // This check comes after the downloads, so the server is asked for a preview only when
		    // at least one kind of table is selected.
		    if ((!commands.online.configurationWrite.distributionTables) && (!commands.online.configurationWrite.operationTables)) {
			FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
				Shared.getMessage("No distribution selected"), //
				Shared.getMessage("Please, select a distribution to send"), true, (byte) 0);
			return;
		    }
		    Optional<RTZ32_Configuration> configurationOpt = InvokesColorsRTZ32.getConfigurationPreview(controller, commands.online.configurationWrite);
		    if (configurationOpt.isPresent()) {
			RTZ32_ControllerConfiguration configuration = new RTZ32_ControllerConfiguration();
			configuration.rtz32 = configurationOpt.get();
			// programs description
			for (RTZ32_Configuration_Program program : configuration.rtz32.programs) {
			    try {
				RTZ32_Configuration_Program currentProgram = commands.online.configurationWrite.configuration.getProgram(program.number);
				program.description = currentProgram.description;
				program.recordingTimestamp = currentProgram.recordingTimestamp;
			    } catch (Exception exception) {
				// programs missing from the current configuration are ignored
			    }
			}
			// update GUI
			reload(configuration);
			// update button text and function
			setSendMode();
		    }
		} catch (Exception ex) {
		    FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
			    Shared.getMessage("Error"), //
			    ex.getMessage(), true, (byte) 3);
		}
	    });
	}

	private void setSendActionListener() {
	    removeActionListeners();
	    addActionListener((evt) -> {
		// The popup is built again on each click. "Send to working copy" is offered only in
		// NO_PREVIEW mode.
		FlatPopupMenu popup = new FlatPopupMenu();
		FlatMenuItem itemSendToConfig = new FlatMenuItem(Shared.getMessage("Send to controller"));
		itemSendToConfig.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/send-junction.png"));
		itemSendToConfig.addActionListener(this::sendToConfig);
		FlatMenuItem itemSendToWorking = new FlatMenuItem(Shared.getMessage("Send to working copy"));
		itemSendToWorking.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/send-working.png"));
		itemSendToWorking.addActionListener(this::sendToWorking);
		popup.add(itemSendToConfig);
		if (mode.equals(SEND_MODE.NO_PREVIEW)) {
		    popup.add(itemSendToWorking);
		}
		// The popup is placed relative to the window root, 90 pixels below the button's y
		// position.
		popup.show(SwingUtilities.getRoot(MyPreviewButton.this), getX(), getY() + 90);
	    });
	}

	private void sendToConfig(ActionEvent evt) {
	    try {
		RTZ32_ControllerCommands rtz32Commands = commands;
		// ask for description
		rtz32Commands.online.configurationWrite.description = FlatDialog.showDialogInput(RTZ32_PanelSend_Configuration.this.window, Shared.getMessage("Description is needed"),
			String.format("%s%s%s%s", Shared.getMessage("Please, provide a valid description before performing the request"), "\n\n\n", Shared.getMessage("Description"), ":"), true,
			(byte) 4);
		if ((rtz32Commands.online.configurationWrite.description == null) || rtz32Commands.online.configurationWrite.description.trim().isEmpty()) {
		    FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
			    Shared.getMessage("Error"), //
			    Shared.getMessage("Operation cancelled by the user or invalid description"), true, (byte) 0);
		    return;
		}
		// clone of current configuration
		commands.online.configurationWrite.configuration = configurationClone.rtz32;
		// is sending files
		commands.online.configurationWrite.isHistorical = isHistorical;
		// send configuration
		Optional<Boolean> commandsResponseOpt = InvokesColorsRTZ32.sendCommandsResponse(controller, commands);
		// result
		if (commandsResponseOpt.isPresent() && commandsResponseOpt.get()) {
		    // A true response only means the request was accepted. Progress and the final result
		    // come later from timer().
		    FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
			    Shared.getMessage("Configuration"), //
			    Shared.getMessage("Distribution recording in progress"), false, (byte) 0);
		} else {
		    FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
			    Shared.getMessage("Error"), //
			    Shared.getMessage("Configuration not sent"), true, (byte) 3);
		}
	    } catch (Exception ex) {
		FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
			Shared.getMessage("Error"), //
			ex.getMessage(), true, (byte) 3);
	    }
	}

	/**
	 * Runs only when the programs list is non-null. Operation tables alone, with no programs list,
	 * therefore save nothing.
	 */
	private void sendToWorking(ActionEvent evt) {
	    try {
		if (commands.online.configurationWrite.programs != null) {
		    for (Integer programNumber : commands.online.configurationWrite.programs) {
			RTZ32_Configuration_Program program = configurationClone.rtz32.getProgram(programNumber);
			// create working copy
			RTZ32_Information_Program programInformation = new RTZ32_Information_Program();
			programInformation.validated = false;
			programInformation.device = controller.getIdentifier();
			programInformation.program = program.number;
			programInformation.username = Shared.model.currentSession.getUsernamesString();
			programInformation.creation = new Date();
			programInformation.description = Shared.getMessage("Configuration");
			// Each working copy holds a full clone of the configuration, with the selected program
			// placed at its zero-based slot (number minus 1). It is stored as not validated.
			programInformation.configuration = Serialization.clone(configurationClone);
			programInformation.configuration.rtz32.programs[program.number - 1] = program;
			programInformation.configuration.rtz32.programs[program.number - 1].number = program.number;
			// empty program, delete the working copy
			if (program.isEmpty()) {
			    InvokesColorsRTZ32.removeProgramIgnoreException(controller, programInformation);
			} else {
			    // save
			    InvokesColorsRTZ32.saveProgramNoValidationIgnoreException(controller, programInformation);
			}
		    }
		    if (commands.online.configurationWrite.operationTables) {
			// The operation tables are stored as program 0, holding the whole configuration.
			RTZ32_Information_Program programInformation = new RTZ32_Information_Program();
			programInformation.validated = false;
			programInformation.device = controller.getIdentifier();
			programInformation.program = 0;
			programInformation.username = Shared.model.currentSession.getUsernamesString();
			programInformation.creation = new Date();
			programInformation.description = Shared.getMessage("Configuration");
			programInformation.configuration = Serialization.clone(configurationClone);
			// save
			InvokesColorsRTZ32.saveProgramNoValidationIgnoreException(controller, programInformation);
		    }
		    // The confirmation appears only when at least one program was selected. Failures in
		    // the remove and save calls do not reach this handler.
		    if (commands.online.configurationWrite.programs.size() > 0) {
			FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
				Shared.getMessage("Working copies"), //
				Shared.getMessage("Programs copied to working"), true, (byte) 0);
		    }
		}
	    } catch (Exception ex) {
		FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(MyPreviewButton.this), //
			Shared.getMessage("Error"), //
			ex.getMessage(), true, (byte) 3);
	    }
	}

	private void removeActionListeners() {
	    Arrays.asList(MyPreviewButton.this.getActionListeners()).forEach(MyPreviewButton.this::removeActionListener);
	}

	private void disablePreview() {
	    // Switching to Send before setting the flag matters. setSendMode only acts while the
	    // button is in Preview mode, and once the flag is set the button can never return to
	    // Preview.
	    setSendMode();
	    previewDisabled = true;
	}

    }

}
