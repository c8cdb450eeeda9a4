/*
 * Shows an RTZ32 controller's stored and current table configurations in tabs, and lets the user
 * ask the controller to read its tables. The tabbed pane is rebuilt with a historical tab at index
 * 0 and a current tab at index 1. A closable tab at index 2 holds either a configuration picked
 * from the history or the tables just read, and each new one replaces the old. Reading runs off
 * the event thread: readTables sends the read command and polls the controller's realtime reading
 * status, where 1 means in progress and 2 means success. timer starts at most one background
 * monitor that drives the progress bar and shows the outcome.
 */
package art.client.GUI.components.devices.window.colors.rtz.send;

import art.client.GUI.components.ArticPanel;
import art.client.GUI.components.devices.window.colors.rtz.send.retrieve.RTZ32_PanelRetrieveTables;
import art.client.GUI.components.window.ArticWindow;
import art.client.GUI.components.window.IActionsPanel;
import art.client.invokes.InvokesColorsRTZ32;
import art.client.models.Shared;
import art.client.utils.ArticSwingUtils;
import art.client.utils.interfaces.workspaces.IWorkspaceComponent;
import art.client.utils.interfaces.workspaces.flatComponents.WorkspaceComFactory;
import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatPopupMenu;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.listeners.FlatTabbedPaneListener;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Read;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Online;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RTZ32_PanelSend extends ArticPanel implements IWorkspaceComponent, IActionsPanel {

    private final RTZ32_Controller controller;
    private FlatTabbedPane tabbedPane;
    /**
     * Tab component last told it was selected, so a tab change can deselect it before the new tab
     * is selected; deselection of the whole panel does not clear it.
     */
    private ArticPanel selectedComponent;
    private FlatProgressBar progressbar = null;
    private FlatButton buttonRead;
    /**
     * Set by selection and cleared by deselection; a tab change re-runs selection only while this
     * is true.
     */
    private boolean selected;

    /**
     * initialise must run first, because reload fills the tabbed pane that initialise creates.
     */
    public RTZ32_PanelSend(RTZ32_Controller controller) {
        this.controller = controller;
        initialise();
        reload();
    }

    private void initialise() {
        this.progressbar = new FlatProgressBar();
        this.progressbar.setSize(new Dimension(128, 24));
        this.progressbar.setStringPainted(true);
        this.progressbar.setPreferredSize(new Dimension(128, 24));
        this.progressbar.setMaximumSize(new Dimension(128, 24));
        this.progressbar.setMinimum(0);
        this.progressbar.setMaximum(100);
        this.progressbar.setValue(0);
        // Hidden until a read is under way: updateProgressBar shows it, and timer zeroes and hides
        // it once no read is running.
        this.progressbar.setVisible(false);

        buttonRead = new FlatButton(Shared.getMessage("&Read tables"));
        buttonRead.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/001-arrows.png"));
        buttonRead.getLook().horizontalAlignment = SwingConstants.CENTER;
        buttonRead.setFocusPainted(false);
        buttonRead.revalidate();
        // The popup is built anew on each click, so its entries reflect readMonitor at that
        // moment.
        buttonRead.addActionListener((ActionEvent evt) -> {

            FlatPopupMenu popup = new FlatPopupMenu();

            FlatMenuItem buttonReadTables = new FlatMenuItem(Shared.getMessage("&Read tables"));
            // readTables blocks while it waits on the controller, so it runs on a pool thread
            // instead of the event thread.
            buttonReadTables.addActionListener((e) -> CompletableFuture.runAsync(() -> readTables(e)));
            buttonReadTables.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/001-arrows.png"));
            FlatMenuItem buttonReadWriteTables = new FlatMenuItem(Shared.getMessage("&Retrieve distributions"));
            buttonReadWriteTables.addActionListener(this::readAndWriteTables);
            buttonReadWriteTables.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/arrow-up-down.png"));

            // Both entries stay disabled while a monitor is running, so no second read starts
            // before the previous result dialog has been shown.
            buttonReadTables.setEnabled(!readMonitor.get());
            buttonReadWriteTables.setEnabled(!readMonitor.get());

            popup.add(buttonReadTables);
            popup.add(buttonReadWriteTables);

            // Placed relative to the window root, at the button's x and 90 pixels below its y.
            popup.show(SwingUtilities.getRoot(this), buttonRead.getX(), buttonRead.getY() + 90);

        });

        tabbedPane = WorkspaceComFactory.getTabbedPane("tabbedPaneSend");
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (selectedComponent != null) {
                    selectedComponent.deselection();
                }
                if (selected) {
                    selection();
                }
            }
        });
        tabbedPane.setFlatTabbedPaneListener(new FlatTabbedPaneListener() {
            @Override
            public void close(FlatTabbedPane flatTabbedPane, int index, Component component) {
                // Closing a tab only removes its component; the component is not told it was
                // deselected.
                tabbedPane.remove(component);
            }

            @Override
            public void open(FlatTabbedPane flatTabbedPane, int index, Component component) {

            }

            @Override
            public void name(FlatTabbedPane flatTabbedPane, int index, Component component, String name) {
            }
        });

        this.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);

    }

    private void readTables(ActionEvent evt) {
        // Runs on a pool thread, so the tabs are changed on the event thread. The first two tabs
        // are fixed, so only the extra tab at index 2 is dropped.
        SwingUtilities.invokeLater(() -> {
            if (tabbedPane.getTabCount() > 2) {
                // remueve configuraciones actuales:
                tabbedPane.removeTab(2);
            }
        });

        // Only online.configurationRead is filled in, with update set to false.
        RTZ32_ControllerCommands commands = new RTZ32_ControllerCommands();
        commands.online = new RTZ32_Commands_Online();
        commands.online.configurationRead = new RTZ32_Commands_Configuration_Read();
        commands.online.configurationRead.update = false;
        InvokesColorsRTZ32.sendCommandsIgnoreException(controller, commands);

        // Waits, with a limit of 60 given to waitTo, for the controller to report that reading has
        // started. If it never reports this, the method ends without a dialog.
        ArticSwingUtils.waitTo(() -> controller.getDeviceRealtime().rtz32.reading.status == 1, 60);

        if (controller.getDeviceRealtime().rtz32.reading.status == 1) {
            // Starts the shared monitor unless one already runs; that monitor shows progress and
            // the final success or error dialog.
            timer();
            ArticSwingUtils.waitTo(() -> controller.getDeviceRealtime().rtz32.reading.status != 1, 999);
            // Status 2 with a configuration opens a new tab. Status 2 with a null configuration
            // falls to the error dialog below. Any other status leaves the tabs untouched.
            if (controller.getDeviceRealtime().rtz32.reading.status == 2 && controller.getDeviceRealtime().rtz32.reading.configuration != null) {

                SwingUtilities.invokeLater(() -> {
                    // Checked again because a history pick during the wait may have added a tab at
                    // index 2.
                    if (tabbedPane.getTabCount() > 2) {
                        tabbedPane.removeTab(2);
                    }

                    tabbedPane.addTabClose(Shared.getMessage("Current tables"), new RTZ32_PanelSend_Configuration(controller,
                            controller.getDeviceRealtime().rtz32.reading.configuration,
                            RTZ32_PanelSend_Configuration.SEND_MODE.NO_ACTIONS));

                    // Selecting it fires the change listener, which moves selection to the new
                    // tab.
                    tabbedPane.setSelectedIndex(2);
                });

            } else if (controller.getDeviceRealtime().rtz32.reading.status == 2) {
                // Any other outcome is reported by the monitor that timer started.
                FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this), Shared.getMessage("Error"), Shared.getMessage("Tables cannot be read"), true, (byte) 3);
            }
        }
    }

    private void readAndWriteTables(ActionEvent evt) {
        try {
            // If a read is running once this returns, timer starts the monitor for it, and the
            // read menu entries stay disabled until it ends.
            new RTZ32_PanelRetrieveTables(this, controller);
            timer();
        } catch (Exception exception) {
            // An exception thrown by the constructor or by timer is shown with its own message.
            FlatDialog.showDialog(window, Shared.getMessage("Error"), exception.getMessage(), true, (byte) 3);
        }
    }

    @Override
    public void reload() {
        // Drops every tab, including any extra one at index 2. The fixed tabs are re-added in this
        // order, and the index-2 logic elsewhere depends on it.
        tabbedPane.removeAll();
        // A history pick replaces the extra tab with a closable one in NO_PREVIEW mode, titled
        // with the configuration's datetime; the new tab is not selected.
        tabbedPane.addTab(Shared.getMessage("Historical"), new RTZ32_PanelSend_Historical(controller, (configuration) -> {
            if (tabbedPane.getTabCount() > 2) {
                tabbedPane.removeTab(2);
            }
            tabbedPane.addTabClose(ArticSwingUtils.DataMapping.getDateString(configuration.datetime), new RTZ32_PanelSend_Configuration(controller, configuration,
                    RTZ32_PanelSend_Configuration.SEND_MODE.NO_PREVIEW));
        }));
        tabbedPane.addTab(Shared.getMessage("Current"), new RTZ32_PanelSend_Configuration(controller,
                RTZ32_PanelSend_Configuration.SEND_MODE.PREVIEW));
    }

    @Override
    public void grants() {

    }

    @Override
    public void help() {
    }

    /**
     * Claimed with compareAndSet in timer and released in the monitor's finally block. The popup
     * reads it to enable or disable the read entries.
     */
    private final AtomicBoolean readMonitor = new AtomicBoolean(false);

    @Override
    public void timer() {
        // Forwards timer by name to the component of every tab present when the stream is built,
        // starting at index 0.
        Stream.iterate(0, iteration -> iteration + 1).limit(tabbedPane.getTabCount()).forEach(iteration -> {
            ArticSwingUtils.Reflection.callMethod("timer", tabbedPane.getTab(iteration).componente);
        });
        try {
            // readMonitor ensures only one background monitor runs per read, whichever thread
            // calls timer. It is cleared only after the result dialog has been shown.
            if (controller.getDeviceRealtime().rtz32.reading.status == 1 && readMonitor.compareAndSet(false, true)) {
                CompletableFuture.runAsync(() -> {
                    try {
                        // Calls updateProgressBar repeatedly while the status stays 1, passing 1
                        // as doWhile's interval argument.
                        ArticSwingUtils.doWhile(
                                this::updateProgressBar,
                                () -> (controller.getDeviceRealtime().rtz32.reading.status == 1),
                                1);
                        // The status seen after the loop decides the dialog: 2 gives the finish
                        // message, and any other value gives the error message.
                        if (controller.getDeviceRealtime().rtz32.reading.status == 2) { // éxito:
                            FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this), Shared.getMessage("Read tables"), Shared.getMessage("Finished reading tables"), true, (byte) 0);
                        } else {
                            FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this), Shared.getMessage("Error"), Shared.getMessage("Error while reading tables"), true, (byte) 3);
                        }
                    } finally {
                        readMonitor.set(false);
                    }
                });
            } else if (controller.getDeviceRealtime().rtz32.reading.status != 1) {
                this.progressbar.setValue(0);
                this.progressbar.setVisible(false);
            }
        } catch (Exception exception) {
            // A failure, for example while reading the realtime state, also resets and hides the
            // bar.
            this.progressbar.setValue(0);
            this.progressbar.setVisible(false);
        }

    }

    public void updateProgressBar() {
        this.progressbar.setVisible(true);
        // The cast to int drops any fractional part of the reported progress, and the bar's range
        // is 0 to 100.
        this.progressbar.setValue((int) controller.getDeviceRealtime().rtz32.reading.progress);
        this.progressbar.setString(Shared.getMessage("Table") + " " + controller.getDeviceRealtime().rtz32.reading.table);
    }

    @Override
    public void print() {

    }

    @Override
    public void edit(boolean value) {

    }

    @Override
    public void selection() {
        selected = true;
        // The window is null before the panel is attached to one; then only the selected tab is
        // told of the selection.
        ArticWindow window = (ArticWindow) SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.addButtonSeparator();
            window.addComponent(buttonRead);
            window.addTransparentSeparator(4);
            window.addComponent(progressbar);
            window.addTransparentSeparator(8);
        }
        if (tabbedPane.getSelectedComponent() != null) {
            // Remembered so that the next tab change can deselect it; this assumes every tab
            // component is an ArticPanel.
            selectedComponent = (ArticPanel) tabbedPane.getSelectedComponent();
            selectedComponent.selection();
        }
    }

    @Override
    public void deselection() {
        selected = false;
        ArticWindow window = (ArticWindow) SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            // Undoes the toolbar additions made in selection.
            window.removeComponentMenu(buttonRead);
            window.removeComponentMenu(progressbar);
        }
        if (tabbedPane.getSelectedComponent() != null) {
            ((ArticPanel) tabbedPane.getSelectedComponent()).deselection();
        }
    }

    @Override
    public String getWorkspaceComponentIdentifier() {
        // The class name, so every instance of this panel reports the same identifier.
        return this.getClass().getName();
    }

}
