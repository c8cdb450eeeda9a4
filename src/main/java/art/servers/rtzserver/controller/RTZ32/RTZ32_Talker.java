/*
 * Keeps two TCP connections open to one controller, a data socket and a control socket, and runs
 * two threads that read from them. Each thread loops. It calls connect, which under a write lock
 * rebuilds both sockets, the writer and both readers, but only when the pair is not connected and
 * the controller counts as centralized. It then hands one read to its reader. Read timeouts just
 * loop again. A socket error makes the thread wait 5 s, drop the pair only if it is still the one
 * that thread was reading, and reconnect. Connection state is reported through alarm flags on the
 * device copy and through the listener's connected and disconnected calls.
 */
package art.servers.rtzserver.controller.RTZ32;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;
import art.servers.rtzserver.controller.Controller_RTZ32;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class RTZ32_Talker
{
	
	// Protocol control bytes
	public static final byte STX       = 0x02;
	public static final byte ETX       = 0x03;
	public static final byte DC1       = 0x11;
	public static final byte DC3       = 0x13;
	
	/**
	 * Single control bytes. ACK, NACK, SYNC, SYNCD and SCYCLE each have their own case in the
	 * control reader, while DET, HTR and any other byte fall to its default branch.
	 */
	public static final byte ACK       = 0x06;
	public static final byte NACK      = 0x15;
	public static final byte DET       = 0x20;
	public static final byte HTR       = 0x33;
	public static final byte SYNC      = 0x40;
	public static final byte SYNCD     = 0x50;
	public static final byte SCYCLE    = 0x60;
	
	
	/**
	 * Log prefix for this talker; the reader thread names and the control reader's log name are
	 * built from it.
	 */
	protected String                    name         = null;
	protected RTZ32_Talker_Listener      listener    = null;
	protected Thread                    threadReadData      = null;
	protected Thread                    threadReadControl     = null;
	/**
	 * The readers and the writer are rebuilt by every successful connect, bound to the new
	 * sockets; disconnect clears readerData and writer.
	 */
	protected RTZ32_Talker_Reader_Data   readerData   = null;
	protected RTZ32_Talker_Reader_Control readerControl  = null;
	protected Socket                    socketData     = null;
	protected Socket                    socketControl    = null;
	public     RTZ32_Talker_Writer       writer        = null;
	/**
	 * Cloned device whose realtime field is the caller's realtime object; alarms are set on this
	 * copy.
	 */
	public     RTZ32_Controller          rtz32          = null;
	
	// Mutex controllers
	protected Mutex mutex_PET_DETECTORES = null;
	protected Mutex mutex_PET_PLAN_DESFASE = null;
	protected Mutex mutex_PET_ESTADO = null;
	protected Mutex mutex_PET_ALARMAS = null;
	protected Mutex mutex_PET_FH = null;
	protected Mutex mutex_PET_CONTADORES = null;
	protected Mutex mutex_PET_GRUPO = null;
	protected Mutex mutex_PET_TABLA = null;
	protected Mutex mutex_PET_VERSION = null;
	protected Mutex mutex_PET_CAMBIO_FASE = null;
	protected Mutex mutex_PET_TIEMPO_REAL = null;
	protected Mutex mutex_ORD_TABLA = null;
	protected Mutex mutex_ORD_GRABACION = null;
	
	private Controller_RTZ32 controllerRTZ32 = null;
	
	
	public RTZ32_Talker(String name, final RTZ32_Controller rtz32, Controller_RTZ32 controllerRTZ32)
	{
		this.name = name;
		// Works on a clone, but realtime is then pointed back at the caller's object, so realtime
		// changes made by the readers land in that shared object.
		this.rtz32 = Serialization.clone(rtz32);
		this.rtz32.realtime = rtz32.realtime;
		this.controllerRTZ32 = controllerRTZ32;
		
		// Connects once before the threads start; with no address, connect returns at once and
		// nothing is opened.
		this.connect();
		
		// Start threads to read data and control
		this.threadReadData = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checks the caller's device, not the clone; without an address the thread sleeps
				// 15 s and then ends, so this talker never reads.
				if (rtz32.getDeviceInformation().connection.address == null)
				{
					try
					{
						Thread.sleep(15000);
					}
					catch (Exception e)
					{
						
					}
				}
				else
					readData();
			}
		});
		
		this.threadReadControl = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (rtz32.getDeviceInformation().connection.address == null)
				{
					try
					{
						Thread.sleep(15000);
					}
					catch (Exception e)
					{
						
					}
				}
				else
					readControl();
			}
		});
		// Thread names carry the talker name, so a thread dump shows which controller each reader
		// serves.
		this.threadReadData.setName("Reader data, " + name);
		this.threadReadData.start();
		this.threadReadControl.setName("Reader control, " + name);
		this.threadReadControl.start();
		
	}
	
	
	public void setListener(RTZ32_Talker_Listener listener)
	{
		this.listener = listener;
	}
	
	
	private void readData()
	{
		// The socket this thread reads; after an error only that pair is dropped, so the other
		// thread cannot close a pair that was just rebuilt.
		Socket socket = null;
		// Runs until the thread is interrupted; each pass reconnects if needed and calls the data
		// reader once, and a read timeout from the socket timeout set in connect is ignored so the
		// loop reads again.
		while (!this.threadReadData.isInterrupted())
		{
			try
			{
				// When the address is unset or the controller is not centralized the pair is
				// closed instead, and the loop comes straight back to this check.
				if(rtz32.getDeviceInformation().connection.address != null && isCentralized())
				{
					this.connect();
					// Remembered after connect so that a later socket error is matched against the
					// pair this read actually used.
					socket = this.socketData;
					this.readerData.read(rtz32, this.controllerRTZ32);
				}
				else
				{
					this.disconnect();
				}
			}
			catch (SocketTimeoutException exception)
			{
			}
			catch (SocketException exception)
			{
				// Closed or reset sockets land here: log, wait 5 s, then rebuild.
				Shared.println(this.name, exception.getMessage());
				try
				{
					this.threadReadData.sleep(5000);
				}
				catch (Exception e)
				{
				}
				// Under the connection lock, so a pair being rebuilt is not closed meanwhile.
				this.mutexConnection.lockWrite();
				// If the other thread already replaced the pair, the sockets differ and the fresh
				// pair stays open; connect then finds it connected and does nothing.
				if (socket == this.socketData) this.disconnect();
				this.mutexConnection.releaseWrite();
				this.connect();
			}
			catch (Exception exception)
			{
				Shared.println(this.name, exception);
				// Any other exception marks the controller offline but keeps the loop running and
				// the sockets open.
				this.rtz32.setAlarm("alarm_controller_offline", true);
			}
		}
	}
	
	
	/**
	 * Same loop as readData, for the control socket and its reader.
	 */
	private void readControl()
	{
		// The socket this thread reads; after an error only that pair is dropped, so the other
		// thread cannot close a pair that was just rebuilt.
		Socket socket = null;
		while (!this.threadReadControl.isInterrupted())
		{
			try
			{
				if(rtz32.getDeviceInformation().connection.address != null && isCentralized())
				{
					this.connect();
					socket = this.socketControl;
					this.readerControl.read();
				}
				else
				{
					this.disconnect();
				}
			}
			catch (SocketTimeoutException exception)
			{
			}
			catch (SocketException exception)
			{
				Shared.println(this.name, exception.getMessage());
				try
				{
					this.threadReadControl.sleep(5000);
				}
				catch (Exception e)
				{
				}
				// Under the connection lock, so a pair being rebuilt is not closed meanwhile.
				this.mutexConnection.lockWrite();
				// Compared with socketControl here, so an error on this thread drops both sockets
				// only when it came from the current pair.
				if (socket == this.socketControl) this.disconnect();
				this.mutexConnection.releaseWrite();
				this.connect();
			}
			catch (Exception exception)
			{
				Shared.println(this.name, exception);
				this.rtz32.setAlarm("alarm_controller_offline", true);
			}
		}
	}
	
	
	// Connection
	protected Mutex mutexConnection = new Mutex();
	
	/**
	 * Any failure reading the status, for example a null status, counts as centralized, so
	 * connecting is still tried.
	 */
	private boolean isCentralized()
	{
		try
		{
			return rtz32.getDeviceStatus().rtz32.isCentralized();
		}
		catch(Exception exception)
		{
			return true;
		}
		
	}

	/**
	 * True only when both sockets exist and report connected; a peer that has gone away is found
	 * by the read loops, which then call disconnect.
	 */
	public boolean isConnected()
	{
		return this.socketData != null && this.socketData.isConnected() && this.socketControl != null && this.socketControl.isConnected();
	}
	
	
	/**
	 * Called by the constructor and both read loops; the write lock lets one caller build the pair
	 * while the others wait, then find it connected and return.
	 */
	public void connect()
	{
		if(rtz32.getDeviceInformation().connection.address == null)
			return;
		this.mutexConnection.lockWrite();
		try
		{
			// A connected pair, or a controller that is not centralized, leaves everything as it
			// is.
			if (!this.isConnected() && isCentralized())
			{
				// Clears any half-built leftovers first; this also raises alarm_offline and calls
				// listener.disconnected even if nothing was open.
				this.disconnect();
				// Connection logging is limited to device numbers 9003 and below.
				if(this.rtz32.getDeviceInformation().number <= 9003)
				{
					Shared.println(this.name, Shared.getMessage("Connecting") + " : " + this.rtz32.getDeviceInformation().connection.address + ":" + this.rtz32.getDeviceInformation().connection.dataPort);
				}
				
				socketData = new Socket();
				// connectionTimeout serves as both the connect timeout and the read timeout, so a
				// reader blocked on a quiet link gets SocketTimeoutException after that many
				// milliseconds.
				socketData.connect(new InetSocketAddress(this.rtz32.getDeviceInformation().connection.address, this.rtz32.getDeviceInformation().connection.dataPort), this.rtz32.getDeviceInformation().connection.connectionTimeout);
				socketData.setSoTimeout(this.rtz32.getDeviceInformation().connection.connectionTimeout);
				
				// The control socket is opened second; if it fails, the catch below also closes
				// the data socket that is already open.
				socketControl = new Socket();
				socketControl.connect(new InetSocketAddress(this.rtz32.getDeviceInformation().connection.address, this.rtz32.getDeviceInformation().connection.controlPort), this.rtz32.getDeviceInformation().connection.connectionTimeout);
				socketControl.setSoTimeout(this.rtz32.getDeviceInformation().connection.connectionTimeout);

				// Writer and readers are bound to the new sockets' streams, replacing those built
				// for the old pair.
				this.writer = new RTZ32_Talker_Writer (this, this.socketData, this.socketControl);
				this.readerData = new RTZ32_Talker_Reader_Data (this, this.socketData, this.socketControl);
				this.readerControl = new RTZ32_Talker_Reader_Control (this, this.socketControl);
				Shared.println(this.name, Shared.getMessage("Connected"));
				// Both offline alarms are cleared only after both sockets and all three helpers
				// were built.
				this.rtz32.setAlarm("alarm_offline", false);
				this.rtz32.setAlarm("alarm_controller_offline", false);
				if (this.listener != null)
					this.listener.connected();
				if(this.rtz32.getDeviceInformation().number <= 9003)
				{
					Shared.println(this.name, Shared.getMessage("Connected") + " : " + this.rtz32.getDeviceInformation().connection.address + ":" + this.rtz32.getDeviceInformation().connection.dataPort);
				}
			}
		}
		catch (Exception exception)
		{
			if(this.rtz32.getDeviceInformation().number <= 9003)
			{
				Shared.printstack(this.name, exception);
			}
			// Any failure, such as a connect timeout or a refused connection, lands here, and the
			// partial pair is closed.
			this.disconnect();
			// Socket errors are retried after 5 s, as the read loops do.
			try
			{
				// The pause comes before the lock is released, so the other thread's connect waits
				// out these 5 s too.
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		this.mutexConnection.releaseWrite();
	}
	
	
	/**
	 * Each close has its own try, so a null or failing socket does not stop the other from
	 * closing; the fields are cleared so isConnected reports false and the next connect rebuilds
	 * everything.
	 */
	public void disconnect()
	{
		try
		{
			this.socketData.close();
		}
		catch (Exception exception)
		{
		}
		try
		{
			this.socketControl.close();
		}
		catch (Exception exception)
		{
		}
		this.socketData = null;
		this.socketControl = null;
		this.readerData = null;
		this.writer = null;
		// Marks the device offline and tells the listener on every call, even when nothing was
		// open.
		this.rtz32.setAlarm("alarm_offline", true);
		if (this.listener != null)
			this.listener.disconnected();
	}
	
	
}
