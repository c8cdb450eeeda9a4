/*
 * Reads one framed response per call from the controller's data socket and folds it into the
 * controller model. read waits for STX, buffers bytes up to ETX, checks an XOR checksum over the
 * 7-bit bytes, and then passes the payload to a handler chosen by the command byte. Each handler
 * decodes its payload into the status, alarms, realtime or configuration objects of the
 * RTZ32_Controller it is given, then releases the write lock of the talker mutex tied to its
 * request. After a handler returns, read sends an acknowledgement through the talker's writer and
 * fires a realtime or status event on the talker's listener. On a checksum mismatch it writes NACK
 * on the control socket and throws instead.
 */
package art.servers.rtzserver.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms_Flashing;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms_Normal;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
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
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Counters;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Detector;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Detectors;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Groups;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Groups;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Phase;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Phase;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Trolley;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Card;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_General;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Group;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_GroupTrolley;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Plan;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Table;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;
import art.servers.rtzserver.controller.Controller_RTZ32;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Keeps the talker it serves, the data socket's input stream and the control socket's output
 * stream. read takes frame boundaries from consecutive bytes of disData, so it expects to be the
 * only reader of that stream; concurrent calls would split one frame's bytes between them.
 */
public class RTZ32_Talker_Reader_Data {

    /**
     * Supplies the log-name prefix, the writer used for the acknowledgement, the listener that
     * gets update events, and the per-request mutexes that the handlers release.
     */
    private RTZ32_Talker        talker      = null;
    
    /**
     * Frames arrive here, and read consumes them one byte at a time.
     */
    private DataInputStream     disData     = null;
    /**
     * Carries only the NACK byte for a checksum failure; the positive acknowledgement goes through
     * talker.writer instead.
     */
    private DataOutputStream    dosControl  = null;
    
    private String              name        = null;

    /**
     * Wraps the streams of two sockets that are already open; if either socket cannot supply its
     * stream, the IOException from getInputStream or getOutputStream leaves the constructor.
     */
    public RTZ32_Talker_Reader_Data(RTZ32_Talker talker,
                                    Socket socketData,
                                    Socket socketControl) throws Exception {
        this.talker = talker;
        
        disData = new DataInputStream(socketData.getInputStream());
        dosControl = new DataOutputStream(socketControl.getOutputStream());
        
        name = this.talker.name + " (Reader data)";
    }
    
    /**
     * Blocks until one whole frame has been read, then decodes and acknowledges it. Worked frame:
     * STX, 0x37, 0x01, 0x02, checksum, ETX has length 6, command 0x37 (55, RES_ESTADO), checksum
     * 0x37^0x01^0x02 = 0x34, and payload {0x01, 0x02}. Any exception thrown here or by a handler
     * leaves read before the ACK, so the frame is neither acknowledged nor reported to the
     * listener.
     */
    public void read(RTZ32_Controller rtz32, Controller_RTZ32 controllerRTZ32) throws Exception {
        int value = 0;
        
        Shared.println(name, "Waiting data STX");
        // The first byte must be STX, and there is no resynchronisation: any other byte aborts
        // this frame. End of stream (-1) is raised as a SocketException, so a closed link and a
        // protocol error reach the caller as different exception types.
        if ((value = disData.read()) != RTZ32_Talker.STX) {
            // End of stream: the controller closed the connection.
            if (value < 0) throw new java.net.SocketException("Connection closed");
            throw new Exception("STX was expected. Received " + value);
        }
        //save the received data
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        // STX stays in the buffer so that the command sits at index 1 and the checksum loop and
        // payload copy can use fixed offsets.
        bos.write(RTZ32_Talker.STX);
        
        Shared.println(name, "Waiting data ETX");
        // Reading stops at the first ETX byte; there is no length field. If the stream ends before
        // ETX arrives, the partial frame is dropped with an exception.
        while ((value = disData.read()) != RTZ32_Talker.ETX) {
            // end of stream before ETX
            if (value < 0) {
                throw new Exception("ETX was expected. Received " + value);
            }
            bos.write(value);
        }
        // ETX is appended so that response holds the complete frame and the checksum is always at
        // length - 2.
        bos.write(RTZ32_Talker.ETX);
        bos.close();
        //get the byte array
        byte[] response = bos.toByteArray();
        
        // The hex dump masks each byte to 7 bits, the same masking the checksum loop later applies
        // in place, so the log shows the values the handlers will see.
        String message = "< ";
        for (int i = 0; i < response.length; i++) {
            message += String.format("%02X", (response[i] & 0x7F)) + " ";
        }
        Shared.println(name, message);
        
        // STX, command, checksum and ETX
        if (response.length < 4) {
            // The smallest valid frame is STX, command, checksum and ETX. With exactly 4 bytes the
            // payload is empty. Without this check, length - 4 below could go negative and the
            // array allocation would fail.
            throw new Exception("Frame too short. Received " + response.length + " bytes");
        }
        
        // The received checksum is masked to 7 bits, just like the bytes it is compared against.
        int receivedCRC = response[response.length - 2] & 0x7F;
        int computedCRC = 0;
        // XORs the command and payload bytes (indices 1 to length - 3) and masks each one to 7
        // bits in place. As a result the payload copy and the command switch see only values 0 to
        // 127, and every handler can treat data bytes as non-negative.
        for (int i = 1; i < response.length - 2; i++) {
            response[i] &= 0x7F;
            computedCRC ^= response[i];
        }
        
        // Drops STX and the command at the front and the checksum and ETX at the back; a 6-byte
        // frame yields the 2 bytes at indices 2 and 3.
        byte[] data = new byte[response.length - 4];
        System.arraycopy(response, 2, data, 0, response.length - 4);
        
        // check CRC
        if (receivedCRC != computedCRC) {
            // NAK
            dosControl.write(RTZ32_Talker.NACK);
            // No handler runs for a rejected frame, so no request mutex is released on this path,
            // and no ACK or listener event follows.
            throw new Exception("Checksum error");
        } else {
            // Dispatches on the 7-bit command code. Codes 31 and 79 both go to RES_CONTADORES, and
            // 80 and 82 both go to RES_GRUPOS. Codes 60 and 62 log from inside their handlers,
            // which add the table number.
            switch (response[1] & 0x7F) {
            case 31:
                Shared.println(name, "< RES_CONTADORES");
                RES_CONTADORES(rtz32, data);
                break;
            case 51:
                Shared.println(name, "< RES_DETECTORES");
                RES_DETECTORES(rtz32, data, controllerRTZ32);
                break;
            case 54:
                Shared.println(name, "< RES_PLAN");
                RES_PLAN(rtz32, data);
                break;
            case 55:
                Shared.println(name, "< RES_ESTADO");
                RES_ESTADO(rtz32, data);
                break;
            case 56:
                Shared.println(name, "< RES_FH");
                RES_FH(rtz32, data);
                break;
            case 63:
                Shared.println(name, "< RES_VERSION");
                RES_VERSION(rtz32, data);
                break;
            case 62:
                RES_SEND_TABLA(rtz32, data);
                break;
            case 60:
                RES_TABLA(rtz32, data);
                break;
            case 79:
                Shared.println(name, "< RES_CONTADORES");
                RES_CONTADORES(rtz32, data);
                break;
            case 82:
                Shared.println(name, "< RES_TIEMPO_REAL");
                RES_GRUPOS(rtz32, data);
                break;
            case 80:
                Shared.println(name, "< RES_GRUPOS");
                RES_GRUPOS(rtz32, data);
                break;
            case 84:
                Shared.println(name, "< RES_CAMBIO_FASE");
                RES_CAMBIO_FASE(rtz32, data);
                break;
            case 90:
                Shared.println(name, "< RES_ALARMAS");
                RES_ALARMAS(rtz32, data);
                break;
            default:
                // Unknown codes are only logged; they still fall through to the ACK below.
                Shared.println(name, Shared.getMessage("< Unknown") + " " + String.format("%02X", (response[1] & 0x7F)));
                break;
            }
        }
        
        // Reached only when the handler returned normally, so the ACK confirms a frame that was
        // decoded.
        talker.writer.CTRL_ACK();
        // Codes 31, 51, 79, 80, 82 and 84 raise a realtime event; 54, 55, 56, 63 and 90 raise a
        // status event. Table reads (60), table write results (62) and unknown codes raise none.
        switch (response[1] & 0x7F) {
        case 31:
            talker.listener.realtimeUpdate();
            break;
        case 51:
            talker.listener.realtimeUpdate();
            break;
        case 79:
            talker.listener.realtimeUpdate();
            break;
        case 82:
            talker.listener.realtimeUpdate();
            break;
        case 80:
            talker.listener.realtimeUpdate();
            break;
        case 84:
            talker.listener.realtimeUpdate();
            break;
        case 54:
            talker.listener.statusUpdate();
            break;
        case 55:
            talker.listener.statusUpdate();
            break;
        case 56:
            talker.listener.statusUpdate();
            break;
        case 63:
            talker.listener.statusUpdate();
            break;
        case 90:
            talker.listener.statusUpdate();
            break;
        default:
            break;
        }
    }

    /**
     * Treats the payload as one 2-byte value per detector, numbered from 1 in order; a trailing
     * odd byte is skipped by the i + 1 < length guard. An empty payload sets realtime.detectors to
     * null but still publishes a fresh EtdStatus. Each detector is also copied into the matching
     * lane of that EtdStatus.
     */
    private void RES_DETECTORES(RTZ32_Controller rtz32, byte[] data, Controller_RTZ32 controllerRTZ32) throws Exception {
        try {
            // Lanes already present in the EtdStatus that createEtdStatus returns are overwritten
            // by position; lanes it lacks are appended below.
            EtdStatus etdStatus = controllerRTZ32.createEtdStatus();
            
            RTZ32_Realtime realtime = getRealtime(rtz32);
            
            if (data.length == 0) {
                realtime.detectors = null;
            } else {
                realtime.detectors = new RTZ32_Realtime_Detectors();
                realtime.detectors.lastTimestampUpdate = System.currentTimeMillis();
                realtime.detectors.detectors = new ArrayList<RTZ32_Realtime_Detector>();
                
                for (int i = 0; i + 1 < data.length; i = i + 2) {
                    RTZ32_Realtime_Detector detector = new RTZ32_Realtime_Detector();
                    detector.number = i / 2 + 1;
                    // Because every byte was masked to 7 bits, the low byte needs no & 0xFF. For
                    // example, bytes 0x01, 0x2C give (1 << 8) + 44 = 300.
                    detector.intensity = ((data[i] & 0xFF) << 8) + data[i + 1];
                    // The same 16-bit value divided by 10, so raw 300 becomes occupancy 30.0.
                    detector.occupancy = ((double) ((data[i] & 0xFF) << 8) + data[i + 1]) / 10;

                    realtime.detectors.detectors.add(detector);
                    
                    // Lane index number - 1 is reused when the list is long enough. Otherwise a
                    // new lane is appended, and since detectors arrive in increasing order, every
                    // later detector appends as well.
                    if (etdStatus.llane.size() >= detector.number) {
                        EtdStatusLane laneStatus = etdStatus.llane.get(detector.number - 1);
                        laneStatus.number = detector.number;
                        laneStatus.status = 1;
                        laneStatus.correctMeasurements = 1;
                        laneStatus.totalMeasurements = 1;
                        laneStatus.counting = detector.intensity;
                        // The lane's occupancy is the detector occupancy scaled by the status
                        // period.
                        laneStatus.occupancy = (float) detector.occupancy / etdStatus.period;
                        laneStatus.lengths = new int[1]; 
                        laneStatus.lengths[0] = detector.intensity;
                        laneStatus.speeds = new int[1];
                        laneStatus.speeds[0] = detector.intensity;
                    } else {
                        EtdStatusLane laneStatus = new EtdStatusLane();
                        laneStatus.number = detector.number;
                        laneStatus.status = 1;
                        laneStatus.correctMeasurements = 1;
                        laneStatus.totalMeasurements = 1;
                        laneStatus.counting = detector.intensity;
                        laneStatus.occupancy = (float) detector.occupancy / etdStatus.period;
                        laneStatus.lengths = new int[1]; 
                        laneStatus.lengths[0] = detector.intensity;
                        laneStatus.speeds = new int[1];
                        laneStatus.speeds[0] = detector.intensity;
                        
                        etdStatus.llane.add(laneStatus);
                    }
                }
            }
            // Published even when the payload was empty, in which case the lanes are only those
            // that createEtdStatus supplied.
            controllerRTZ32.addEtdStatus(etdStatus);
        } finally {
            // The release sits in finally, so a short or malformed payload still frees the
            // detector request lock before the exception reaches read.
            releaseWrite(talker.mutex_PET_DETECTORES);
        }
    }

    /**
     * data[0] is the plan number and data[1] the offset, each 0 to 127 after masking. A payload
     * shorter than 2 bytes throws after the lock is released, so the frame is not acknowledged.
     */
    private void RES_PLAN(RTZ32_Controller rtz32, byte[] data) throws Exception {
        try {
            RTZ32_Status status = getStatus(rtz32);
            
            // The plan object is created on first use; later frames overwrite its fields.
            if (status.plan == null) {
                status.plan = new RTZ32_Status_Plan();
            }
            status.plan.number = data[0];
            status.plan.offset = data[1];
        } finally {
            releaseWrite(talker.mutex_PET_PLAN_DESFASE);
        }
    }

    /**
     * Decodes six status bytes, data[0] to data[5], into general status, flashing and normal
     * alarms, and the recording mode. One timestamp is shared by every alarm this frame raises. A
     * payload shorter than 6 bytes throws partway through, after earlier fields have already been
     * updated.
     */
    private void RES_ESTADO(RTZ32_Controller rtz32, byte[] data) throws Exception {
        long timestamp = System.currentTimeMillis();
        try {
            if (rtz32.getIdentifier().indexOf("9001") > -1) {
                int i = 0;
            }
            
            // getStatus, getAlarms and getRealtime do not create their objects, so the model must
            // already hold all three containers.
            RTZ32_Status status = getStatus(rtz32);
            RTZ32_Alarms alarms = getAlarms(rtz32);
            RTZ32_Realtime realtime = getRealtime(rtz32);
            
            if (status.general == null) {
                status.general = new RTZ32_Status_General();
            }
            
            if (alarms.flashing == null) {
                alarms.flashing = new RTZ32_Alarms_Flashing();
            }
            if (alarms.normal == null) {
                alarms.normal = new RTZ32_Alarms_Normal();
            }
            
            // Created so that later readers find it present; this frame writes no trolley fields.
            if (realtime.trolley == null) {
                realtime.trolley = new RTZ32_Realtime_Trolley();
            }
            
            // Bits 0 and 1 of data[0] give the recording mode, 0 to 3.
            if ((data[0] & 0x03) != realtime.recording) {
                realtime.recording = (data[0] & 0x03);
            }
            
            //Operative status
            if ((data[0] & 0x04) > 0) {
                status.general.state = 0x0001;
            } else if ((data[0] & 0x08) == 0) {
                status.general.state = 0x0002;
            } else {
                status.general.state = 0x0003;
            }
            
            //Emergency vehicles caller
            status.general.emergency = (data[0] & 0x10) > 0;
            
            //Control mode
            if ((data[0] & 0x20) > 0) {
                status.general.control = 0x0002;
            } else {
                status.general.control = 0x0001;
            }
            
            // Bits of data[1]: 0-1 synchronismType, 2 semiactuated, 3 actuated, 4 slave, 5 master,
            // 6 microregulated. For example 0x29 gives type 1, actuated and master.
            status.general.synchronismType = data[1] & 0x03;
            status.general.semiactuated = (data[1] & 0x04) > 0;
            status.general.actuated = (data[1] & 0x08) > 0;
            status.general.slave = (data[1] & 0x10) > 0;
            status.general.master = (data[1] & 0x20) > 0;
            status.general.microregulated = (data[1] & 0x40) > 0;
            
            // Bits 0-3 of data[5] are single flags, and trolleyDemands reads bits 2-3 again as a
            // 0-3 number. So 0x0C sets trolleyAlgorithm and messageFailure and gives
            // trolleyDemands 3.
            status.general.tmaxfases = (data[5] & 0x01) > 0;
            status.general.saturation = (data[5] & 0x02) > 0;
            status.general.trolleyAlgorithm = (data[5] & 0x04) > 0;
            status.general.messageFailure = (data[5] & 0x08) > 0;
            status.general.trolleyDemands = (data[5] >> 2) & 0x03;
            
            // Bits 0-1 of data[2] name the flashing source: 0 none, 1 key, 2 computer, 3
            // timetable. The active source keeps the time it was first seen (through
            // getTimestamp), and the other two reset to 0. The default branch cannot be reached
            // after the 0x03 mask.
            switch(data[2] & 0x03) {
            case 0x00:
                alarms.flashing.alarm_inputs_key = 0l;
                alarms.flashing.alarm_inputs_computer = 0l;
                alarms.flashing.alarm_inputs_timetable = 0l;
                status.general.flashing = 0x0000;
                break;
            case 0x01:
                alarms.flashing.alarm_inputs_key = getTimestamp(alarms.flashing.alarm_inputs_key, timestamp, true);
                alarms.flashing.alarm_inputs_computer = 0l;
                alarms.flashing.alarm_inputs_timetable = 0l;
                status.general.flashing = 0x0001;
                break;
            case 0x02:
                alarms.flashing.alarm_inputs_key = 0l;
                alarms.flashing.alarm_inputs_computer = getTimestamp(alarms.flashing.alarm_inputs_computer, timestamp, true);
                alarms.flashing.alarm_inputs_timetable = 0l;
                status.general.flashing = 0x0002;
                break;
            case 0x03:
                alarms.flashing.alarm_inputs_key = 0l;
                alarms.flashing.alarm_inputs_computer = 0l;
                alarms.flashing.alarm_inputs_timetable = getTimestamp(alarms.flashing.alarm_inputs_timetable, timestamp, true);
                status.general.flashing = 0x0003;
                break;
            default:
                break;
            }
            // Bits 2 to 6 of data[2] are flashing fault alarms. Each one keeps its first-seen time
            // while its bit stays set and returns to 0 when the bit clears.
            alarms.flashing.alarm_incompatibility = getTimestamp(alarms.flashing.alarm_incompatibility, timestamp, (data[2] & 4) > 0);
            alarms.flashing.alarm_outputs = getTimestamp(alarms.flashing.alarm_outputs, timestamp, (data[2] & 8) > 0);
            alarms.flashing.alarm_lamp_red = getTimestamp(alarms.flashing.alarm_lamp_red, timestamp, (data[2] & 16) > 0);
            alarms.flashing.alarm_table_checksum = getTimestamp(alarms.flashing.alarm_table_checksum, timestamp, (data[2] & 32) > 0);
            alarms.flashing.alarm_bus_I2C = getTimestamp(alarms.flashing.alarm_bus_I2C, timestamp, (data[2] & 64) > 0);
            
            // Bits 2 to 5 of data[3] give further flashing alarms; bits 0 and 1 of data[3] are not
            // read here.
            alarms.flashing.alarm_program = getTimestamp(alarms.flashing.alarm_program, timestamp, (data[3] & 4) > 0);
            alarms.flashing.alarm_cycle_error = getTimestamp(alarms.flashing.alarm_cycle_error, timestamp, (data[3] & 8) > 0);
            alarms.flashing.alarm_incompatibilities_unprotected = getTimestamp(alarms.flashing.alarm_incompatibilities_unprotected, timestamp, (data[3] & 0x10) > 0);
            alarms.flashing.alarm_watchdog = getTimestamp(alarms.flashing.alarm_watchdog, timestamp, (data[3] & 0x20) > 0);
            
            // Bits 0 to 6 of data[4] are the non-flashing alarms, with the same first-seen
            // timestamp rule.
            alarms.normal.alarm_lamp_green = getTimestamp(alarms.normal.alarm_lamp_green, timestamp, (data[4] & 0x01) > 0);
            alarms.normal.alarm_lamp_yellow = getTimestamp(alarms.normal.alarm_lamp_yellow, timestamp, (data[4] & 0x02) > 0);
            alarms.normal.alarm_lamp_red = getTimestamp(alarms.normal.alarm_lamp_red, timestamp, (data[4] & 0x04) > 0);
            alarms.normal.alarm_incompatibilities_unprotected = getTimestamp(alarms.normal.alarm_incompatibilities_unprotected, timestamp, (data[4] & 0x08) > 0);
            alarms.normal.alarm_synchronism = getTimestamp(alarms.normal.alarm_synchronism, timestamp, (data[4] & 0x10) > 0);
            alarms.normal.alarm_synchronized = getTimestamp(alarms.normal.alarm_synchronized, timestamp, (data[4] & 0x20) > 0);
            alarms.normal.alarm_correlation = getTimestamp(alarms.normal.alarm_correlation, timestamp, (data[4] & 0x40) > 0);
            
            // 2 while the synchronized bit (data[4] & 0x20) is set, otherwise 1.
            status.general.synchronismState = alarms.normal.alarm_synchronized > 0l ? 2 : 1;
                    
            // Any active flashing fault overrides the code from the data[2] switch with 4. The
            // three input-source alarms are not part of this test, so a key-requested flashing on
            // its own leaves the code at 1.
            if (alarms.flashing.alarm_incompatibility > 0l ||
                alarms.flashing.alarm_outputs > 0l ||
                alarms.flashing.alarm_lamp_red > 0l ||
                alarms.flashing.alarm_table_checksum > 0l ||
                alarms.flashing.alarm_bus_I2C > 0l ||
                alarms.flashing.alarm_program > 0l ||
                alarms.flashing.alarm_cycle_error > 0l ||
                alarms.flashing.alarm_incompatibilities_unprotected > 0l ||
                alarms.flashing.alarm_watchdog > 0l
                ) {
                status.general.flashing = 0x0004;
            }
            
        } finally {
            // Frees both the recording-order lock and the status-request lock; releaseWrite skips
            // whichever of them is not write-locked.
            releaseWrite(talker.mutex_ORD_GRABACION);
            releaseWrite(talker.mutex_PET_ESTADO);
        }
    }

    /**
     * Decodes nothing from the payload; it only frees the request lock so the waiting request can
     * proceed.
     */
    private void RES_FH(RTZ32_Controller rtz32, byte[] data) throws Exception {
        releaseWrite(talker.mutex_PET_FH);
    }

    /**
     * Stores data[0] as the firmware version, but only when a valid configuration exists. On the
     * early return, finally still frees the lock, and read still acknowledges the frame.
     */
    private void RES_VERSION(RTZ32_Controller rtz32, byte[] data) throws Exception {
        try {
            RTZ32_Configuration configuration = rtz32.getDeviceConfiguration().rtz32;
            if (configuration == null || !configuration.isValid()) {
                return;
            }
            
            configuration.firmwareVersion = data[0];
        } finally {
            releaseWrite(talker.mutex_PET_VERSION);
        }
    }

    /**
     * A zero in data[0] means the controller accepted the table that was written; any other value
     * marks the write as failed. The flag is set before finally releases mutex_ORD_TABLA. An empty
     * payload throws.
     */
    private void RES_SEND_TABLA(RTZ32_Controller rtz32, byte[] data) throws Exception {
        try {
            if (data[0] == 0x00) {
                rtz32.getDeviceRealtime().rtz32.writing.tableWrittenCorrect = true;
                Shared.println(name, "< RES_SEND_TABLA " + rtz32.getDeviceRealtime().rtz32.writing.table + " Ok");
            } else {
                rtz32.getDeviceRealtime().rtz32.writing.tableWrittenCorrect = false;
                Shared.println(name, "< RES_SEND_TABLA " + rtz32.getDeviceRealtime().rtz32.writing.table + " Error");
            }
        } finally {
            releaseWrite(talker.mutex_ORD_TABLA);
        }
    }

    /**
     * data[0] is the table number and the remaining bytes are its body. The ranges 11-28, 38-40,
     * 53-60 and 82-85 each share one class built with the number; other numbers listed in the
     * switch get their own class, and any unlisted number gets the generic
     * RTZ32_Configuration_Table. For example, 56 gives RTZ32_Configuration_Table_53_60(56), and 8
     * gives the generic table. The table deserializes into the configuration, and its receive time
     * is stored in status.tables.
     */
    private void RES_TABLA(RTZ32_Controller rtz32, byte[] data) throws Exception {
        try {
            RTZ32_Status status = getStatus(rtz32);
            // getConfiguration creates the configuration containers if they are missing, so
            // deserialize always has a target.
            RTZ32_Configuration configuration = getConfiguration(rtz32);
            RTZ32_Configuration_Table table = null;

            // 0 to 127, because of the in-place masking in read.
            int tableNumber = data[0];
            
            Shared.println(name, "< RES_TABLA " + tableNumber);
            
            if (tableNumber >= 11 && tableNumber <= 28) {
                table = new RTZ32_Configuration_Table_11_28(tableNumber);
            } else if (tableNumber >= 38 && tableNumber <= 40) {
                table = new RTZ32_Configuration_Table_38_40(tableNumber);
            } else if (tableNumber >= 53 && tableNumber <= 60) {
                table = new RTZ32_Configuration_Table_53_60(tableNumber);
            } else if (tableNumber >= 82 && tableNumber <= 85) {
                table = new RTZ32_Configuration_Table_82_85(tableNumber);
            } else {
                switch (tableNumber) {
                case 1:
                    table = new RTZ32_Configuration_Table_1(tableNumber);
                    break;
                case 2:
                    table = new RTZ32_Configuration_Table_2(tableNumber);
                    break;
                case 3:
                    table = new RTZ32_Configuration_Table_3(tableNumber);
                    break;
                case 4:
                    table = new RTZ32_Configuration_Table_4(tableNumber);
                    break;
                case 5:
                    table = new RTZ32_Configuration_Table_5(tableNumber);
                    break;
                case 6:
                    table = new RTZ32_Configuration_Table_6(tableNumber);
                    break;
                case 7:
                    table = new RTZ32_Configuration_Table_7(tableNumber);
                    break;
                case 31:
                    table = new RTZ32_Configuration_Table_31(tableNumber);
                    break;
                case 32:
                    table = new RTZ32_Configuration_Table_32(tableNumber);
                    break;
                case 33:
                    table = new RTZ32_Configuration_Table_33(tableNumber);
                    break;
                case 34:
                    table = new RTZ32_Configuration_Table_34(tableNumber);
                    break;
                case 35:
                    table = new RTZ32_Configuration_Table_35(tableNumber);
                    break;
                case 36:
                    table = new RTZ32_Configuration_Table_36(tableNumber);
                    break;
                case 37:
                    table = new RTZ32_Configuration_Table_37(tableNumber);
                    break;
                case 42:
                    table = new RTZ32_Configuration_Table_42(tableNumber);
                    break;
                case 43:
                    table = new RTZ32_Configuration_Table_43(tableNumber);
                    break;
                case 44:
                    table = new RTZ32_Configuration_Table_44(tableNumber);
                    break;
                case 45:
                    table = new RTZ32_Configuration_Table_45(tableNumber);
                    break;
                case 46:
                    table = new RTZ32_Configuration_Table_46(tableNumber);
                    break;
                case 50:
                    table = new RTZ32_Configuration_Table_50(tableNumber);
                    break;
                case 51:
                    table = new RTZ32_Configuration_Table_51(tableNumber);
                    break;
                case 52:
                    table = new RTZ32_Configuration_Table_52(tableNumber);
                    break;
                case 65:
                    table = new RTZ32_Configuration_Table_65(tableNumber);
                    break;
                case 66:
                    table = new RTZ32_Configuration_Table_66(tableNumber);
                    break;
                case 67:
                    table = new RTZ32_Configuration_Table_67(tableNumber);
                    break;
                case 68:
                    table = new RTZ32_Configuration_Table_68(tableNumber);
                    break;
                case 69:
                    table = new RTZ32_Configuration_Table_69(tableNumber);
                    break;
                case 70:
                    table = new RTZ32_Configuration_Table_70(tableNumber);
                    break;
                case 71:
                    table = new RTZ32_Configuration_Table_71(tableNumber);
                    break;
                case 72:
                    table = new RTZ32_Configuration_Table_72(tableNumber);
                    break;
                case 73:
                    table = new RTZ32_Configuration_Table_73(tableNumber);
                    break;
                case 74:
                    table = new RTZ32_Configuration_Table_74(tableNumber);
                    break;
                case 75:
                    table = new RTZ32_Configuration_Table_75(tableNumber);
                    break;
                case 78:
                    table = new RTZ32_Configuration_Table_78(tableNumber);
                    break;
                case 79:
                    table = new RTZ32_Configuration_Table_79(tableNumber);
                    break;
                case 80:
                    table = new RTZ32_Configuration_Table_80(tableNumber);
                    break;
                case 81:
                    table = new RTZ32_Configuration_Table_81(tableNumber);
                    break;
                case 91:
                    table = new RTZ32_Configuration_Table_91(tableNumber);
                    break;
                case 92:
                    table = new RTZ32_Configuration_Table_92(tableNumber);
                    break;
                case 93:
                    table = new RTZ32_Configuration_Table_93(tableNumber);
                    break;
                case 94:
                    table = new RTZ32_Configuration_Table_94(tableNumber);
                    break;
                case 95:
                    table = new RTZ32_Configuration_Table_95(tableNumber);
                    break;
                default:
                    table = new RTZ32_Configuration_Table(tableNumber);
                    break;
                }
            }
            table.number = tableNumber;
            
            // The body omits the number byte; a 1-byte payload gives an empty body, and an empty
            // payload has already failed at data[0].
            byte[] tabledata = new byte[data.length - 1];
            System.arraycopy(data, 1, tabledata, 0, data.length - 1);
            table.deserialize(configuration, tabledata);
            
            // Records the table number and when it was received.
            status.tables.put(tableNumber, new RTZ32_Status_Table(tableNumber, System.currentTimeMillis()));
        } finally {
            releaseWrite(talker.mutex_PET_TABLA);
        }
    }

    /**
     * Reads two 16-bit counters, each built from a high and a low byte: bytes 0x01, 0x05 give
     * cycle 261, and bytes 2 and 3 give cycleReal. It needs at least 4 payload bytes.
     */
    private void RES_CONTADORES(RTZ32_Controller rtz32, byte[] data) throws Exception {
        long timestamp = System.currentTimeMillis();
        try {
            RTZ32_Realtime realtime = getRealtime(rtz32);
            if (realtime.counters == null) {
                realtime.counters = new RTZ32_Realtime_Counters();
            }
            realtime.counters.lastTimestampUpdate = timestamp;
            realtime.counters.cycle = (((data[0] & 0xFF) << 8) + data[1]);
            realtime.counters.cycleReal = (((data[2] & 0xFF) << 8) + data[3]);
        } finally {
            releaseWrite(talker.mutex_PET_CONTADORES);
        }
    }
    
    /**
     * A 1-byte payload paints every group one color: codes 31, 47, 63 and 79 pass through, and any
     * other value becomes 0xFF. A longer payload carries one color byte per group and must hold at
     * least MAXIMUM_NUMBER_GROUPS bytes. Every frame also adds a groups impulse to the realtime
     * history.
     */
    public void RES_GRUPOS(RTZ32_Controller rtz32, byte[] data) {
        long timestamp = System.currentTimeMillis();
        
        try {
            RTZ32_Realtime realtime = getRealtime(rtz32);
            if (realtime.counters == null) {
                realtime.counters = new RTZ32_Realtime_Counters();
            }
            if (realtime.groups == null) {
                realtime.groups = new RTZ32_Realtime_Groups();
            }
            
            RTZ32_Realtime_Impulse_Groups impulse = new RTZ32_Realtime_Impulse_Groups();
            // Rounds down to whole seconds, so 12345678 ms becomes 12345000.
            impulse.timestamp = Math.floorDiv(timestamp, 1000l) * 1000l;
            
            if (data.length == 1) {
                // a single code sets every group to the same color
                int color = 0xFF;
                switch (data[0]) {
                case 31:
                    color = 31;
                    break;
                case 47:
                    color = 47;
                    break;
                case 63:
                    color = 63;
                    break;
                case 79:
                    color = 79;
                    break;
                }
                for (int i = 0; i < RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++) {
                    realtime.groups.colors[i] = color;
                    impulse.colors[i] = color;
                }
            } else {
                for (int i = 0; i < RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++) {
                    realtime.groups.colors[i] = data[i];
                    impulse.colors[i] = data[i];
                }
                // With three trailing bytes, the counters come from fixed indices 32 to 34, which
                // matches the trailing bytes only when MAXIMUM_NUMBER_GROUPS is 32.
                if (data.length == RTZ32_Constants.MAXIMUM_NUMBER_GROUPS + 3) {
                    if (realtime.counters == null) {
                        realtime.counters = new RTZ32_Realtime_Counters();
                    }
                    realtime.counters.lastTimestampUpdate = timestamp;
                    // Each byte carries 7 bits, so bit 7 of the counter travels separately in
                    // data[34]. Bit 6 of data[34] sets bit 7 of cycle: data[32] = 0x10 and
                    // data[34] = 0x40 give 128 + 16 = 144.
                    realtime.counters.cycle = (((data[34] >> 6) & 0x01) << 7) + (data[32] & 0x7F);
                    // Bit 5 of data[34] supplies bit 7 of cycleReal, and data[33] supplies the low
                    // 7 bits.
                    realtime.counters.cycleReal = (((data[34] >> 5) & 0x01) << 7) + (data[33] & 0x7F);
                    impulse.cycle = realtime.counters.cycle;
                    impulse.cycleReal = realtime.counters.cycleReal;
                }
            }
    
            // The impulse is stored before the group timestamp is set, so an exception in
            // addImpulse leaves lastTimestampUpdate unchanged.
            realtime.addImpulse(impulse);
            
            realtime.groups.lastTimestampUpdate = timestamp;
        } catch (Exception ex) {
            // a short or bad frame fails the read, so it is neither acknowledged nor published
            throw ex;
        } finally {
            releaseWrite(talker.mutex_PET_GRUPO);
        }
    }

    /**
     * data[0] bits: 0-2 are the phase index (stored plus 1, so 1 to 8), 3 variable, 4
     * waitAlgorithm, 5 cancellation, 6 correlation. data[1] bits: 0-1 phaseType, 2 retractable,
     * and 5 and 6 are bit 7 of cycleReal and cycle. data[2] and data[3] hold the low 7 bits of
     * cycle and cycleReal. For example, data[0] = 0x0A gives phase 3 with variable set.
     */
    private void RES_CAMBIO_FASE(RTZ32_Controller rtz32, byte[] data) throws Exception {
        long timestamp = System.currentTimeMillis();
        try {
            RTZ32_Realtime realtime = getRealtime(rtz32);
            if (realtime.phase == null) {
                realtime.phase = new RTZ32_Realtime_Phase();
            }
            if (realtime.counters == null) {
                realtime.counters = new RTZ32_Realtime_Counters();
            }
            
            realtime.phase.phaseNumber = (data[0] & 0x07) + 1;
            realtime.phase.variable = ((data[0] >> 3) & 0x01) > 0;
            realtime.phase.waitAlgorithm = ((data[0] >> 4) & 0x01) > 0;
            realtime.phase.cancellation = ((data[0] >> 5) & 0x01) > 0;
            realtime.phase.correlation = ((data[0] >> 6) & 0x01) > 0;
            realtime.phase.phaseType = (data[1] & 0x03);
            realtime.phase.retractable = ((data[1] >> 2) & 0x01) > 0;
            realtime.phase.lastTimestampUpdate = timestamp;
            
            realtime.counters.lastTimestampUpdate = timestamp;
            realtime.counters.cycleReal = (((data[1] >> 5) & 0x01) << 7) + (data[3] & 0x7F);
            realtime.counters.cycle = (((data[1] >> 6) & 0x01) << 7) + (data[2] & 0x7F);

            // Copies the phase and counters just decoded into a history entry, with the time
            // rounded down to whole seconds.
            RTZ32_Realtime_Impulse_Phase impulse = new RTZ32_Realtime_Impulse_Phase();
            impulse.timestamp = Math.floorDiv(timestamp, 1000l) * 1000l;
            impulse.cycle = realtime.counters.cycle;
            impulse.cycleReal = realtime.counters.cycleReal;
            impulse.phaseNumber = realtime.phase.phaseNumber;
            impulse.variable = realtime.phase.variable;
            impulse.waitAlgorithm = realtime.phase.waitAlgorithm;
            impulse.cancellation = realtime.phase.cancellation;
            impulse.correlation = realtime.phase.correlation;
            impulse.phaseType = realtime.phase.phaseType;
            impulse.retractable = realtime.phase.retractable;
            
            realtime.addImpulse(impulse);
        } finally {
            releaseWrite(talker.mutex_PET_CAMBIO_FASE);
        }
    }

    /**
     * data[0] picks the alarm block; the bytes that follow carry up to 7 flag bits each. Before
     * decoding, the group, trolley and card lists of the status are brought to their expected
     * sizes. Each case sets its summary alarm to the current time if any byte it reads has a low-7
     * bit set, and to 0 otherwise. Unlike getTimestamp, this summary does not keep the first-seen
     * time.
     */
    private void RES_ALARMAS(RTZ32_Controller rtz32, byte[] data) throws Exception {
        try {
            long timestamp = System.currentTimeMillis();
            
            RTZ32_Status status = getStatus(rtz32);
            RTZ32_Alarms alarms = getAlarms(rtz32);
            RTZ32_Configuration configuration = getConfiguration(rtz32);
            
            // The group list is rebuilt from the configuration's group numbers only when the
            // configuration is valid and the counts differ.
            if (configuration != null && configuration.isValid()) {
                if (configuration.groups != null && status.groups.size() != configuration.groups.length) {
                    status.groups.clear();
                    for (RTZ32_Configuration_Group configurationGroup: configuration.groups) {
                        status.groups.add(new RTZ32_Status_Group(configurationGroup.number));
                    }
                }
            }
            // When the trolley list does not hold exactly 4 entries, trolleys numbered 1 to 4 are
            // added; cards numbered 1 to 16 are added the same way below.
            if (status.trolleys.size() != 4) {
                for (int number = 1; number <= 4; number++) {
                    status.trolleys.add(new RTZ32_Status_GroupTrolley(number));
                }
            }
            if (status.cards.size() != 16) {
                for (int number = 1; number <= 16; number++) {
                    status.cards.add(new RTZ32_Status_Card(number));
                }
            }
            
            Shared.println(name, "< RES_ALARMAS " + data[0]);
            
            // In the 7-flag cases, byte i holds flags i*7-6 to i*7, so byte 1 carries flags 1 to 7
            // and byte 2 carries flags 8 to 14; data[2] = 0x05 sets flags 8 and 10. Each case
            // needs the payload to reach its last index.
            switch(data[0]) {
            case 0x01:
                long alarm_checksum_table = 0l;
                // Bytes 1 to 14 give input/output flags 1 to 98.
                for (int i = 1; i < 15; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_checksum_table = timestamp;
                    }
                    
                    status.setInout(i * 7 - 6, (data[i] & 0x01) > 0, timestamp);
                    status.setInout(i * 7 - 5, (data[i] & 0x02) > 0, timestamp);
                    status.setInout(i * 7 - 4, (data[i] & 0x04) > 0, timestamp);
                    status.setInout(i * 7 - 3, (data[i] & 0x08) > 0, timestamp);
                    status.setInout(i * 7 - 2, (data[i] & 0x10) > 0, timestamp);
                    status.setInout(i * 7 - 1, (data[i] & 0x20) > 0, timestamp);
                    status.setInout(i * 7 - 0, (data[i] & 0x40) > 0, timestamp);
                }
                alarms.alarm_checksum_table = alarm_checksum_table;
                break;
            case 0x02:
                long alarm_icompatibility_green = 0l;
                // Four flags per byte (bits 0-3), so bytes 1 to 8 give pairs 1 to 32. The summary
                // still tests all 7 bits, so data[1] = 0x10 raises it without setting any pair.
                for (int i = 1; i < 9; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_icompatibility_green = timestamp;
                    }
                    
                    status.setIncompatibilityGreen(i * 4 - 3, (data[i] & 0x01) > 0, timestamp);
                    status.setIncompatibilityGreen(i * 4 - 2, (data[i] & 0x02) > 0, timestamp);
                    status.setIncompatibilityGreen(i * 4 - 1, (data[i] & 0x04) > 0, timestamp);
                    status.setIncompatibilityGreen(i * 4 - 0, (data[i] & 0x08) > 0, timestamp);
                }
                alarms.alarm_icompatibility_green = alarm_icompatibility_green;
                break;
            case 0x03:
                long alarm_icompatibility_not_red = 0l;
                // The same layout as block 0x02, written to the not-red incompatibility flags.
                for (int i = 1; i < 9; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_icompatibility_not_red = timestamp;
                    }
                    
                    status.setIncompatibilityNoRed(i * 4 - 3, (data[i] & 0x01) > 0, timestamp);
                    status.setIncompatibilityNoRed(i * 4 - 2, (data[i] & 0x02) > 0, timestamp);
                    status.setIncompatibilityNoRed(i * 4 - 1, (data[i] & 0x04) > 0, timestamp);
                    status.setIncompatibilityNoRed(i * 4 - 0, (data[i] & 0x08) > 0, timestamp);
                }
                alarms.alarm_icompatibility_not_red = alarm_icompatibility_not_red;
                break;
            case 0x04:
                long alarm_damage_group = 0l;
                // Bytes 1 to 32 give setInout flags 1 to 224, so this block needs a 33-byte
                // payload.
                for (int i = 1; i < 33; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_damage_group = timestamp;
                    }
                    
                    status.setInout(i * 7 - 6, (data[i] & 0x01) > 0, timestamp);
                    status.setInout(i * 7 - 5, (data[i] & 0x02) > 0, timestamp);
                    status.setInout(i * 7 - 4, (data[i] & 0x04) > 0, timestamp);
                    status.setInout(i * 7 - 3, (data[i] & 0x08) > 0, timestamp);
                    status.setInout(i * 7 - 2, (data[i] & 0x10) > 0, timestamp);
                    status.setInout(i * 7 - 1, (data[i] & 0x20) > 0, timestamp);
                    status.setInout(i * 7 - 0, (data[i] & 0x40) > 0, timestamp);
                }
                alarms.alarm_damage_group = alarm_damage_group;
                break;
            case 0x05:
                long alarm_inout_card = 0l;
                // Only bytes 1 and 2 are read, and each gives three colors from bits 1, 3 and 5
                // through shifts. For example, data[1] = 0x0A gives green and yellow true and red
                // false for entry 1.
                for (int i = 1; i < 3; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_inout_card = timestamp;
                    }
                    boolean green = (data[i] & 0x02) > 0;
                    boolean yellow = ((data[i] >> 2) & 0x02) > 0;
                    boolean red = ((data[i] >> 4) & 0x02) > 0;
                    
                    status.setDamageGroup(i, green, yellow, red, timestamp);
                }
                alarms.alarm_inout_card = alarm_inout_card;
                break;
            case 0x06:
                long alarm_flashing_red_lamp = 0l;
                // Bytes 1 to 4 give flashing red-lamp flags 1 to 28.
                for (int i = 1; i < 5; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_flashing_red_lamp = timestamp;
                    }
                    
                    status.setFlashingRedLamp(i * 7 - 6, (data[i] & 0x01) > 0, timestamp);
                    status.setFlashingRedLamp(i * 7 - 5, (data[i] & 0x02) > 0, timestamp);
                    status.setFlashingRedLamp(i * 7 - 4, (data[i] & 0x04) > 0, timestamp);
                    status.setFlashingRedLamp(i * 7 - 3, (data[i] & 0x08) > 0, timestamp);
                    status.setFlashingRedLamp(i * 7 - 2, (data[i] & 0x10) > 0, timestamp);
                    status.setFlashingRedLamp(i * 7 - 1, (data[i] & 0x20) > 0, timestamp);
                    status.setFlashingRedLamp(i * 7 - 0, (data[i] & 0x40) > 0, timestamp);
                }
                alarms.alarm_flashing_red_lamp = alarm_flashing_red_lamp;
                break;
            case 0x07:
                long alarm_blown_green_lamp = 0l;
                // Bytes 1 to 4 give blown-green flags 1 to 28; blocks 0x08 and 0x09 use the same
                // layout for yellow and red.
                for (int i = 1; i < 5; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_blown_green_lamp = timestamp;
                    }
                    
                    status.setBlownGreen(i * 7 - 6, (data[i] & 0x01) > 0, timestamp);
                    status.setBlownGreen(i * 7 - 5, (data[i] & 0x02) > 0, timestamp);
                    status.setBlownGreen(i * 7 - 4, (data[i] & 0x04) > 0, timestamp);
                    status.setBlownGreen(i * 7 - 3, (data[i] & 0x08) > 0, timestamp);
                    status.setBlownGreen(i * 7 - 2, (data[i] & 0x10) > 0, timestamp);
                    status.setBlownGreen(i * 7 - 1, (data[i] & 0x20) > 0, timestamp);
                    status.setBlownGreen(i * 7 - 0, (data[i] & 0x40) > 0, timestamp);
                }
                alarms.alarm_blown_green_lamp = alarm_blown_green_lamp;
                break;
            case 0x08:
                long alarm_blown_yellow_lamp = 0l;
                for (int i = 1; i < 5; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_blown_yellow_lamp = timestamp;
                    }
                    
                    status.setBlownYellow(i * 7 - 6, (data[i] & 0x01) > 0, timestamp);
                    status.setBlownYellow(i * 7 - 5, (data[i] & 0x02) > 0, timestamp);
                    status.setBlownYellow(i * 7 - 4, (data[i] & 0x04) > 0, timestamp);
                    status.setBlownYellow(i * 7 - 3, (data[i] & 0x08) > 0, timestamp);
                    status.setBlownYellow(i * 7 - 2, (data[i] & 0x10) > 0, timestamp);
                    status.setBlownYellow(i * 7 - 1, (data[i] & 0x20) > 0, timestamp);
                    status.setBlownYellow(i * 7 - 0, (data[i] & 0x40) > 0, timestamp);
                }
                alarms.alarm_blown_yellow_lamp = alarm_blown_yellow_lamp;
                break;
            case 0x09:
                long alarm_blown_red_lamp = 0l;
                for (int i = 1; i < 5; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_blown_red_lamp = timestamp;
                    }
                    
                    status.setBlownRed(i * 7 - 6, (data[i] & 0x01) > 0, timestamp);
                    status.setBlownRed(i * 7 - 5, (data[i] & 0x02) > 0, timestamp);
                    status.setBlownRed(i * 7 - 4, (data[i] & 0x04) > 0, timestamp);
                    status.setBlownRed(i * 7 - 3, (data[i] & 0x08) > 0, timestamp);
                    status.setBlownRed(i * 7 - 2, (data[i] & 0x10) > 0, timestamp);
                    status.setBlownRed(i * 7 - 1, (data[i] & 0x20) > 0, timestamp);
                    status.setBlownRed(i * 7 - 0, (data[i] & 0x40) > 0, timestamp);
                }
                alarms.alarm_blown_red_lamp = alarm_blown_red_lamp;
                break;
            case 0x0A:
                long alarm_blown_TW_lamp = 0l;
                // Byte i describes trolley i: bits 0-2 go to one side and bits 3-5 to the opposite
                // side, each as three separate flags.
                for (int i = 1; i < 5; i++) {
                    if ((data[i] & 0x7F) > 0) {
                        alarm_blown_TW_lamp = timestamp;
                    }
                    
                    status.setBlownTrolley(i,
                            (data[i] & 0x01) > 0,
                            (data[i] & 0x02) > 0,
                            (data[i] & 0x04) > 0,
                            timestamp);
                    status.setBlownTrolleyOpposite(i,
                            (data[i] & 0x08) > 0,
                            (data[i] & 0x10) > 0,
                            (data[i] & 0x20) > 0,
                            timestamp);
                }
                alarms.alarm_blown_TW_lamp = alarm_blown_TW_lamp;
                break;
            // Block 0x0F and any unknown block decode nothing, but the lock is still released.
            case 0x0F:
                break;
            default: 
                break;
            }
        } finally {
            releaseWrite(talker.mutex_PET_ALARMAS);
        }
    }
    
    /**
     * Returns 0 while the alarm is inactive, the current time on its first activation, and the
     * earlier of the two times while it stays active. So previous 1000, now 5000 and active gives
     * 1000; inactive gives 0.
     */
    private long getTimestamp(long previousTimestamp, long timestamp, boolean value) {
        if (!value) {
            return 0l;
        }
        if (previousTimestamp == 0l) {
            return timestamp;
        }
        return Math.min(previousTimestamp, timestamp);
    }
    
    /**
     * A no-op for a null mutex or one that is not write-locked, so a handler can release a lock
     * whether or not its request took it.
     */
    private void releaseWrite(Mutex mutex) {
        if (mutex != null && mutex.isWriteLocked()) {
            mutex.releaseWrite();
        }
    }
    
    
    /**
     * Returns the existing status without creating it.
     */
    private RTZ32_Status getStatus(RTZ32_Controller rtz32) {
        return rtz32.getDeviceStatus().rtz32;
    }

    private RTZ32_Alarms getAlarms(RTZ32_Controller rtz32) {
        return rtz32.getDeviceAlarms().rtz32;
    }
    
    /**
     * Unlike the other getters, this one creates any missing configuration container. RES_TABLA
     * and RES_ALARMAS rely on it; RES_VERSION reads the configuration directly and skips the
     * update when it is absent or invalid.
     */
    private RTZ32_Configuration getConfiguration(RTZ32_Controller rtz32) {
        if (rtz32.getDeviceConfiguration() == null) {
            rtz32.configuration = new RTZ32_ControllerConfiguration();
        }
        if (rtz32.getDeviceConfiguration().rtz32 == null) {
            rtz32.getDeviceConfiguration().rtz32 = new RTZ32_Configuration();
        }
        return rtz32.getDeviceConfiguration().rtz32;
    }

    /**
     * Returns the existing realtime object without creating it; every realtime handler assumes it
     * is present.
     */
    private RTZ32_Realtime getRealtime(RTZ32_Controller rtz32) {
        return rtz32.getDeviceRealtime().rtz32;
    }
}
