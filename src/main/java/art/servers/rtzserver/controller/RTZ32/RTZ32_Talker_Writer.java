/*
 * Builds and sends commands to an RTZ32 controller over two sockets: single unframed bytes on the
 * control socket, and framed messages on the data socket. Every framed message goes through the
 * one inner Writer buffer: initialise starts the frame, write adds payload bytes, and flush
 * appends the checksum and ETX and sends it. Each public data method holds mutexData from
 * initialise through flush, so frames from different threads never mix in that shared buffer.
 * Request methods also install a fresh mutex on the talker and then wait on it, bounded by the
 * connection's read timeout, while still holding mutexData.
 */
package art.servers.rtzserver.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Computer;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Plan;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Calendar;

/**
 * Keeps the talker it serves, so it can reach that talker's per-request mutexes, the device state,
 * the listener and the disconnect logic.
 */
public class RTZ32_Talker_Writer
{
    private RTZ32_Talker talker = null;
    /**
     * Carries the framed messages; every write to it happens in Writer.flush while a caller holds
     * mutexData.
     */
    private DataOutputStream dosData = null;
    /**
     * Carries the single control bytes written by the CTRL methods; those writes take no lock.
     */
    private DataOutputStream dosControl = null;
    /**
     * One reusable frame buffer shared by all data methods, which is why they must hold mutexData
     * while using it.
     */
    private Writer writer = null;
    /**
     * Guards the data stream and the shared Writer; request methods keep it held while they wait
     * for the reply mutex.
     */
    private Mutex mutexData = new Mutex();
    private Mutex mutexControl = new Mutex();
    private String name = null;
    
    /**
     * Opens output streams on both sockets at once, so either socket failing to give a stream
     * makes construction throw.
     */
    public RTZ32_Talker_Writer(RTZ32_Talker talker,Socket socketData,Socket socketControl) throws Exception
    {
        this.talker = talker;
        dosData = new DataOutputStream(socketData.getOutputStream());
        dosControl = new DataOutputStream(socketControl.getOutputStream());
        writer = new Writer();
        name = this.talker.name+" (Writer)";
    }
    
    /**
     * Each CTRL method logs the symbol, then sends that single byte unframed on the control socket
     * and flushes at once.
     */
    public void CTRL_DC1() throws Exception
    {
        Shared.println(name,"> DC1");
        dosControl.write(RTZ32_Talker.DC1);
        dosControl.flush();
    }
    
    public void CTRL_ACK() throws Exception
    {
        Shared.println(name,"> ACK");
        dosControl.write(RTZ32_Talker.ACK);
        dosControl.flush();
    }
    
    public void CTRL_NACK() throws Exception
    {
        Shared.println(name,"> NACK");
        dosControl.write(RTZ32_Talker.NACK);
        dosControl.flush();
    }
    
    public void CTRL_DET() throws Exception
    {
        Shared.println(name,"> DET");
        dosControl.write(RTZ32_Talker.DET);
        dosControl.flush();
    }
    
    public void CTRL_HTR() throws Exception
    {
        Shared.println(name,"> HTR");
        dosControl.write(RTZ32_Talker.HTR);
        dosControl.flush();
    }
    
    public void CTRL_SYNC() throws Exception
    {
        Shared.println(name,"> SYN");
        dosControl.write(RTZ32_Talker.SYNC);
        dosControl.flush();
    }
    
    /**
     * Control 1 sends method 0x31 and 2 sends 0x32; any other value sends nothing. A null control
     * throws NullPointerException when it is unboxed for the comparison.
     */
    public void ORD_LOCAL_ORDENADOR(Integer control) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            if (control == 1)
            {
                writer.initialise(0x31);
                writer.flush(dosData);
            }
            else if (control == 2)
            {
                writer.initialise(0x32);
                writer.flush(dosData);
            }
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }

    public void ORD_GRABACION(boolean value) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            // The mutex is replaced and locked before the frame goes out, so a reply arriving at
            // once already finds the new, held mutex on the talker.
            talker.mutex_ORD_GRABACION = new Mutex();
            talker.mutex_ORD_GRABACION.lockWrite();
            if (value)
            {
                // ON
                writer.initialise(0x34);
                writer.flush(dosData);
            }
            else
            {
                // OFF
                writer.initialise(0x35);
                writer.flush(dosData);                
            }
            // Locking the already held mutex again makes this call wait, up to the connection's
            // read timeout, with mutexData still held; no other data frame can be sent until then.
            talker.mutex_ORD_GRABACION.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);                        
        }
        finally
        {
            mutexData.releaseWrite();                        
        }
    }

    public void ORD_FH(long timestamp) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            writer.initialise(0x39);
            // The fields use the JVM default time zone. DAY_OF_WEEK runs 1 (Sunday) to 7, and the
            // month goes out as 1 to 12.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);                   
            writer.write(calendar.get(java.util.Calendar.SECOND));
            writer.write(calendar.get(java.util.Calendar.MINUTE));
            writer.write(calendar.get(java.util.Calendar.HOUR_OF_DAY));
            writer.write(calendar.get(java.util.Calendar.DAY_OF_WEEK));
            writer.write(calendar.get(java.util.Calendar.DAY_OF_MONTH));
            writer.write(calendar.get(java.util.Calendar.MONTH) + 1);
            // The year goes out as an offset from 2000, so a year in this century becomes one
            // payload byte below 100.
            writer.write(calendar.get(Calendar.YEAR)-2000);
            writer.flush(dosData);
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }

    /**
     * Only false sends a frame, method 0x3B; true returns without writing anything.
     */
    public void ORD_DETECTORES(boolean value) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            if (!value)
            {
                // OFF
                writer.initialise(0x3B);
                writer.flush(dosData);
            }            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Sends method 0x41 with the plan number and then the offset, one payload byte each, after
     * logging both values.
     */
    public void ORD_PLAN(RTZ32_Commands_Plan plan) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            Shared.println(name,"> ORD PLAN "+plan.number+", offset "+plan.offset);
            writer.initialise(0x41);
            writer.write(plan.number);
            writer.write(plan.offset);            
            writer.flush(dosData);
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Value 2 sends 0x44 and 3 sends 0x43; any other value falls through the switch and sends
     * nothing.
     */
    public void ORD_COLORES(int value) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            switch (value)
            {
                case 2:
                    // Encender
                    writer.initialise(0x44);
                    writer.flush(dosData);
                    break;
                case 3:
                    // Apagar
                    writer.initialise(0x43);
                    writer.flush(dosData);
                    break;
            }
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Only true sends method 0x45; false sends nothing.
     */
    public void ORD_BORRADO_ALARMAS(boolean value) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            if (value)
            {
                writer.initialise(0x45);
                writer.flush(dosData);
            }
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * True sends 0x4C and false sends 0x4B, each with no payload and no wait for a reply.
     */
    public void ORD_COMMS(boolean value) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            if (value)
            {
                writer.initialise(0x4C);
                writer.flush(dosData);
            }
            else
            {
                writer.initialise(0x4B);
                writer.flush(dosData);                
            }
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    public void ORD_TIEMPO_REAL_CRUCE(boolean value) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            if (value)
            {
                writer.initialise(0x52);
                writer.flush(dosData);
            }
            else
            {
                writer.initialise(0x53);
                writer.flush(dosData);                    
            }
            // The realtime flag is set only after flush returns; a failed send rethrows from
            // flush, so the stored flag and the listener are left untouched.
            talker.rtz32.getDeviceRealtime().rtz32.junctionRealtime = value;
            talker.listener.realtimeUpdate();
        }
        finally
        {
            mutexData.releaseWrite();            
        }
    }
    
    public void ORD_ORDENADOR(RTZ32_Commands_Computer computer) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            /* Estructura del byte
            Bit 6 y 7: demanda de trenes
            Bit 4: actuado
            Bit 3: semiactuado
            Bit 2, 1 y 0: sincronismo
            
            Trenes 0 = others; 1 = trolleys
            Actuado 1 = actuated / 0 = others
            Semiactuado 1 = semiactuated / 0 = others
            Synchronism 1 = synchronism; 2 = asynchronism / 0 = others
            */
            writer.initialise(0x55);
            // Establecer los bits de synchronism (000)
            int value = computer.synchronism;
            // Establecer el bit de semiactuated (bit on)
            if (computer.semiactuated)
            {
                // 001000
                value = value+8;
            }
            // Establecer el bit de actuated (bit on)
            if (computer.actuated)
            {
                //0010000
                value = value+16;
            }
            // Establecer los 2 bits de trolleys (00)
            // Parts are added, not OR-ed, so synchronism must stay in 0..7 and trolleyDemands in
            // 0..3, or they carry into the neighbouring bits. For example, synchronism 2,
            // semiactuated and trolleyDemands 1 give 2+8+64 = 0x4A, which is sent as 0xCA.
            value = value+(computer.trolleyDemands<<6);                
            // The combined value is sent as its low eight bits with bit 7 flipped, so a
            // trolleyDemands of 2 or 3 sets bit 7 and that bit goes out cleared.
            writer.write(value);                
            writer.flush(dosData);
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Sends method 0x3E, the table number, then every byte of data, each one offset as a payload
     * byte. It then waits on the talker's table mutex like the request methods do.
     */
    public void ORD_TABLA(RTZ32_Configuration_Table table,byte[] data) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_ORD_TABLA = new Mutex();
            talker.mutex_ORD_TABLA.lockWrite();
            writer.initialise(0x3E);
            writer.write(table.number);
            writer.write(data);
            writer.flush(dosData);
            talker.mutex_ORD_TABLA.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);                        
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Each PET method follows the same order: replace and lock its talker mutex, send a frame with
     * no payload or a one-byte argument, then wait on that mutex for up to the read timeout.
     */
    public void PET_DETECTORES() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            // Creating the new mutex before the frame is sent keeps an earlier request's mutex
            // from being the one that this reply releases.
            talker.mutex_PET_DETECTORES = new Mutex();
            talker.mutex_PET_DETECTORES.lockWrite();
            writer.initialise(0x33);
            writer.flush(dosData);
            talker.mutex_PET_DETECTORES.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    public void PET_PLAN_DESFASE() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_PLAN_DESFASE = new Mutex();
            talker.mutex_PET_PLAN_DESFASE.lockWrite();
            writer.initialise(0x36);
            writer.flush(dosData);
            talker.mutex_PET_PLAN_DESFASE.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    public void PET_ESTADO() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_ESTADO = new Mutex();
            talker.mutex_PET_ESTADO.lockWrite();
            writer.initialise(0x37);
            writer.flush(dosData);
            talker.mutex_PET_ESTADO.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Logs and sends method 0x5A with the alarm code as its single payload byte, then waits on the
     * talker's alarm mutex.
     */
    public void PET_ALARMAS(int code) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            Shared.println(name,"> PET_ALARMAS "+code);
            talker.mutex_PET_ALARMAS = new Mutex();
            talker.mutex_PET_ALARMAS.lockWrite();
            writer.initialise(0x5A);
            writer.write(code);
            writer.flush(dosData);
            talker.mutex_PET_ALARMAS.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    public void PET_FH() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_FH = new Mutex();
            talker.mutex_PET_FH.lockWrite();
            writer.initialise(0x38);
            writer.flush(dosData);
            talker.mutex_PET_FH.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Sends method 0x3C with the requested table number as its payload byte, then waits on the
     * talker's table-request mutex.
     */
    public void PET_TABLA(int tabla) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_TABLA = new Mutex();
            talker.mutex_PET_TABLA.lockWrite();
            writer.initialise(0x3C);
            writer.write(tabla);
            writer.flush(dosData);
            talker.mutex_PET_TABLA.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    public void PET_VERSION() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_VERSION = new Mutex();
            talker.mutex_PET_VERSION.lockWrite();
            writer.initialise(0x3F);
            writer.flush(dosData);
            talker.mutex_PET_VERSION.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    public void PET_CONTADORES() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_CONTADORES = new Mutex();
            talker.mutex_PET_CONTADORES.lockWrite();
            writer.initialise(0x4F);
            writer.flush(dosData);
            talker.mutex_PET_CONTADORES.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Uses method 0x50 with no argument; it shares mutex_PET_GRUPO and the method code with
     * PET_GRUPO, which adds a group byte.
     */
    public void PET_GRUPOS() throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_GRUPO = new Mutex();
            talker.mutex_PET_GRUPO.lockWrite();
            writer.initialise(0x50);
            writer.flush(dosData);
            talker.mutex_PET_GRUPO.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
    
    /**
     * Same frame as PET_GRUPOS plus one payload byte for the group, and it waits on the same
     * talker mutex.
     */
    public void PET_GRUPO(int grupo) throws Exception
    {
        mutexData.lockWrite();
        try
        {
            talker.mutex_PET_GRUPO = new Mutex();
            talker.mutex_PET_GRUPO.lockWrite();
            writer.initialise(0x50);
            writer.write(grupo);
            writer.flush(dosData);
            talker.mutex_PET_GRUPO.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);            
        }
        finally
        {
            mutexData.releaseWrite();
        }
    }
        
    /**
     * Builds one frame at a time: STX, the method byte, payload bytes, the checksum byte and ETX.
     * Every byte except STX and ETX is sent as its value plus 0x80.
     */
    private class Writer
    {
        /**
         * A whole frame, including its four framing bytes, must fit in these 8192 bytes; position
         * is not checked, so a longer frame throws ArrayIndexOutOfBoundsException.
         */
        private byte[] data = new byte[8*1024];
        private int position = 0;
        /**
         * Running XOR of the method code and every payload value; only its low eight bits reach
         * the frame.
         */
        private int CRC = 0;
        
        public Writer()
        {
            
        }
        
        /**
         * Resets position and restarts the checksum from the method code, which discards any
         * unsent bytes left from an earlier frame.
         */
        public void initialise(int method)
        {
            position = 0;
            CRC = method;
            // STX, then the method code offset by 0x80
            data[position++] = RTZ32_Talker.STX;
            data[position++] = (byte)(0x80+method);                                            
        }

        /**
         * Adding 0x80 and narrowing to a byte flips bit 7 of the value's low byte. For example,
         * 0x03 goes out as 0x83, and 0xC1 goes out as 0x41.
         */
        public void write(int value) throws Exception
        {
            CRC = CRC ^ value;
            data[position++] = (byte)(0x80+value);
        }
        
        public void write(int[] value) throws Exception
        {
            for(int i=0;i<value.length;i++)
            {
                write(value[i]);
            }
        }
        
        /**
         * Bytes are sign-extended when widened to int, so the byte 0xF0 arrives as -16. It still
         * goes out as 0x70, and the low eight bits of the checksum match an unsigned XOR.
         */
        public void write(byte[] value) throws Exception
        {
            for(int i=0;i<value.length;i++)
            {
                write(value[i]);
            }
        }
        
        /**
         * For method 0x41 with payload values 3 and 5, the checksum is 0x41^3^5 = 0x47. The frame
         * is then STX, C1, 83, 85, C7, ETX.
         */
        public void flush(DataOutputStream dosData) throws Exception
        {
            try
            {
                // CRC offset by 0x80, then ETX
                data[position++] = (byte)(0x80+CRC);
                data[position++] = RTZ32_Talker.ETX;
                // Traza
                String message = ("> ");
                // The trace lists every byte of the frame in hex, framing bytes included, before
                // anything is written to the stream.
                for(int i=0;i<position;i++)
                {
                    message = message+String.format("%02X",data[i])+" ";
                }
                Shared.println(name,message);
                // Envío
                dosData.write(data,0,position);            
                dosData.flush();
            }
            catch (Exception ex)
            {
                // Any send failure drops the connection before rethrowing, so the caller sees the
                // error and the stream is never reused after a partial frame. A writer of a pair
                // already replaced leaves the new pair open.
                talker.mutexConnection.lockWrite();
                if (talker.writer == RTZ32_Talker_Writer.this) talker.disconnect();
                talker.mutexConnection.releaseWrite();
                throw ex;
            }
        }
    }
}
