/*
 * Drives one RTZ32 traffic controller through an RTZ32_Talker. The constructor fills in any
 * missing status, alarm, realtime and configuration objects, and installs a listener that
 * publishes a clone of talker.rtz32 to Shared.model when the talker connects, disconnects or
 * reports status or configuration. run() is the polling thread: it calls update() once per polling
 * period, or sooner when forceUpdate is set, while a Timer aligned to period boundaries sends
 * CTRL_DET or records placeholder traffic data. configurationRead and configurationWrite move the
 * numbered configuration tables from or to the controller, reporting progress in the realtime
 * reading and writing records. update, configurationRead and configurationWrite take mutexUpdate's
 * write lock, and the updatingStatus and readingTables flags make the listener skip its publishes
 * while they run.
 */
package art.servers.rtzserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerAlarms;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerRealtime;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerStatus;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_1;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_11_28;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_2;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_3;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_31;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_32;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_33;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_34;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_35;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_36;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_37;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_38_40;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_4;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_42;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_43;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_44;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_45;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_46;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_5;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_6;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_7;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_91;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_92;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_93;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_94;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_95;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_65;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_66;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_67;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_68;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_69;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_50;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_51;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_52;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_53_60;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_70;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_71;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_72;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_73;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_74;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_75;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_78;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_79;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_80;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_81;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_82_85;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Reading;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Writing;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Forcings;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Pendings;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.common.StringUtils;
import art.library.utils.common.TimeUtils;
import art.library.utils.synchro.Mutex;
import art.servers.ServerException;
import art.servers.Shared;
import art.servers.rtzserver.controller.RTZ32.RTZ32_Talker;
import art.servers.rtzserver.controller.RTZ32.RTZ32_Talker_Listener;
import art.servers.rtzserver.reports.Report_CCT_Juzgados;
import art.servers.rtzserver.reports.Report_Configuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The thread loop relies on isInterrupted(), sleep() and the exit flag, all inherited from
 * Controller. Report generation and command execution are handed to Report_Configuration,
 * Report_CCT_Juzgados and Controller_RTZ32_Actions, and saved programs and configurations go
 * through Controller_RTZ32_Database.
 */
public class Controller_RTZ32 extends Controller {
    /**
     * Built in the constructor from the localized "Controller" message plus the device name. It
     * tags every println and trace written by this controller and by its talker.
     */
    public String name = null;

    /**
     * The device this controller serves. Model updates are published against it with a clone of
     * talker.rtz32, while the realtime reading and writing progress records are changed directly
     * on this object.
     */
    protected RTZ32_Controller device_rtz32 = null;
    /**
     * Created in the constructor and given this controller. Its writer sends each request to the
     * controller, and its rtz32 is the working copy that the replies fill in and that gets cloned
     * into the model.
     */
    protected RTZ32_Talker talker = null;

    // mutex de actualizacion del estado
    protected Mutex mutexUpdate = new Mutex();
    /**
     * Set by the listener on connect and disconnect and by forceUpdate(). The run loop checks it
     * once a second, clears it, and then calls update() without waiting for the polling deadline.
     */
    private boolean forceUpdate = false;
    /**
     * True while update() or configurationWrite holds mutexUpdate. While it is set, statusUpdate
     * returns at once and configurationUpdate skips its publish, so a callback fired by those
     * request sequences never waits on the lock they hold. The sequence publishes once at its own
     * end instead.
     */
    private boolean updatingStatus = false;
    /**
     * True for the whole table download in configurationRead. It keeps the listener from taking
     * mutexUpdate and from publishing a configuration that has only been partly read.
     */
    private boolean readingTables = false;

    // Estados a traves del tiempo
    private List<EtdStatus> ltrafficData = new ArrayList<>();

    // ultimos valores de intercambio
    protected Boolean realtime_junction = null;
    protected Boolean realtime_groups = null;
    protected Boolean realtime_phases = null;


    /**
     * Order matters here. The missing parts of the device are created first, because the talker
     * and its listener are built on device_rtz32 and read its status, alarms and realtime record.
     */
    public Controller_RTZ32(RTZ32_Controller device_rtz32) {
        super(device_rtz32);
        this.device_rtz32 = device_rtz32;

        // name
        name = Shared.getMessage("Controller") + " " + this.device_rtz32.getDeviceInformation().name;
        // The inherited setName gets the same label, so the thread shows the same name as the log
        // lines.
        setName(name);

        // estado
        if ((this.device_rtz32.status == null) || (this.device_rtz32.getDeviceStatus().rtz32 == null)) {
            // The outer status and its rtz32 part are replaced together, even when only the inner
            // part was missing.
            this.device_rtz32.status = new RTZ32_ControllerStatus();
            this.device_rtz32.getDeviceStatus().rtz32 = new RTZ32_Status();
        }
        // alarmas
        if ((this.device_rtz32.alarms == null) || (this.device_rtz32.getDeviceAlarms().rtz32 == null)) {
            this.device_rtz32.alarms = new RTZ32_ControllerAlarms();
            this.device_rtz32.getDeviceAlarms().rtz32 = new RTZ32_Alarms();
            // A newly created alarm set starts with alarm_offline set to the current time, because
            // the talker has not connected yet.
            this.device_rtz32.setAlarm("alarm_offline", System.currentTimeMillis());
        }
        // realtime
        if ((this.device_rtz32.realtime == null) || (this.device_rtz32.getDeviceRealtime().rtz32 == null)) {
            this.device_rtz32.realtime = new RTZ32_ControllerRealtime();
            this.device_rtz32.getDeviceRealtime().rtz32 = new RTZ32_Realtime();
        }
        // configuracion
        if ((this.device_rtz32.configuration == null) || (this.device_rtz32.getDeviceConfiguration().rtz32 == null)) {
            // Only the outer configuration object is created here. update() starts a full table
            // read whenever the controller's configuration has no rtz32 part, so the first real
            // configuration comes from the device.
            this.device_rtz32.configuration = new RTZ32_ControllerConfiguration();
        }

        // forcings
        if (this.device_rtz32.getDeviceStatus().rtz32.forcings == null) {
            // Forcings and pendings are filled in separately, because a status restored with an
            // rtz32 part may still lack them, and update() works with the pendings object.
            this.device_rtz32.getDeviceStatus().rtz32.forcings = new RTZ32_Status_Forcings();
        }

        // pendings
        if (this.device_rtz32.getDeviceStatus().rtz32.pendings == null) {
            this.device_rtz32.getDeviceStatus().rtz32.pendings = new RTZ32_Status_Pendings();
        }

        // talker
        talker = new RTZ32_Talker(name, this.device_rtz32, this);
        // The callbacks arrive from the talker and change the model under mutexUpdate. None of
        // them throws, and the publishing ones share the flag checks described on updatingStatus
        // and readingTables.
        talker.setListener(new RTZ32_Talker_Listener() {
            public void connected() {
                // Numbered trace lines are printed only for devices numbered 9003 or lower. They
                // show how far a callback got, for example whether it is stuck waiting on
                // mutexUpdate.
                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "1.Listener connected");
                // The connected callback publishes the talker's current copy at once, then asks
                // the run loop for a full update within about one second.
                Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
                forceUpdate = true;
                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "2.Listener connected");
            }

            public void disconnected() {
                // The offline alarm is set on the talker's copy before cloning, so the published
                // state already shows the device as offline.
                talker.rtz32.setAlarm("alarm_offline", true);
                Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
                // The forced update still runs while the talker is disconnected, and it takes the
                // branch of update() that only reconciles pendings and publishes.
                forceUpdate = true;
            }

            public void realtimeUpdate() {
                // Realtime replies only move the timestamp. They take no lock and publish nothing.
                device_rtz32.getDeviceRealtime().lastTimestampUpdate = System.currentTimeMillis();
            }

            public void statusUpdate() {
                // Both flags are checked before the lock is requested. A status reply during
                // update() or a table read returns here, and that sequence publishes the result
                // itself.
                if (updatingStatus) return;
                if (readingTables) return;

                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "1.Listener status update");
                // The write lock keeps this publish from interleaving with update(),
                // configurationRead or configurationWrite, which all take the same lock.
                mutexUpdate.lockWrite();
                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "2.Listener status update");
                Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "3.Listener status update");
                mutexUpdate.releaseWrite();
                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "4.Listener status update");
            }

            public void configurationUpdate() {
                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "1.Listener configuration update");
                // Unlike statusUpdate, this callback still prints its trace lines while a sequence
                // runs; only the lock and the publish are skipped.
                if (!updatingStatus && !readingTables) {
                    mutexUpdate.lockWrite();
                    if (device_rtz32.getDeviceInformation().number <= 9003)
                        Shared.println(name, "2.Listener configuration update");
                    Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
                    if (device_rtz32.getDeviceInformation().number <= 9003)
                        Shared.println(name, "3.Listener configuration update");
                    mutexUpdate.releaseWrite();
                }

                if (device_rtz32.getDeviceInformation().number <= 9003)
                    Shared.println(name, "4.Listener configuration update");
            }
        });
    }

    /**
     * Casts the device held by the base class, which the constructor set through
     * super(device_rtz32). Callers must not store a different device type there.
     */
    public RTZ32_Controller getController() {
        return (RTZ32_Controller) getDevice();
    }

    /**
     * This is the thread body. It ends when the thread is interrupted, when exit is set, when the
     * device disappears from the model, or when an exception escapes the loop.
     */
    public void run() {
        Shared.traceInformation(name, "Starting");
        Timer timer = new Timer();
        try {
            // llamada inicial
            if (Shared.isServerEnabled()) update();

            // definicion del polling
            long delay = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // ts is thisperiod's value for the polling interval plus one period in milliseconds,
            // and delay is how far ts lies ahead of now. With polling 60 and thisperiod giving
            // 10:00:00 at 10:00:25, ts is 10:01:00 and delay is 35000 ms, so the timer first fires
            // on the next boundary.
            long ts = TimeUtils.thisperiod(device_rtz32.getDeviceInformation().polling) + (device_rtz32.getDeviceInformation().polling * 1000L);
            delay = ts - calendar.getTimeInMillis();

            // Each tick sends CTRL_DET while connected, or stores a placeholder EtdStatus while
            // offline, so the traffic history keeps one entry per period either way. Exceptions
            // are swallowed, because an uncaught exception in a TimerTask stops the Timer thread
            // for good.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    try {
                        if (talker.isConnected())
                            talker.writer.CTRL_DET();
                        else
                            addEtdStatus(createEtdStatus());
                    } catch (Exception ignored) {
                    }
                }
            }, delay, (device_rtz32.getDeviceInformation().polling * 1000));

            // lastUpdate moves forward by exactly one period per update instead of jumping to now,
            // so updates stay on a fixed grid. After a stall, updates run back to back, one second
            // apart, until the grid is caught up. A forced update also moves the grid: with
            // polling 60 and a forced update at 20 s, the next timed one comes at 120 s instead of
            // 60 s.
            long lastUpdate = System.currentTimeMillis();
            while (!isInterrupted() && !exit) {
                long deadline = lastUpdate + device_rtz32.getDeviceInformation().polling * 1000;

                // llamada periodica
                if ((System.currentTimeMillis() > deadline) || (forceUpdate)) {
                    try {
                        forceUpdate = false;
                        // forceUpdate is cleared before update() runs, so a request that arrives
                        // during the update is kept and handled on the next pass.
                        if (Shared.isServerEnabled()) update();
                    } catch (Exception ignored) {
                    }
                    lastUpdate += device_rtz32.getDeviceInformation().polling * 1000;
                }

                // The one-second sleep bounds how quickly a forced update or a removed device is
                // noticed.
                sleep(1000);

                // existencia del dispositivo
                if (!Shared.model.existsDevice(device_rtz32.getIdentifier())) {
                    Shared.println(name, Shared.getMessage("Device no longer exists"));
                    Shared.traceInformation(name, "Device no longer exists");
                    exit = true;
                }
            }
        } catch (Exception e) {
        }
        // The polling timer ends with the loop, however the loop ends.
        timer.cancel();

        // Cancelling the timer is not inside a finally block, but the catch above swallows every
        // Exception, so the code reaches the cancel and this trace on each way the loop can end.
        Shared.traceInformation(name, "Finishing");
    }

    /**
     * System operations
     */

    public byte[] printConfiguration(RTZ32_Report_Information reportInformation, String format, String language) throws ServerException {
        // Returns whatever the report generator builds for the given format and language.
        byte[] data = null;
        // A ServerException passes through unchanged, and any other exception is wrapped in one,
        // so callers only have to handle ServerException. printCCT and printJuzgados below follow
        // the same pattern.
        try {
            Report_Configuration report = new Report_Configuration(language);
            data = report.generate(format, reportInformation);
        }
        catch (ServerException se) {
            throw se;
        }
        catch (Exception e) {
            throw new ServerException(e);
        }
        return data;
    }


    /**
     * Same wrapping as printConfiguration. This report also gets device_rtz32, so it can use the
     * controller's live state as well as reportInformation.
     */
    public byte[] printCCT(RTZ32_Report_Information reportInformation, String format, String language) throws ServerException {
        byte[] data = null;
        try {
            Report_CCT_Juzgados report = new Report_CCT_Juzgados(language);
            data = report.generateCCT(format, reportInformation, device_rtz32);
        }
        catch (ServerException se) {
            throw se;
        }
        catch (Exception e) {
            throw new ServerException(e);
        }
        return data;
    }

    /**
     * Uses the same report class as printCCT and differs only in calling generateJuzgados.
     */
    public byte[] printJuzgados(RTZ32_Report_Information reportInformation, String format, String language) throws ServerException {
        byte[] data = null;
        try {
            Report_CCT_Juzgados report = new Report_CCT_Juzgados(language);
            data = report.generateJuzgados(format, reportInformation, device_rtz32);
        }
        catch (ServerException se) {
            throw se;
        }
        catch (Exception e) {
            throw new ServerException(e);
        }
        return data;
    }


    /**
     * Commands
     */


    @Override
    public DeviceAction[] sendCommands(InteropParameters parameters) throws ServerException, SerializationException, Exception {
        // The request body is deserialized as RTZ32_ControllerCommands. Executing the commands,
        // and building the resulting DeviceAction array, is left to Controller_RTZ32_Actions,
        // which gets this controller so it can call back into it.
        RTZ32_ControllerCommands commands = (RTZ32_ControllerCommands) parameters.getBodyContentValue(RTZ32_ControllerCommands.class);

        return Controller_RTZ32_Actions.sendCommands(this, parameters, commands);
    }

    /**
     * Traffic data
     */


    public void addEtdStatus(EtdStatus etdStatus) {
        // The list is capped at 1439 entries. Once an add brings the size to 1440, the oldest
        // entry is removed; for example 1439 entries plus one gives 1440, and removing index 0
        // leaves 1439. With polling 60 that is just under one day of history.
        ltrafficData.add(etdStatus);
        if (ltrafficData.size() >= 1440) {
            ltrafficData.remove(0);
        }
    }

    /**
     * Returns, in insertion order, every stored entry whose measurementTimestamp is at or after
     * the given time. If the iteration throws, the entries gathered so far are returned instead of
     * an error.
     */
    public List<EtdStatus> getTrafficData(long timestamp) {
        List<EtdStatus> lresult = new ArrayList<>();
        try {
            for (EtdStatus etdStatus : ltrafficData) {
                if (etdStatus.measurementTimestamp >= timestamp)
                    lresult.add(etdStatus);
            }
        } catch (Exception ignored) {
        }

        return lresult;
    }


    /**
     * Builds the entry that the timer stores while the talker is offline. Its period and
     * period-aligned timestamp match what a real entry for that tick would carry, it has status 7,
     * and it has an empty lane list and an empty total.
     */
    public EtdStatus createEtdStatus() {
        EtdStatus etdStatus = new EtdStatus();
        etdStatus.period = device_rtz32.getDeviceInformation().polling;
        etdStatus.measurementTimestamp = TimeUtils.thisperiod(device_rtz32.getDeviceInformation().polling);
        etdStatus.status = 7;
        etdStatus.llane = new ArrayList<>();
        etdStatus.total = new EtdStatusLane();

        return etdStatus;
    }

    /**
     * Update controller information
     */


    boolean init = true;

    /**
     * Only sets the flag. The run loop picks it up within about one second, so update() runs on
     * that thread and not on the caller's.
     */
    public void forceUpdate() {
        forceUpdate = true;
    }

    /**
     * First, when connected and no configuration has been read yet, does a full table download.
     * Then, under the write lock, it polls state and alarms, reconciles pendings and publishes.
     * Exceptions inside the locked part are not rethrown.
     */
    protected void update() throws Exception {
        RTZ32_Controller rtz32 = getController();

        // lecturas iniciales
        try {
            // configurationRead takes mutexUpdate itself, so it must run before update() takes the
            // lock. It is called with update=true, so the tables it reads are saved and published.
            // If it fails, the state poll below still runs, and the read is tried again on the
            // next update while the configuration is still missing.
            if (talker.isConnected() && (rtz32.getDeviceConfiguration().rtz32 == null))
                configurationRead(Shared.getApplicationName(), Shared.getMessage("System initialization"), true, new ArrayList<>());
        } catch (Exception ignored) {

        }

        mutexUpdate.lockWrite();
        // Set after the lock is taken and cleared in finally, so listener callbacks fired by the
        // replies below neither publish nor wait on the lock.
        updatingStatus = true;
        try {
            if (talker.isConnected()) {
                // Requests state, alarm pages 1 to 10 and 15, PET_PLAN_DESFASE, PET_FH and
                // PET_VERSION in this order. If one request throws, the ones after it are skipped
                // and nothing is published on this pass.
                talker.writer.PET_ESTADO();
                talker.writer.PET_ALARMAS(1);
                talker.writer.PET_ALARMAS(2);
                talker.writer.PET_ALARMAS(3);
                talker.writer.PET_ALARMAS(4);
                talker.writer.PET_ALARMAS(5);
                talker.writer.PET_ALARMAS(6);
                talker.writer.PET_ALARMAS(7);
                talker.writer.PET_ALARMAS(8);
                talker.writer.PET_ALARMAS(9);
                talker.writer.PET_ALARMAS(10);
                talker.writer.PET_ALARMAS(15);
                talker.writer.PET_PLAN_DESFASE();
                talker.writer.PET_FH();
                talker.writer.PET_VERSION();

                // Pendings are reconciled against the status the replies just filled in. After
                // that, the talker's copy is published once for the whole sequence.
                RTZ32_Status_Pendings pendings = talker.rtz32.getDeviceStatus().rtz32.pendings;
                if ((pendings != null) && (pendings.hasPendings())) {
                    pendings.update(talker.rtz32.getDeviceStatus().rtz32);
                }
                Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
            } else {
                // While disconnected, no requests are sent, but pendings are still reconciled and
                // the talker's copy, with its offline alarm, is still published.
                RTZ32_Status_Pendings pendings = talker.rtz32.getDeviceStatus().rtz32.pendings;
                if ((pendings != null) && (pendings.hasPendings())) {
                    pendings.update(talker.rtz32.getDeviceStatus().rtz32);
                }
                Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
            }
        } catch (Exception e) {
            // la excepcion no se propaga
        } finally {
            // The flag is cleared before the lock is released, so a callback that gets the lock
            // next sees the sequence as finished.
            updatingStatus = false;
            mutexUpdate.releaseWrite();
        }
    }

    // adjustConfiguration
    public void adjustConfiguration(RTZ32_Information_Program source, RTZ32_Information_Program target) throws ServerException {
        // Copies each group's type from source into the matching group of target, by group number,
        // then stores target as a program. Any failure is thrown as a ServerException.
        try {
            RTZ32_Controller rtz32 = Serialization.clone(device_rtz32);
            for (RTZ32_Configuration_Group group : source.configuration.rtz32.groups) {
                target.configuration.rtz32.getGroup(group.number).setType(group.type);
            }

            // Stored as a saved program, the same kind of record that adjustConfigurationPrograms
            // later loads by device identifier and program number.
            Controller_RTZ32_Database.addProgram(target);
        } catch (Exception e) {
            throw new ServerException(e);
        }
    }

    /**
     * For each program number from 1 to MAXIMUM_NUMBER_PROGRAMS, loads the saved program, copies
     * each group's transitions from target into the saved program's group at the same index, and
     * saves it back. Nothing reaches the caller: a missing or failing program is skipped, and so
     * is a failing group.
     */
    public void adjustConfigurationPrograms(RTZ32_Information_Program target) throws ServerException {
        try {
            for (int i = 1; i <= RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++) {
                try {
                    // obtengo programa
                    RTZ32_Information_Program savedProgram = Controller_RTZ32_Database.getProgram(device_rtz32.getIdentifier(), "" + i);

                    // reconcilio programa
                    RTZ32_Configuration_Program sourcePRG = savedProgram.configuration.rtz32.getProgram(i);
                    RTZ32_Configuration_Program targetPRG = target.configuration.rtz32.getProgram(i);
                    // para todos los grupos de todos los programas salvados
                    for (int j = 1; j <= RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; j++) {
                        try {
                            // Group numbers start at 1, and the arrays start at index 0, so group
                            // j sits at index j-1 in both configurations. The transitions object
                            // is assigned, not rebuilt.
                            savedProgram.configuration.rtz32.groups[j - 1].transitions = target.configuration.rtz32.groups[j - 1].transitions;
                        } catch (Exception ignored) {
                        }
                    }
                    // vuelco el programa
                    Controller_RTZ32_Database.addProgram(savedProgram);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }


    // lectura de tablas del rtz32
    public void configurationRead(String username, String description, boolean update, List<String> programsDescriptions) throws ServerException {
        // ya esta leyendo
        if ((device_rtz32.getDeviceRealtime().rtz32.reading != null) && (device_rtz32.getDeviceRealtime().rtz32.reading.status == 1))
            throw new ServerException(Shared.getMessage("Already reading tables"));
        // A read is refused while a read or a write is marked running (status 1), so the two never
        // use the talker at the same time. The read check comes first, so when both are running
        // the caller gets the reading message.
        if ((device_rtz32.getDeviceRealtime().rtz32.writing != null) && (device_rtz32.getDeviceRealtime().rtz32.writing.status == 1))
            throw new ServerException(Shared.getMessage("Controller is writing tables"));

        // The reading record is created on first use and reused afterwards. Clients follow it
        // through the realtime data.
        if (device_rtz32.getDeviceRealtime().rtz32.reading == null)
            device_rtz32.getDeviceRealtime().rtz32.reading = new RTZ32_Realtime_Reading();

        // Marked as running before the lock is requested, so a second call is refused even while
        // this one is still waiting. The reset clears the previous result, progress and table
        // number, and the timestamp change makes clients refresh.
        device_rtz32.getDeviceRealtime().rtz32.reading.status = 1;
        device_rtz32.getDeviceRealtime().rtz32.reading.timestamp = System.currentTimeMillis();
        device_rtz32.getDeviceRealtime().rtz32.reading.progress = 0;
        device_rtz32.getDeviceRealtime().rtz32.reading.table = 0;
        device_rtz32.getDeviceRealtime().rtz32.reading.configuration = null;
        device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());

        // lockea para leer la tabla
        long millis = System.currentTimeMillis();
        // lockWrite is given a 45-second limit, and the elapsed time decides whether it timed out.
        // After 45 s or more the read is marked failed (status 3) and the method returns without
        // throwing, so a caller only sees the failure in the reading record.
        mutexUpdate.lockWrite(1000L*45);
        if ((System.currentTimeMillis() - millis) >= (1000L*45)) {
            Shared.println(name, "LOCK READ TIMEOUT");
            device_rtz32.getDeviceRealtime().rtz32.reading.status = 3;
            mutexUpdate.releaseWrite();
            return;
        }

        // The configuration held before the read; it is put back when the read fails or does not
        // update the device.
        RTZ32_Configuration previous = null;
        try {
            // Set inside the try, so the finally block below clears it on both success and
            // failure.
            readingTables = true;
            // Cloned before any table is requested, because each PET_TABLA reply fills the
            // talker's configuration in place, and this copy is what gets restored.
            previous = Serialization.clone(talker.rtz32.getDeviceConfiguration().rtz32);

            // Lectura tablas 1 a 7
            for (int i = 1; i <= 7; i++) {
                // The tables are read in ascending groups: 1 to 7, 11 to 28, 31 to 40, 42 to 46,
                // 50 to 60, 65 to 75, 78 to 85 and 91 to 95, which is 75 tables. A timeout on any
                // one aborts the rest through the catch below.
                PET_TABLA(i);
            }

            // Lectura tablas 11 a 28
            for (int i = 11; i <= 28; i++) {
                PET_TABLA(i);
            }

            // Lectura tablas 31 a 40
            for (int i = 31; i <= 40; i++) {
                PET_TABLA(i);
            }

            // Lectura tablas 42 a 46
            for (int i = 42; i <= 46; i++) {
                PET_TABLA(i);
            }

            // Lectura tablas 50 a 60
            for (int i = 50; i <= 60; i++) {
                PET_TABLA(i);
            }

            // Lectura tablas 65 a 75
            for (int i = 65; i <= 75; i++) {
                PET_TABLA(i);
            }

            // Lectura tablas 78 a 85
            for (int i = 78; i <= 85; i++) {
                PET_TABLA(i);
            }

            // Lectura tablas 91, 92, 93, 94, 95
            for (int i = 91; i <= 95; i++) {
                PET_TABLA(i);
            }

            // valid is set only after all 75 tables have come back within the timeout. A read that
            // fails never reaches this line.
            talker.rtz32.getDeviceConfiguration().rtz32.valid = true;

            // salvo la configuracion leida
            RTZ32_Persistent_Configuration configuration = new RTZ32_Persistent_Configuration();
            configuration.device = device_rtz32.getIdentifier();
            configuration.datetime = new Date();
            configuration.username = username;
            configuration.action = Shared.getMessage("Tables downloading");
            configuration.operation = Shared.getMessage("All");
            configuration.distribution = Shared.getMessage("All");
            configuration.description = description;

            configuration.configuration = talker.rtz32.getDeviceConfiguration();

            Shared.println(name, Shared.getMessage("Tables downloaded") + "!!!!!!!!!!!!!!!!!!");
            long recordingTimestamp = System.currentTimeMillis();

            // With update set, the read is stored as a configuration and published to the model.
            // Without it, the read is only handed back through reading.configuration for the
            // caller, and the talker keeps its previous configuration, so nothing is stored or
            // published.
            if (update) {
                Controller_RTZ32_Database.addConfiguration(configuration);

                // actualizo la configuracion del equipo
                talker.rtz32.getDeviceConfiguration().rtz32.description = description;
                talker.rtz32.getDeviceConfiguration().rtz32.recordingTimestamp = recordingTimestamp;

                // actualizo todos los programas
                for (int i = 0; i < talker.rtz32.getDeviceConfiguration().rtz32.programs.length; i++) {
                    if (talker.rtz32.getDeviceConfiguration().rtz32.programs[i] != null) {
                        if ((programsDescriptions.size() > i) && (programsDescriptions.get(i) != null)) {
                            talker.rtz32.getDeviceConfiguration().rtz32.programs[i].description = programsDescriptions.get(i);
                        } else {
                            talker.rtz32.getDeviceConfiguration().rtz32.programs[i].description = description;
                        }
                        talker.rtz32.getDeviceConfiguration().rtz32.programs[i].recordingTimestamp = recordingTimestamp;
                    }
                }
                // Published only in the update branch, while mutexUpdate is still held, so the
                // model receives the full set of tables at once.
                Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));
            } else {
                // dejo la configuracion como resultado
                device_rtz32.getDeviceRealtime().rtz32.reading.configuration = talker.rtz32.getDeviceConfiguration().rtz32;
                talker.rtz32.getDeviceConfiguration().rtz32 = previous;
            }
            // Success is status 2, and table 0 means no table is in progress. Both are set only
            // after the chosen branch has finished.
            device_rtz32.getDeviceRealtime().rtz32.reading.status = 2;
            device_rtz32.getDeviceRealtime().rtz32.reading.table = 0;
        } catch (Exception e) {
            // A failure clears any partial result so a caller cannot take it for a complete read,
            // and puts back the configuration the talker held before it. Only the message is kept
            // in the ServerException that is rethrown.
            talker.rtz32.getDeviceConfiguration().rtz32 = previous;
            device_rtz32.getDeviceRealtime().rtz32.reading.status = 3;
            device_rtz32.getDeviceRealtime().rtz32.reading.configuration = null;
            throw new ServerException(e.getMessage());
        }
        finally {
            // This runs on success and failure, but not on the lock-timeout return above, which
            // releases the lock itself. The timestamp lets clients see the final status, and the
            // flag is cleared before the lock is released.
            device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
            readingTables = false;
            mutexUpdate.releaseWrite();
        }
    }

    /**
     * Records which table is in progress, then requests it. The time the writer call takes is
     * compared with the connection readTimeout: reaching it throws "Timeout", which aborts
     * configurationRead. Each table adds 1.35 to progress, so the 75 tables end at 101.25, and
     * after 74 the value is 99.9.
     */
    private void PET_TABLA(int i) throws Exception {
        device_rtz32.getDeviceRealtime().rtz32.reading.table = i;
        long before = System.currentTimeMillis();
        talker.writer.PET_TABLA(i);
        long after = System.currentTimeMillis();
        if ((after - before) >= talker.rtz32.getDeviceInformation().connection.readTimeout)
            throw new Exception("Timeout");
        device_rtz32.getDeviceRealtime().rtz32.reading.progress = device_rtz32.getDeviceRealtime().rtz32.reading.progress + (float) 1.35;
        device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
    }


    /**
     * Escritura de tablas del controlador
     */

    public void configurationWrite(String username, RTZ32_Commands_Configuration_Write command) throws ServerException {
        // ya esta escribiendo
        if ((device_rtz32.getDeviceRealtime().rtz32.writing != null) && (device_rtz32.getDeviceRealtime().rtz32.writing.status == 1))
            throw new ServerException("Already writing tables");
        // ya esta leyendo
        if ((device_rtz32.getDeviceRealtime().rtz32.reading != null) && (device_rtz32.getDeviceRealtime().rtz32.reading.status == 1))
            throw new ServerException("Conntroller is reading tables");

        // Created on first use. Its status, progress, table and tableWrittenCorrect fields are
        // what clients and SEND_TABLA read while the write runs.
        if (device_rtz32.getDeviceRealtime().rtz32.writing == null)
            device_rtz32.getDeviceRealtime().rtz32.writing = new RTZ32_Realtime_Writing();

        device_rtz32.getDeviceRealtime().rtz32.writing.timestamp = System.currentTimeMillis();
        device_rtz32.getDeviceRealtime().rtz32.writing.status = 1;
        device_rtz32.getDeviceRealtime().rtz32.writing.progress = 0;
        device_rtz32.getDeviceRealtime().rtz32.writing.table = 0;
        device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());

        // Lockea para escribir la tabla
        long millis = System.currentTimeMillis();
        // Same 45-second lock rule as configurationRead. On timeout the write is marked failed
        // (status 3) and the method returns without throwing.
        mutexUpdate.lockWrite(1000L*45);
        if ((System.currentTimeMillis() - millis) >= (1000L*45)) {
            Shared.println(name, "LOCK WRITE TIMEOUT");
            device_rtz32.getDeviceRealtime().rtz32.writing.status = 3;
            mutexUpdate.releaseWrite();
            return;
        }
        // Set after the lock is taken, so listener callbacks fired by the table replies skip their
        // publishes until the finally block clears it.
        updatingStatus = true;
        try {
            // salvo la configuracion actual
            RTZ32_Persistent_Configuration configuration = new RTZ32_Persistent_Configuration();
            configuration.device = device_rtz32.getIdentifier();
            configuration.datetime = new Date();

            configuration.username = username;
            configuration.action = "Uploaded tables";
            if (command.operationTables)
                configuration.operation = "All";
            else
                configuration.operation = "None";
            if (command.distributionTables) {
                if ((command.programs == null) || (command.programs.size() == 0))
                    configuration.distribution = "All";
                else
                    configuration.distribution = command.getProgramsTables();
            } else
                configuration.distribution = "None";

            // Envio la marca de inicio de escritura
            SEND_GRABACION(true);

            // Envio tablas al controlador
            // Tablas 1 a 7 - Funcionamiento actual
            int[] programsTables = new int[0];
            // With operation tables, the controller gets 1 to 7, then the program tables chosen by
            // distribution, then 31 to 40, 42 to 46, 50 to 60, 65 to 75, 78 to 85 and 95. Tables
            // 91 to 94, which configurationRead reads, are not sent.
            if (command.operationTables) {
                for (int i = 1; i <= 7; i++) {
                    SEND_TABLA(i, command.configuration);
                }
                // Tablas 11 a 28 - Reparto actual
                if (configuration.distribution.equalsIgnoreCase("All")) {
                    // The loop fills 18 slots, indices 0 to 17, for tables 11 to 28, so it relies
                    // on MAXIMUM_NUMBER_PROGRAMS being at least 18.
                    programsTables = new int[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
                    for (int i = 11; i <= 28; i++) {
                        programsTables[i - 11] = i;
                        SEND_TABLA(i, command.configuration);
                    }
                    configuration.action = "Enviadas tablas de reparto y de funcionamiento";
                } else if (configuration.distribution.equalsIgnoreCase("None")) {
                    configuration.action = "Enviadas tablas de funcionamiento";
                } else {
                    configuration.action = "Enviadas tablas de repartos (";
                    // Each comma-separated token is treated as a table number, and the program
                    // number is that value minus 10. For "12,15", tables 12 and 15 are sent and
                    // the action reads "Enviadas tablas de repartos (2,5) y tablas de
                    // funcionamiento".
                    programsTables = StringUtils.obtenerTokensInt(configuration.distribution, ",");
                    for (int i = 0; i < programsTables.length; i++) {
                        SEND_TABLA(programsTables[i], command.configuration);
                        configuration.action += (programsTables[i] - 10) + "";
                        if (i < programsTables.length - 1)
                            configuration.action += ",";
                    }
                    configuration.action += ") y tablas de funcionamiento";
                }

                // Tablas 31 a 40
                for (int i = 31; i <= 40; i++)
                    SEND_TABLA(i, command.configuration);

                // Tablas 42 a 46
                for (int i = 42; i <= 46; i++)
                    SEND_TABLA(i, command.configuration);

                // Tablas 50 a 60 - Programacion horaria
                for (int i = 50; i <= 60; i++)
                    SEND_TABLA(i, command.configuration);

                // Tablas 65 a 75
                for (int i = 65; i <= 75; i++)
                    SEND_TABLA(i, command.configuration);

                // Tablas 78 a 85 - Grupos de carros
                for (int i = 78; i <= 85; i++)
                    SEND_TABLA(i, command.configuration);

                // Tabla 95
                SEND_TABLA(95, command.configuration);
            } else {
                // Without operation tables, "All" sends 1 to 7, every program table from 11 to 28,
                // 35 to 37, 80 and 95. A program list sends the same set with only the listed
                // program tables. "None" sends no table, but the start and end marks still go out
                // and the record is still saved.
                if (configuration.distribution.equalsIgnoreCase("All")) {
                    // Tablas 1 a 7 - Funcionamiento actual
                    for (int i = 1; i <= 7; i++)
                        SEND_TABLA(i, command.configuration);

                    // Tablas 11 a 28 - Reparto actual
                    programsTables = new int[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
                    for (int i = 11; i <= 28; i++) {
                        programsTables[i - 11] = i;
                        SEND_TABLA(i, command.configuration);
                    }

                    // Tablas 35 a 37
                    for (int i = 35; i <= 37; i++)
                        SEND_TABLA(i, command.configuration);

                    // Tabla 80
                    SEND_TABLA(80, command.configuration);

                    // Tabla 95
                    SEND_TABLA(95, command.configuration);

                    configuration.action = "Enviadas tablas de todos los repartos";
                } else if (configuration.distribution.equalsIgnoreCase("None")) {
                    // No hago nada
                } else {
                    // Tablas 1 a 7 - Funcionamiento actual
                    for (int i = 1; i <= 7; i++)
                        SEND_TABLA(i, command.configuration);

                    // Tablas de reparto de los programas indicados
                    configuration.action = "Enviadas tablas de repartos (";
                    // Same parsing as in the operation branch: tokens are table numbers, and the
                    // action shows each one minus 10, separated by commas.
                    programsTables = StringUtils.obtenerTokensInt(configuration.distribution, ",");
                    for (int i = 0; i < programsTables.length; i++) {
                        SEND_TABLA(programsTables[i], command.configuration);
                        configuration.action += (programsTables[i] - 10) + "";
                        if (i < programsTables.length - 1)
                            configuration.action += ",";
                    }

                    // Tablas 35 a 37
                    for (int i = 35; i <= 37; i++)
                        SEND_TABLA(i, command.configuration);

                    // Tabla 80
                    SEND_TABLA(80, command.configuration);

                    // Tabla 95
                    SEND_TABLA(95, command.configuration);

                    configuration.action += ")";
                }
            }

            // Envio la marca de fin de escritura
            SEND_GRABACION(false);

            // salvo la configuracion
            configuration.description = command.description;
            // A missing description is stored as "?", so the saved record and the published
            // configuration always have some text.
            if (configuration.description == null)
                configuration.description = "?";
            // The command's configuration, the one that was serialized and sent, becomes the rtz32
            // part of the stored record.
            configuration.configuration = talker.rtz32.getDeviceConfiguration();
            configuration.configuration.rtz32 = command.configuration;
            Controller_RTZ32_Database.addConfiguration(configuration);
            // description and recordingTimestamp are set on the configuration read back from the
            // talker. This is the object the loop below looks programs up in.
            RTZ32_Configuration newConfiguration = talker.rtz32.getDeviceConfiguration().rtz32;
            newConfiguration.description = configuration.description;
            newConfiguration.recordingTimestamp = System.currentTimeMillis();

            // actualizo los programas implicados
            for (int i = 0; i < programsTables.length; i++) {
                int programNumber = programsTables[i] - 10;
                RTZ32_Configuration_Program program = newConfiguration.getProgram(programNumber);
                program.recordingTimestamp = newConfiguration.recordingTimestamp;
                if (program.description == null)
                    program.description = command.configuration.programs[programNumber - 1].description;
            }

            // Vuelco a base de datos
            long recordingTimestamp = System.currentTimeMillis();
            talker.rtz32.getDeviceConfiguration().rtz32.description = configuration.description;
            talker.rtz32.getDeviceConfiguration().rtz32.recordingTimestamp = recordingTimestamp;
            Shared.model.updateDevice(device_rtz32, Serialization.clone(talker.rtz32));

            // borro las copias de trabajo de los programas enviados
            for (int i = 0; i < programsTables.length; i++) {
                Shared.println(name, "Deleting work copy program: " + (programsTables[i] - 10));
                boolean result = Controller_RTZ32_Database.deleteProgram(device_rtz32.getIdentifier(), "" + (programsTables[i] - 10));
                Shared.println(name, "Deleted work copy program: " + (programsTables[i] - 10) + ", " + result);
            }

            // cambio estado
            device_rtz32.getDeviceRealtime().rtz32.writing.status = 2;
            device_rtz32.getDeviceRealtime().rtz32.writing.table = 0;
        } catch (Exception ex) {
            // Unlike configurationRead, the failure is not rethrown. It is printed, the end mark
            // is attempted, and the caller learns of it only from status 3 in the writing record.
            Shared.printstack(name, ex);
            try {
                SEND_GRABACION(false);
            }
            catch (Exception ignored) {}
            device_rtz32.getDeviceRealtime().rtz32.writing.status = 3;
        }
        finally {
            // Runs on success and failure but not on the lock-timeout return. The timestamp lets
            // clients see the final status, and updatingStatus is cleared before the lock is
            // released.
            device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
            updatingStatus = false;
            mutexUpdate.releaseWrite();
        }
    }

    /**
     * Sends the start (true) or end (false) recording order after resetting realtime.recording to
     * -1. A reply that does not come within readTimeout throws, which aborts the surrounding write.
     */
    private void SEND_GRABACION(boolean valor) throws Exception {
        device_rtz32.getDeviceRealtime().rtz32.recording = -1;
        long antes = System.currentTimeMillis();
        talker.writer.ORD_GRABACION(valor);
        long despues = System.currentTimeMillis();
        if ((despues - antes) >= talker.rtz32.getDeviceInformation().connection.readTimeout)
            throw new Exception("Timeout");
        device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
    }

    /**
     * Marks the table in progress, then serializes that table from the given configuration and
     * sends it. The measured time includes the serialization. Reaching readTimeout throws
     * "Timeout", and a false tableWrittenCorrect on the writing record throws "Error writing
     * table". Each table adds 1.41 to progress, so a full write of 71 tables ends at 100.11.
     */
    private void SEND_TABLA(int tabla, RTZ32_Configuration configuration) throws Exception {
        // fijo informacion inicial
        device_rtz32.getDeviceRealtime().rtz32.writing.table = tabla;

        // envio orden serializando tabla
        long antes = System.currentTimeMillis();
        // getTable returns a table object for every number, so this check never skips a send.
        RTZ32_Configuration_Table table = getTable(tabla);
        if(table != null) {
            byte[] data = table.serialize(configuration);
            talker.writer.ORD_TABLA(table,data);
        }

        // Tiempo de respuesta
        long despues = System.currentTimeMillis();
        if ((despues - antes) >= talker.rtz32.getDeviceInformation().connection.readTimeout) throw new Exception("Timeout");
        // tableWrittenCorrect is read from the writing record after the writer call returns, and a
        // false value aborts the whole write through configurationWrite's catch.
        if (!device_rtz32.getDeviceRealtime().rtz32.writing.tableWrittenCorrect)
            throw new Exception("Error writing table");

        // progreso
        device_rtz32.getDeviceRealtime().rtz32.writing.progress = device_rtz32.getDeviceRealtime().rtz32.writing.progress + (float) 1.41;
        device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
    }

    /**
     * Table numbers 11 to 28, 38 to 40, 53 to 60 and 82 to 85 share one class per range, which
     * gets the number so it can tell which table it is. Other known numbers have their own class,
     * and any other number gets the base RTZ32_Configuration_Table. For example, 14 gives
     * RTZ32_Configuration_Table_11_28(14), 31 gives RTZ32_Configuration_Table_31, and 41 gives the
     * base class.
     */
    private RTZ32_Configuration_Table getTable(int tabla) {
        RTZ32_Configuration_Table table = null;
        if((tabla >= 11) && (tabla <= 28)) table = new RTZ32_Configuration_Table_11_28(tabla);
        else if((tabla >= 38) && (tabla <= 40)) table = new RTZ32_Configuration_Table_38_40(tabla);
        else if((tabla >= 53) && (tabla <= 60)) table = new RTZ32_Configuration_Table_53_60(tabla);
        else if((tabla >= 82) && (tabla <= 85)) table = new RTZ32_Configuration_Table_82_85(tabla);
        else {
            // The ranges are tested before the switch, so numbers such as 38 or 53 never reach it.
            switch (tabla) {
                case 1:
                    table = new RTZ32_Configuration_Table_1(tabla);
                    break;
                case 2:
                    table = new RTZ32_Configuration_Table_2(tabla);
                    break;
                case 3:
                    table = new RTZ32_Configuration_Table_3(tabla);
                    break;
                case 4:
                    table = new RTZ32_Configuration_Table_4(tabla);
                    break;
                case 5:
                    table = new RTZ32_Configuration_Table_5(tabla);
                    break;
                case 6:
                    table = new RTZ32_Configuration_Table_6(tabla);
                    break;
                case 7:
                    table = new RTZ32_Configuration_Table_7(tabla);
                    break;
                case 31:
                    table = new RTZ32_Configuration_Table_31(tabla);
                    break;
                case 32:
                    table = new RTZ32_Configuration_Table_32(tabla);
                    break;
                case 33:
                    table = new RTZ32_Configuration_Table_33(tabla);
                    break;
                case 34:
                    table = new RTZ32_Configuration_Table_34(tabla);
                    break;
                case 35:
                    table = new RTZ32_Configuration_Table_35(tabla);
                    break;
                case 36:
                    table = new RTZ32_Configuration_Table_36(tabla);
                    break;
                case 37:
                    table = new RTZ32_Configuration_Table_37(tabla);
                    break;
                case 42:
                    table = new RTZ32_Configuration_Table_42(tabla);
                    break;
                case 43:
                    table = new RTZ32_Configuration_Table_43(tabla);
                    break;
                case 44:
                    table = new RTZ32_Configuration_Table_44(tabla);
                    break;
                case 45:
                    table = new RTZ32_Configuration_Table_45(tabla);
                    break;
                case 46:
                    table = new RTZ32_Configuration_Table_46(tabla);
                    break;
                case 50:
                    table = new RTZ32_Configuration_Table_50(tabla);
                    break;
                case 51:
                    table = new RTZ32_Configuration_Table_51(tabla);
                    break;
                case 52:
                    table = new RTZ32_Configuration_Table_52(tabla);
                    break;
                case 65:
                    table = new RTZ32_Configuration_Table_65(tabla);
                    break;
                case 66:
                    table = new RTZ32_Configuration_Table_66(tabla);
                    break;
                case 67:
                    table = new RTZ32_Configuration_Table_67(tabla);
                    break;
                case 68:
                    table = new RTZ32_Configuration_Table_68(tabla);
                    break;
                case 69:
                    table = new RTZ32_Configuration_Table_69(tabla);
                    break;
                case 70:
                    table = new RTZ32_Configuration_Table_70(tabla);
                    break;
                case 71:
                    table = new RTZ32_Configuration_Table_71(tabla);
                    break;
                case 72:
                    table = new RTZ32_Configuration_Table_72(tabla);
                    break;
                case 73:
                    table = new RTZ32_Configuration_Table_73(tabla);
                    break;
                case 74:
                    table = new RTZ32_Configuration_Table_74(tabla);
                    break;
                case 75:
                    table = new RTZ32_Configuration_Table_75(tabla);
                    break;
                case 78:
                    table = new RTZ32_Configuration_Table_78(tabla);
                    break;
                case 79:
                    table = new RTZ32_Configuration_Table_79(tabla);
                    break;
                case 80:
                    table = new RTZ32_Configuration_Table_80(tabla);
                    break;
                case 81:
                    table = new RTZ32_Configuration_Table_81(tabla);
                    break;
                case 91:
                    table = new RTZ32_Configuration_Table_91(tabla);
                    break;
                case 92:
                    table = new RTZ32_Configuration_Table_92(tabla);
                    break;
                case 93:
                    table = new RTZ32_Configuration_Table_93(tabla);
                    break;
                case 94:
                    table = new RTZ32_Configuration_Table_94(tabla);
                    break;
                case 95:
                    table = new RTZ32_Configuration_Table_95(tabla);
                    break;
                // An unknown number still gets a table object, so SEND_TABLA sends whatever the
                // base class serializes instead of failing here.
                default:
                    table = new RTZ32_Configuration_Table(tabla);
                    break;
            }
        }
        return table;
    }

}
